/*
 * Reuses the NVL transformation for calls named ISNULL. Its only override is getFunctionType,
 * which returns a new single-element list holding "ISNULL", so all matching and rewriting
 * inherited from the parent class is keyed to that name.
 */
package com.lanronia.sqleditor.core.transformations.impl.expressions;

import com.lanronia.sqleditor.core.transformations.ITransformationInfoProvider;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.idera.sql.model.ifaces.ISQLFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//This applies the NVL function transformation to the ISNULL function
@SuppressWarnings("restriction")
public class IsNullFunctionTransformation  extends NvlFunctionTransformation{

	public IsNullFunctionTransformation(
			ITransformationInfoProvider provider,
			Map<ISQLFragment, SQLStatementAnalyzer> softCache) {
		super(provider, softCache);
	}

	@Override
	public List<String> getFunctionType()
	{
		List<String> functionTypes = new ArrayList<String>();
		functionTypes.add("ISNULL");
		return functionTypes;
	}

}
