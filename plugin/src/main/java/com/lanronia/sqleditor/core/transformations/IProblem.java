package com.lanronia.sqleditor.core.transformations;

import com.idera.sql.model.ifaces.ISQLFragment;

/**
 * A problems which describes the transformation. 
 * 
 */
public interface IProblem {	
	
	/**
	 * Returns wheter this problem is fixable or not.
	 * 
	 * @return true if the problem is fixable
	 */
	public boolean isFixable();
	
	/**
	 * @return the source fragment of this transformation
	 */
	public ISQLFragment getFragment();

}
