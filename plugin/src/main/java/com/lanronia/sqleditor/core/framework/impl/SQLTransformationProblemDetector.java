/*
 * Finds optimization problems by running every available transformation against each statement
 * that is neither UNKNOWN nor a batch separator. Nothing is reported unless the content provider
 * passes the shared checks and the server type is licensed for transformations. For each
 * transformation, fTransformationType is set first, because the severity lookup, the message and
 * the reported subtype all read it. Transformations whose preference is not ERROR or WARNING are
 * skipped. Each problem becomes an SQLProblem at its fragment's start, and the engine's cache is
 * cleared after a full pass.
 */
package com.lanronia.sqleditor.core.framework.impl;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqleditor.core.SQLEditorCorePlugin;
import com.lanronia.sqleditor.core.framework.SQLProblemDetector;
import com.lanronia.sqleditor.core.transformations.EnumTransformationType;
import com.lanronia.sqleditor.core.transformations.EnumUITransformationType;
import com.lanronia.sqleditor.core.transformations.IProblem;
import com.lanronia.sqleditor.core.transformations.ITransformation;
import com.lanronia.sqleditor.core.transformations.SQLTransformationsEngine;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.framework.SQLProblem;
import com.lanronia.talon.core.license.ETLicenseManager;
import com.lanronia.talon.core.semantics.EnumSeverityLevel;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.utils.ETParserVersionSupport;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.ifaces.IStatementContainer;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.model.infrastructure.EnumParserVersion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * SQLTransformationProblemDetector - Implementation of the SQL Problem Detection framework
 * to identify the SQL optimization problems from the SQL text. This detector is based on the 
 * Transformation Problem detection.
 *
 */
public class SQLTransformationProblemDetector extends SQLProblemDetector {
	/**
	 * Type of the transformation currently being checked; getSeverityLevel reads it, and it is
	 * assigned only inside the loop in detectProblems.
	 */
	private EnumTransformationType fTransformationType;

	public SQLTransformationProblemDetector(String datasourceID) {
		super(datasourceID);
	}
	
	@Override
	public List<SQLProblem> detectProblems(IProgressMonitor monitor) {
		IETDBContentProvider contentProvider =
			(IETDBContentProvider)ETConfigurationManager.getContentProviderforDatasource(fDatasourceID);
		if (!SQLProblemDetection.isValidDBContentProvider(contentProvider) || monitor.isCanceled()) {
			return Collections.emptyList();
		}
		
		final List<SQLProblem> problemList = new ArrayList<SQLProblem>();
		
		// Computed once per run; it picks the message text and is stored on every problem.
		final EnumParserVersion parserVersion = ETParserVersionSupport.getParserVersion(contentProvider);
		final EnumServerType serverType = ETConfigurationManager.getDatasourcebyID(fDatasourceID).getServerType();

		// An unlicensed server type yields an empty list before the engine is built.
		if (!ETLicenseManager.isTransformationLicensed(serverType)) {
			return problemList;
		}
		
		SQLTransformationsEngine engine = new SQLTransformationsEngine(fragmentManager, contentProvider, fCatalogProvider);
		Iterable<ITransformation> availableTransformations = engine.getAvailableTransformations();
		String catalog;
		for(IStatementContainer statementContainer : fragmentManager.getStatements()) {
			ISQLFragment statement = statementContainer.getStatement();
			// Skipped fragments still count one unit of work, so progress matches getTotalWork,
			// but they do not advance the offset.
			if((statement.getType() != EnumFragmentType.UNKNOWN)&&
					(!statement.getType().equals(EnumFragmentType.BATCHSEPARATOR))) {
				if(monitor.isCanceled()) {
					return problemList;
				}
				catalog = getCatalog();
				for (ITransformation transformation : availableTransformations) {
					// Must be assigned before getSeverityLevel below, which reads this field to
					// find the preference key.
					fTransformationType = transformation.getType();
					EnumSeverityLevel severity = getSeverityLevel();
					if (SQLProblemDetection.shouldDetectProblems(severity)) {
						List<IProblem> transformationProblems = transformation.getProblems(statement, catalog);
						
						for (IProblem problem : transformationProblems) {
							if (monitor.isCanceled()) {
								return problemList;
							}
							ISQLFragment fragment = problem.getFragment();
							
							//CartesianProduct and TransitivityCorrection problems are reported with zero length.
							int length = 0;
							if ((fTransformationType != EnumTransformationType.CARTESIAN_PRODUCT) && 
									(fTransformationType != EnumTransformationType.TRANSITIVITY_CORRECTION)) {
								// Other problems span the fragment inclusively: a fragment
								// starting at 10 and ending at 24 gives 24 - 10 + 1 = 15
								// characters.
								length = fragment.getEnd() - fragment.getSQLStart() + 1;
							}
							
							SQLProblem.EnumSQLProblemType problemType = getProblemType();
							EnumUITransformationType transfUIType =
								EnumUITransformationType.getTransformationUIType(fTransformationType);
							String message = transfUIType.getMessage(parserVersion);
							
							SQLProblem sqlProblem = new SQLProblem(
								problemType, severity, message, fragment.getSQLStart(), length);
							sqlProblem.setSubType(fTransformationType);
							sqlProblem.setParserVersion(parserVersion);
							sqlProblem.setFixable(problem.isFixable());
							problemList.add(sqlProblem);
						}
					}
				}
				fOffset += statement.getLength();
				
				monitor.worked(1);
			}else{
				monitor.worked(1);
			}
		}
		
		// Reached only after every statement is processed; the cancel paths above return before
		// it.
		engine.clearCache();

		return problemList;
	}
	
	@Override
	public SQLProblem.EnumSQLProblemType getProblemType() {
		return SQLProblem.EnumSQLProblemType.TRANSFORMATION_OPTIMIZATION;
	}

	@Override
	public EnumSeverityLevel getSeverityLevel() {
		// Each transformation type has its own key in this plugin's preferences, so severity can
		// differ per transformation; an unset key maps to INFO and that transformation is skipped.
		String prefKey = fTransformationType.getPreferenceKey();
		String _severity = SQLEditorCorePlugin.getDefault().getPluginPreferences().getString(prefKey);

		return SQLProblemDetection.getSeverityLevel(_severity);
	}

	@Override
	public int getTotalWork() {
		return fragmentManager.getStatementCount();
	}
}
