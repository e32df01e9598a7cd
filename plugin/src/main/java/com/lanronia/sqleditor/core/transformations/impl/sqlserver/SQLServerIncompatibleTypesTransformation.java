/*
 * Supplies the SQL Server rule for when a column operand counts as character data, by overriding
 * the base class's isAlphaNumeric hook. The constructor passes its provider and analyzer cache
 * unchanged to IncompatibleTypesTransformation, and isAlphaNumeric resolves the column's declared
 * type through the inherited getColumnType before matching it against four character type names.
 */
package com.lanronia.sqleditor.core.transformations.impl.sqlserver;

import com.lanronia.sqleditor.core.transformations.ITransformationInfoProvider;
import com.lanronia.sqleditor.core.transformations.impl.expressions.IncompatibleTypesTransformation;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.idera.sql.model.commands.ifaces.dml.IColumnName;
import com.idera.sql.model.ifaces.ISQLFragment;

import java.util.Map;

public class SQLServerIncompatibleTypesTransformation extends
		IncompatibleTypesTransformation {

	/**
	 * constructor
	 * 
	 * @param transformationInfoProvider
	 * @param softAnalyzersCache
	 */
	public SQLServerIncompatibleTypesTransformation(
			ITransformationInfoProvider transformationInfoProvider,
			Map<ISQLFragment, SQLStatementAnalyzer> softAnalyzersCache) {
		super(transformationInfoProvider, softAnalyzersCache);
	}

	@Override
	protected boolean isAlphaNumeric(IColumnName operand,
			SQLStatementAnalyzer analyzer, String defaultDBSelection) {
		String columnType = getColumnType(operand, analyzer, defaultDBSelection);
		
		// A column whose type cannot be resolved is treated as not alphanumeric, rather than
		// failing on the comparison below.
		if(columnType == null) {
			return false;
		}
		
		// Matching ignores case, so "varchar" or "NChar" return true; any other name, such as
		// "INT" or "TEXT", falls through to false.
		if (columnType.equalsIgnoreCase("VARCHAR") //$NON-NLS-1$
				|| columnType.equalsIgnoreCase("CHAR") //$NON-NLS-1$
				|| columnType.equalsIgnoreCase("NVARCHAR") //$NON-NLS-1$
				|| columnType.equalsIgnoreCase("NCHAR")) { //$NON-NLS-1$
			return true;
		}
		
		return false;
	}

}
