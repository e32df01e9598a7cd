/*
 * Base for transformations that scan a statement's WHERE clause for condition bodies a subclass
 * flags, and rewrite one such body at a time. findProblems analyzes the statement and recurses
 * through nested conditions, wrapping each leaf body accepted by hasProblems in a
 * TransformationProblem. performTransformation hands one of those bodies to fixProblem and records
 * the offset and length of the replaced text. isColumnIndexed lets subclasses check a column
 * against the index columns of its table.
 */
package com.lanronia.sqleditor.core.transformations.impl.expressions;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.objectindex.ColumnRecord;
import com.lanronia.objectindex.ObjectIdentifierRecord;
import com.lanronia.sqleditor.core.SQLEditorCorePlugin;
import com.lanronia.sqleditor.core.transformations.IProblem;
import com.lanronia.sqleditor.core.transformations.ITransformationInfoProvider;
import com.lanronia.sqleditor.core.transformations.NoTransformationPossibleException;
import com.lanronia.sqleditor.core.transformations.impl.BaseTransformation;
import com.lanronia.sqleditor.core.transformations.impl.TransformationProblem;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.lanronia.talon.core.sqlassist.exceptions.PopulationFailedException;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;
import com.idera.sql.model.commands.ifaces.ICondition;
import com.idera.sql.model.commands.ifaces.IConditionBody;
import com.idera.sql.model.commands.ifaces.dml.IColumnName;
import com.idera.sql.model.commands.ifaces.dml.IWhereClause;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public abstract class BaseExpressionsTransformation extends BaseTransformation {

	private static final Log LOG = ETLogFactory.getLog(SQLEditorCorePlugin.getDefault(), BaseExpressionsTransformation.class);
	
	public BaseExpressionsTransformation(ITransformationInfoProvider provider, 
							Map<ISQLFragment, SQLStatementAnalyzer> softCache) {
		super(provider, softCache);
	}

	@Override
	public List<IProblem> findProblems(ISQLFragment statement, String currentCatalog) {
		// Without a WHERE clause there is nothing to inspect, so an empty list is returned.
		IWhereClause whereClause = (IWhereClause) statement.getFragment(EnumFragmentType.WHERECLAUSE);
		if(whereClause == null){
			return Collections.emptyList();
		}
		List<IProblem> exprPbs = new ArrayList<IProblem>();
		try{
			// A null analyzer yields an empty list. A PopulationFailedException is logged at debug
			// level, and the problems collected before it are still returned.
			SQLStatementAnalyzer analyzer = analyze(statement, statement);
			if(analyzer == null){
				return Collections.emptyList();
			}
			for (ICondition condition : whereClause.getConditions()){
				for (ISQLFragment body : findProblematicBodies(condition, analyzer, currentCatalog)){
					exprPbs.add(new TransformationProblem(body, true));
				}
			}
		}catch(PopulationFailedException e){
			LOG.debug(e.getMessage(), e);
		}
		return exprPbs;
	}
	
	/**
	 * Bodies that hold sub-conditions are only recursed into and never tested themselves; only
	 * leaf bodies reach hasProblems.
	 */
	private Collection<IConditionBody> findProblematicBodies(ICondition condition, SQLStatementAnalyzer analyzer, String currentCatalog){
		Collection<IConditionBody> results = new ArrayList<IConditionBody>();
		for(IConditionBody condBody : condition.getConditionBodies()){
			if(condBody.hasConditions()){
				for (ICondition subCondition : condBody.getConditions()){
					results.addAll(findProblematicBodies(subCondition, analyzer, currentCatalog));
				}
			}
			else {
				if (hasProblems(condBody, analyzer, currentCatalog)){
					results.add(condBody);
				}
			}
		}
		return results;
	}
	
	/**
	 * Returns false when the parent table is unknown, resolves to zero or several objects, or has
	 * no indexes. Delimiters are stripped from both names and the comparison ignores case, so the
	 * column counts as indexed if it appears in any index at any position.
	 */
	protected boolean isColumnIndexed(IColumnName column, SQLStatementAnalyzer analyzer, String currentCatalog){
		boolean isIndexed = false;
		ETDatabaseElement columnParent = getColumnParentTable(column, analyzer, currentCatalog);
		if(columnParent == null){
			return isIndexed;
		}
		if (columnParent.isResolved()){
			// A resolved element with exactly one resolution is replaced by that resolution before
			// its indexes are read.
			if(columnParent.getResolutions() == null || columnParent.getResolutions().length != 1){
				return isIndexed;
			}
			else{
				columnParent = columnParent.getResolutions()[0];
			}
		}
		List<ObjectIdentifierRecord> indexes = getIndexes(columnParent, analyzer);
		if (indexes.isEmpty()){
			return isIndexed;
		}
		ETModelUtil modelUtil = ETModelUtil.getInstance(analyzer.getServerType(), analyzer.getServerVersion());
		List<String> indexedColumns = new ArrayList<String>();
		for (ObjectIdentifierRecord index : indexes){
			Collection<ColumnRecord> columnRecords = index.getColumns();
			for (ColumnRecord cr : columnRecords){
				indexedColumns.add(modelUtil.stripDelimiters(null, cr.getName()));				
			}
		}
		String columnName = modelUtil.stripDelimiters(null, column.getName().getValue());
		for (String col : indexedColumns){
			if (col.equalsIgnoreCase(columnName)){
				isIndexed = true;
				break;
			}
		}
		return isIndexed;
	}
	
	@Override
	public ISQLFragment performTransformation(ISQLFragment fragment, String currentCatalog) throws NoTransformationPossibleException{
		// Only condition bodies can be rewritten; anything else, including null, throws.
		if(fragment == null || fragment.getType() != EnumFragmentType.CONDITIONBODY){
			throw new NoTransformationPossibleException();
		}
		// The offset is taken before fixProblem runs, because fixProblem replaces the fragment in
		// the tree. The length is then the SQL text length of the returned fragment plus one.
		offset = fragment.getStart() - getParentStatement(fragment).getStart();
		ISQLFragment result = fixProblem((IConditionBody) fragment, currentCatalog);
		length = result.getSQL().length() + 1;
		return result;
	}	
	
	protected abstract boolean hasProblems(IConditionBody conditionBody, SQLStatementAnalyzer analyzer, String currentCatalog);
	protected abstract ISQLFragment fixProblem(IConditionBody conditionBody, String currentCatalog) throws NoTransformationPossibleException;
}
