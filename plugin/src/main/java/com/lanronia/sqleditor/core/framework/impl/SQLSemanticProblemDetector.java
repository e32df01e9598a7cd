/*
 * Runs semantic validation over each statement of the edited text, but only when the semantic
 * severity preference is ERROR or WARNING and the datasource's content provider passes the shared
 * checks. One validator is built per detector and reused for every statement, and its severity is
 * refreshed from preferences on each run. Problems from all statements are gathered into one list
 * while the inherited offset advances by each statement's length.
 */
package com.lanronia.sqleditor.core.framework.impl;

import com.lanronia.sqleditor.core.framework.SQLProblemDetector;
import com.lanronia.talon.core.ETTalonCorePlugin;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.framework.SQLProblem;
import com.lanronia.talon.core.semantics.EnumSeverityLevel;
import com.lanronia.talon.core.semantics.SQLStatementSemanticValidator;
import com.lanronia.talon.core.sqlassist.objectengine.IETLookupEngine;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.idera.sql.model.ifaces.IStatementContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Preferences;

/**
 * 
 * SQLSemanticProblemDetector - Implementation of the SQL Problem Detection framework
 * to identify semantic problems in the SQL text.
 */
public class SQLSemanticProblemDetector extends SQLProblemDetector {
	private SQLStatementSemanticValidator fStatementValidator;
	
	public SQLSemanticProblemDetector(String datasourceID) {
		this(datasourceID, null);
	}
	
	/**
	 * The lookup engine is handed straight to the validator; the one-argument constructor passes
	 * null.
	 */
	public SQLSemanticProblemDetector(String datasourceID, IETLookupEngine lookupEngine) {
		super(datasourceID);
		fStatementValidator = new SQLStatementSemanticValidator(lookupEngine);
	}
	
	//Queries for the severity level from Talon Preferences (Preference must be set to either ERROR or WARNING)
	public static boolean isEnabled() {
		// Static so callers can ask before building a detector, and read on every call, so a
		// preference change takes effect on the next run.
		String severity =
			getTalonCorePreferences().getString("SQLEDITOR_SEMANTIC_VALIDATION_SEVERITY_LEVEL");
		return SQLProblemDetection.shouldDetectProblems(SQLProblemDetection.getSeverityLevel(severity));
	}

	@Override
	public List<SQLProblem> detectProblems(IProgressMonitor monitor) {
		if (!isEnabled() || monitor.isCanceled())
			return Collections.emptyList();
		
		IETDBContentProvider contentProvider =
			(IETDBContentProvider)ETConfigurationManager.getContentProviderforDatasource(fDatasourceID);
		if (!SQLProblemDetection.isValidDBContentProvider(contentProvider))
			return Collections.emptyList();
		
		IStatementContainer[] statements = fragmentManager.getStatements();
		if (statements == null || statements.length == 0) { return Collections.emptyList(); }
		
		// Set once per run, before any statement is validated, so all statements in a run share
		// one severity.
		fStatementValidator.setSeverityLevel(getSeverityLevel());
		
		List<SQLProblem> errors = new ArrayList<SQLProblem>();
		for (IStatementContainer stmt : statements) {
			String catalog = getCatalog();
			errors.addAll(fStatementValidator.performValidation(contentProvider, stmt, catalog));
			// Moves the inherited running offset past this statement; a cancel breaks out only
			// after this step, so the offset stays in step with the statements already validated.
			fOffset += stmt.getStatement().getLength();
			monitor.worked(1);
			if (monitor.isCanceled()) {
				break;
			}
		}
		
		return errors;
	}

	@Override
	public SQLProblem.EnumSQLProblemType getProblemType() {
		return SQLProblem.EnumSQLProblemType.SEMANTIC;
	}

	@Override
	public EnumSeverityLevel getSeverityLevel() {
		String severity =
			getTalonCorePreferences().getString("SQLEDITOR_SEMANTIC_VALIDATION_SEVERITY_LEVEL");
		return SQLProblemDetection.getSeverityLevel(severity);
	}

	/**
	 * One unit per statement, matching the single worked(1) call in each loop iteration.
	 */
	@Override
	public int getTotalWork() {
		return fragmentManager.getStatementCount();
	}
	
	private static Preferences getTalonCorePreferences() {
		return ETTalonCorePlugin.getDefault().getPluginPreferences();
	}
}
