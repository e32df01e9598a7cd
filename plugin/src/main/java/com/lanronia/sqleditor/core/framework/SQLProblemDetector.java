package com.lanronia.sqleditor.core.framework;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.talon.core.framework.SQLProblem;
import com.lanronia.talon.core.semantics.EnumSeverityLevel;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.utils.ETParserVersionSupport;
import com.lanronia.talon.core.utils.SQLParserVersionUtil;
import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.infrastructure.EnumParserVersion;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Detectors are configured through setters. getCatalog needs a catalog provider, and the offset
 * defaults to 0 until setOffset is called.
 */
public abstract class SQLProblemDetector {
	
	/**
	 * Datasource ID for getting catalog information for semantic 
	 * and transformation problem detectors
	 */
	protected String fDatasourceID;
	
	/**
	 * Offset into document representing the reference position at which
	 * problems should be detected
	 */
	protected int fOffset;
	
	/**
	 * Catalog context provider for getting catalog information for semantic 
	 * and transformation problem detectors
	 */
	protected ISQLCatalogContextProvider fCatalogProvider;
	
	/**
	 * Has no default; it stays null until setFragmentManager is called.
	 */
	protected IFragmentManager fragmentManager;
	
	/**
	 * Leaves the datasource ID null until setDatasourceID is called.
	 */
	public SQLProblemDetector() {}
	
	public SQLProblemDetector(String datasourceID) {
		fDatasourceID = datasourceID;
	}

	public void setFragmentManager(IFragmentManager fragmentManager) { 
		this.fragmentManager = fragmentManager;
	}
	
	public void setDatasourceID(String datasourceID) { 
		this.fDatasourceID = datasourceID;
	}
	
	/**
	 * Sets catalog provider
	 * @param catalogProvider Catalog context provider to determine default catalog context at given offset
	 */
	public void setCatalogProvider(ISQLCatalogContextProvider catalogProvider) {
		this.fCatalogProvider = catalogProvider;
	}
	
	/**
	 * @param offset offset within document representing the reference position at which
	 * problems should be detected
	 */
	public void setOffset(int offset) {
		this.fOffset = offset;
	}

	/**
	 * Detects problems in SQL content
	 * @param monitor 
	 * @return list of problems
	 */
	public abstract List<SQLProblem> detectProblems(IProgressMonitor monitor);

	/**
	 * @return Problem type detected by this problem detector
	 */
	public abstract SQLProblem.EnumSQLProblemType getProblemType();
	
	/**
	 * Gets severity level
	 * @return severity level
	 */
	public abstract EnumSeverityLevel getSeverityLevel();

	/**
	 * Gets the total number of work units performed to detect problems
	 * @return number of work units
	 */
	public abstract int getTotalWork();
	
	/**
	 * @return catalog at the current offset, or null if the datasource has no catalogs
	 */
	public String getCatalog() {
		
		// check initialization constraints 
		if (fCatalogProvider == null) {
			// Fails immediately if setCatalogProvider was never called, even for datasources
			// without catalogs.
			throw new IllegalStateException("Catalog provider is not initialized.");
		}
		
		//get the datasource from the id
		IETDatasource datasource = ETConfigurationManager.getDatasourcebyID(fDatasourceID);
		
		//check to whether the datasource supports catalogs
		EnumParserVersion parserVersion = ETParserVersionSupport.getParserVersionByDatasource(datasource);
		// Catalog support is decided by the datasource's parser version, so null is returned here
		// before the provider is asked.
		if (!SQLParserVersionUtil.hasCatalogs(parserVersion)) {
			return null;
		}
		
		//get the catalog at the offset
		return fCatalogProvider.getCatalogForOffset(fOffset);
	}
}
