/*
 * Reuses TruncFunctionTransformation, reporting TRUNC and TRUNCATE as the function names it
 * covers; the constructor just forwards the provider and analyzer cache.
 */
package com.lanronia.sqleditor.core.transformations.impl.db2.expressions;

import com.lanronia.sqleditor.core.transformations.ITransformationInfoProvider;
import com.lanronia.sqleditor.core.transformations.impl.expressions.TruncFunctionTransformation;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.idera.sql.model.ifaces.ISQLFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Db2TruncFunctionTransformation extends TruncFunctionTransformation {

	public Db2TruncFunctionTransformation(ITransformationInfoProvider provider,
			Map<ISQLFragment, SQLStatementAnalyzer> softCache) {
		super(provider, softCache);
	}

	/**
	 * Each call returns a new list holding both spellings, TRUNC first.
	 */
	@Override
	public List<String> getFunctionType() {
		List<String> functionTypes = new ArrayList<String>();
		functionTypes.add("TRUNC");
		functionTypes.add("TRUNCATE");
		return functionTypes;
	}

}
