/*
 * Finds the catalog in effect at a document offset by scanning backward for the nearest USE
 * statement with a non-empty database name. If none is found, it falls back to the file's
 * configured catalog. It returns null for parser versions without catalogs.
 */
package com.lanronia.sqleditor.core.framework;

import com.lanronia.talon.core.support.resources.SQLFileUtil;
import com.lanronia.talon.core.utils.SQLParserVersionUtil;
import com.idera.sql.model.commands.ifaces.IUseStatement;
import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.ifaces.IStatementContainer;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.model.infrastructure.EnumParserVersion;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;

/**
 * 
 * Offers ability to determine default catalog at the cursor position
 */
public class SQLDefaultCatalogProvider implements ISQLCatalogContextProvider {

	private IFragmentManager fFragmentManager;
	private IFile fSQLFile;
	
	public SQLDefaultCatalogProvider(IFragmentManager fragmentManager, IFile sqlFile) { 
		fFragmentManager = fragmentManager;
		fSQLFile = sqlFile;
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public String getCatalogForOffset(int offset) {
		
		EnumParserVersion parserVersiion = fFragmentManager.getParserType();
		if (!SQLParserVersionUtil.hasCatalogs(parserVersiion)) {
			return null;
		}

		int statementIndex = fFragmentManager.getStatementIndexAtStreamPos(offset);
		// The scan starts one before the statement holding the offset, so a USE at the cursor
		// itself is ignored; for example, index 3 checks 2, 1, 0.
		for (int iter = statementIndex - 1; iter >= 0; iter--) {
			IStatementContainer command = fFragmentManager.getStatement(iter);			
			if (command.getStatement().getType() == EnumFragmentType.USE) {
				String catalog = ((IUseStatement)command.getStatement()).getDatabaseName();
				// A USE with an empty name keeps the scan going to earlier statements.
				if (!StringUtils.isEmpty(catalog)) {
					return catalog;
				}
			}
		}
		
		// try common configuration catalog
		return (fSQLFile != null) ? SQLFileUtil.getConfigurationCatalog(fSQLFile) : null;
	}

}
