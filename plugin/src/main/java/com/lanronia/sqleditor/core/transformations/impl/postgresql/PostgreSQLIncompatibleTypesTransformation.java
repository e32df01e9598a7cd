/*
 * Overrides the alphanumeric test used by the incompatible-types transformation so that a column
 * counts as alphanumeric only when its resolved type name matches one of four PostgreSQL character
 * type names, ignoring case.
 */
package com.lanronia.sqleditor.core.transformations.impl.postgresql;

import com.lanronia.sqleditor.core.transformations.ITransformationInfoProvider;
import com.lanronia.sqleditor.core.transformations.impl.expressions.IncompatibleTypesTransformation;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.idera.sql.model.commands.ifaces.dml.IColumnName;
import com.idera.sql.model.ifaces.ISQLFragment;

import java.util.Map;

public class PostgreSQLIncompatibleTypesTransformation extends
		IncompatibleTypesTransformation {

	public PostgreSQLIncompatibleTypesTransformation(
			ITransformationInfoProvider info,
			Map<ISQLFragment, SQLStatementAnalyzer> analyzersCache) {
		super(info, analyzersCache);
	}

	@Override
	protected boolean isAlphaNumeric(IColumnName columnName,
			SQLStatementAnalyzer analyzer, String currentCatalog) {
		// A column whose type cannot be resolved is not treated as alphanumeric. For example,
		// "text" or "Character Varying" return true, while "INTEGER" falls into the branch below
		// and returns false.
		String fieldType = getColumnType(columnName, analyzer, currentCatalog);
		if (fieldType == null)
			return false;

		if (!fieldType.equalsIgnoreCase("CHARACTER VARYING")
				&& !fieldType.equalsIgnoreCase("CHAR")
				&& !fieldType.equalsIgnoreCase("TEXT")
				&& !fieldType.equalsIgnoreCase("CHARACTER")) {
			// columnName is not alphanumeric
			return false;
		}

		return true;
	}

}
