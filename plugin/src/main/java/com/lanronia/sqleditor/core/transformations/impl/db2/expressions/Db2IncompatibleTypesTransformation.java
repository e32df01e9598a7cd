/*
 * Changes only which column types IncompatibleTypesTransformation treats as alphanumeric; how that
 * answer is used stays in the superclass.
 */
package com.lanronia.sqleditor.core.transformations.impl.db2.expressions;

import com.lanronia.sqleditor.core.transformations.ITransformationInfoProvider;
import com.lanronia.sqleditor.core.transformations.impl.expressions.IncompatibleTypesTransformation;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.idera.sql.model.commands.ifaces.dml.IColumnName;
import com.idera.sql.model.ifaces.ISQLFragment;

import java.util.Map;

public class Db2IncompatibleTypesTransformation extends IncompatibleTypesTransformation {

	public Db2IncompatibleTypesTransformation(ITransformationInfoProvider provider,
			Map<ISQLFragment, SQLStatementAnalyzer> softCache) {
		super(provider, softCache);
	}

    /**
     * Looks up the column's declared type through the analyzer and current catalog. Only VARCHAR
     * or CHARACTER, compared case-insensitively, yield true, so CHAR, CLOB or an unresolved (null)
     * type all yield false.
     */
    @Override
    protected boolean isAlphaNumeric(IColumnName column, SQLStatementAnalyzer analyzer, String currentCatalog) {
        String columnType = getColumnType(column, analyzer, currentCatalog);
        if (columnType == null) {
            return false;
        }
        if (columnType.equalsIgnoreCase("VARCHAR") || columnType.equalsIgnoreCase("CHARACTER")) {
            return true;
        } else {
            return false;
        }
    }
}
