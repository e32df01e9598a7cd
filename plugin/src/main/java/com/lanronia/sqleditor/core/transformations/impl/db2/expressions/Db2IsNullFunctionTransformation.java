/*
 * Reuses NvlFunctionTransformation with one change: the only function name it reports is COALESCE.
 * The constructor hands the provider and analyzer cache straight to the superclass.
 */
package com.lanronia.sqleditor.core.transformations.impl.db2.expressions;

import com.lanronia.sqleditor.core.transformations.ITransformationInfoProvider;
import com.lanronia.sqleditor.core.transformations.impl.expressions.NvlFunctionTransformation;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.idera.sql.model.ifaces.ISQLFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Db2IsNullFunctionTransformation extends NvlFunctionTransformation {

	public Db2IsNullFunctionTransformation(ITransformationInfoProvider provider,
			Map<ISQLFragment, SQLStatementAnalyzer> cache) {
		super(provider, cache);
	}

	/**
	 * A new single-element list is returned on every call.
	 */
	@Override
	public List<String> getFunctionType() {
		List<String> functionTypes = new ArrayList<>();
		functionTypes.add("COALESCE");
		return functionTypes;
	}

}
