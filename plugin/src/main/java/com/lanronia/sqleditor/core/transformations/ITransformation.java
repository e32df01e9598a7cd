package com.lanronia.sqleditor.core.transformations;

import com.idera.sql.model.ifaces.ISQLFragment;

import java.util.List;

/**
 * Describes a SQL transformation
 * 
 *
 */
public interface ITransformation 
{
	/** 
	 * Applies this transformation to the given fragment.
	 * @return the transformed fragment. 
	 */
	public ISQLFragment transform(ISQLFragment fragemnt)throws NoTransformationPossibleException;
	
	/**
	 * Returns the problems detected on the source fragment by the transformation. 
	 * @return the detected problems
	 */
	public List<IProblem> getProblems(ISQLFragment fragment);
	
	/**
	 * Returns the problems detected on the source fragment by the transformation. 
	 * @param problemsType the type of the problems
	 * @return the detected problems
	 */
	public List<IProblem> getProblems(ISQLFragment fragment,String problemsType);

	/**
	 * A specialized transformation type.
	 * @return the transformation type to which this transformation belongs
	 */
	public EnumTransformationType getType();	
	
	/** The affected region in the transformed fragment.
	 * @return the active region inside the transformed fragment.
	 */
	public AffectedRegion getAffectedRegion();
}
