/*
 * Supplies the Sybase rule for when a column operand counts as character data, by overriding the
 * base class's isAlphaNumeric hook. The constructor hands its provider and analyzer cache
 * unchanged to IncompatibleTypesTransformation. isAlphaNumeric looks up the column's declared type
 * with the inherited getColumnType, then checks it against six character type names, two more than
 * the SQL Server variant because of Sybase's Unicode types.
 */
package com.lanronia.sqleditor.core.transformations.impl.sybase;

import com.lanronia.sqleditor.core.transformations.ITransformationInfoProvider;
import com.lanronia.sqleditor.core.transformations.impl.expressions.IncompatibleTypesTransformation;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.idera.sql.model.commands.ifaces.dml.IColumnName;
import com.idera.sql.model.ifaces.ISQLFragment;

import java.util.Map;

public class SybaseIncompatibleTypesTransformation extends
		IncompatibleTypesTransformation {

	/**
	 * constructor
	 * 
	 * @param transformationInfoProvider
	 * @param softAnalyzersCache
	 */
	public SybaseIncompatibleTypesTransformation(
			ITransformationInfoProvider transformationInfoProvider,
			Map<ISQLFragment, SQLStatementAnalyzer> softAnalyzersCache) {
		super(transformationInfoProvider, softAnalyzersCache);
	}

	@Override
	protected boolean isAlphaNumeric(IColumnName operand,
			SQLStatementAnalyzer analyzer, String defaultDBSelection) {
		String columnType = getColumnType(operand, analyzer, defaultDBSelection);
		
		// An unresolved type yields false, so columns of unknown type are never reported as
		// alphanumeric.
		if(columnType == null) {
			return false;
		}
		
		// The comparison ignores case; for example "univarchar" returns true, while "TEXT" or
		// "INT" return false.
		if (columnType.equalsIgnoreCase("VARCHAR") //$NON-NLS-1$
				|| columnType.equalsIgnoreCase("CHAR") //$NON-NLS-1$
				|| columnType.equalsIgnoreCase("UNICHAR") //$NON-NLS-1$
				|| columnType.equalsIgnoreCase("UNIVARCHAR") //$NON-NLS-1$
				|| columnType.equalsIgnoreCase("NCHAR") //$NON-NLS-1$
				|| columnType.equalsIgnoreCase("NVARCHAR")) { //$NON-NLS-1$
			return true;
		}
		
		return false;
	}

}
