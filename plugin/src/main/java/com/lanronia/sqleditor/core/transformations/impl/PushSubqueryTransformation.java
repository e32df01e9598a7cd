/*
 * Finds subqueries compared inside a SELECT's WHERE clause and rewrites one at a time into a table
 * reference in the enclosing FROM clause. findProblems gathers first-level subqueries that sit
 * under comparison conditions and reports those that canBeFixed accepts: every column they and
 * their nested selects use resolves to a table, and no star columns appear. performTransformation
 * then takes one such subquery. It adds DISTINCT and column aliases to it, qualifies the parent's
 * select columns, replaces the subquery's parent with a column reference through a new table
 * alias, and appends the subquery to the parent FROM clause. Afterwards the inherited offset and
 * length fields describe the changed FROM text.
 */
package com.lanronia.sqleditor.core.transformations.impl;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.sqleditor.core.SQLEditorCorePlugin;
import com.lanronia.sqleditor.core.transformations.EnumTransformationType;
import com.lanronia.sqleditor.core.transformations.IProblem;
import com.lanronia.sqleditor.core.transformations.ITransformationInfoProvider;
import com.lanronia.sqleditor.core.transformations.NoTransformationPossibleException;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.lanronia.talon.core.sqlassist.exceptions.PopulationFailedException;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;
import com.idera.sql.facilities.editor.FragmentCreator;
import com.idera.sql.facilities.editor.FragmentCreatorFactory;
import com.idera.sql.facilities.editor.FragmentModifier;
import com.idera.sql.model.commands.ifaces.ICondition;
import com.idera.sql.model.commands.ifaces.IConditionBody;
import com.idera.sql.model.commands.ifaces.ITableReference;
import com.idera.sql.model.commands.ifaces.dml.IColumnName;
import com.idera.sql.model.commands.ifaces.dml.IFromClause;
import com.idera.sql.model.commands.ifaces.dml.ISelectClause;
import com.idera.sql.model.commands.ifaces.dml.ISelectColumn;
import com.idera.sql.model.commands.ifaces.dml.ISelectPreamble;
import com.idera.sql.model.commands.ifaces.dml.ISelectStatement;
import com.idera.sql.model.commands.ifaces.dml.IWhereClause;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.model.infrastructure.EnumSQLTypes;
import com.idera.sql.parsingframework.ifaces.IParserObject;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;
import com.idera.sql.utils.TokenUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

public class PushSubqueryTransformation extends BaseTransformation {

    private static final Log LOG = ETLogFactory.getLog(SQLEditorCorePlugin.getDefault(), PushSubqueryTransformation.class);

    public PushSubqueryTransformation(ITransformationInfoProvider provider, Map<ISQLFragment, SQLStatementAnalyzer> softCache) {
        super(provider, softCache);
    }

    @Override
    public List<IProblem> findProblems(ISQLFragment statement, String currentCatalog) {
        // A statement that is not a SELECT, has any join clause in its FROM, or has no WHERE
        // clause yields an empty list.
        if (statement != null && statement.getType() == EnumFragmentType.SELECTSTATEMENT) {
            ISelectStatement select = (ISelectStatement) statement;
            IFromClause fromClause = select.getFromClause();
            if (fromClause != null) {
                for (ITableReference tableRef : fromClause.getTablesReferences()) {
                    if (tableRef.getJoinClause() != null) {
                        return Collections.emptyList();
                    }
                }
            }
            IWhereClause whereClause = select.getWhereClause();
            if (whereClause == null) {
                return Collections.emptyList();
            }
            List<ISelectStatement> subqueries = new ArrayList<ISelectStatement>();
            // collect the first level subqueries of the where conditions that are used with comparison operators
            for (ICondition cond : whereClause.getConditions()) {
                // Only conditions that have condition bodies are scanned, but the scan starts from
                // all of the condition's owned fragments.
                if (cond.getConditionBodies() != null) {
                    subqueries.addAll(getFirstLevelNestedSelects(cond.getOwnedFragments()));
                }
            }
            List<IProblem> selectPb = new ArrayList<IProblem>();
            for (ISelectStatement subquery : subqueries) {
                if (canBeFixed(subquery, currentCatalog)) {
                    // Every reported problem is marked fixable; subqueries that fail canBeFixed
                    // are simply not reported.
                    selectPb.add(new TransformationProblem(subquery, true));
                }
            }
            return selectPb;
        }
        return Collections.emptyList();
    }

    /**
     * Recursive walk that stops at each SELECT it meets, so selects nested inside a found subquery
     * are not returned. A condition body is dropped with its whole subtree unless it has both
     * sides and a comparison operator. Other fragments are descended into.
     */
    private List<ISelectStatement> getFirstLevelNestedSelects(ISQLFragment[] fragments) {
        List<ISelectStatement> selects = new ArrayList<ISelectStatement>();
        for (ISQLFragment frag : fragments) {
            if (frag.getType() == EnumFragmentType.CONDITIONBODY) {
                IConditionBody condBody = (IConditionBody) frag;
                ITokenDescriptor operator = condBody.getOperator();
                if (!condBody.hasLeftExpression() || !condBody.hasRightExpression() || !TransformationsUtils.isComparisonOperator(operator)) {
                    continue;
                }
            }
            if (frag.getType() == EnumFragmentType.SELECTSTATEMENT) {
                selects.add((ISelectStatement) frag);
            } else {
                selects.addAll(getFirstLevelNestedSelects(frag.getOwnedFragments()));
            }
        }
        return selects;
    }

    /**
     * Checks the subquery and each select that getFragments(SELECTSTATEMENT) returns for it. If
     * any one fails analysis, has a star in its select clause, or uses a column whose parent the
     * analyzer cannot resolve, the whole subquery is unfixable.
     */
    private boolean canBeFixed(ISelectStatement subSelect, String currentCatalog) {
        ISelectPreamble preamble = subSelect.getPreamble();
        if (preamble != null) {
            // A preamble with ALL rejects the subquery outright.
            if (preamble.isAllPresent()) {
                return false;
            }
        }
        List<ISQLFragment> selectsList = new ArrayList<ISQLFragment>();
        selectsList.add(subSelect);
        selectsList.addAll(Arrays.asList(subSelect.getFragments(EnumFragmentType.SELECTSTATEMENT)));
        for (ISQLFragment select : selectsList) {
            SQLStatementAnalyzer analyzer = null;
            try {
                analyzer = analyze(select, select);
            } catch (PopulationFailedException e) {
                // if the statement can't be analyzed we can't pass this transformation
                LOG.debug(e.getMessage(), e);
                return false;
            }
            if (analyzer == null) {
                return false;
            }
            // if the statement has asterisk columns it is too hardcoded to be changed
            if (hasSelectClauseStarColumns((ISelectStatement) select)) {
                return false;
            }
            // process all the columns and see if we know the table for each of them
            Set<IColumnName> checkedColumns = new HashSet<IColumnName>();
            for (IColumnName column : getFirstLevelColumns(select.getOwnedFragments())) {
                // Set.add returns false for a column already in the set, so each distinct column
                // is resolved once.
                if (!checkedColumns.add(column)) {
                    continue;
                }
                ETDatabaseElement parent = analyzer.getColumnParent(column, currentCatalog);
                if (parent == null) {
                    // when picking a possible solution for a column parent we failed, so we can't continue
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Taken a set of fragments, it returns all the columns found, excluding the ones that belongs to subselects
     */
    private List<IColumnName> getFirstLevelColumns(ISQLFragment[] fragments) {
        List<IColumnName> columns = new ArrayList<IColumnName>();
        for (ISQLFragment frag : fragments) {
            if (frag.getType() == EnumFragmentType.SELECTSTATEMENT) {
                // Only the nested select is skipped; the fragments after it are still scanned.
                continue;
            }
            if (frag.getType() == EnumFragmentType.COLUMNNAME) {
                columns.add((IColumnName) frag);
            } else {
                // Non-column fragments are descended into, so columns at any depth outside nested
                // selects are collected.
                columns.addAll(getFirstLevelColumns(frag.getOwnedFragments()));
            }
        }
        return columns;
    }

    private boolean hasSelectClauseStarColumns(ISelectStatement fragment) {
        // Only the SELECT clause is inspected; a statement without one, or with no star column,
        // returns false.
        ISQLFragment clause = fragment.getFragment(EnumFragmentType.SELECTCLAUSE);
        if (clause != null) {
            for (ISelectColumn selectColumn : ISelectClause.class.cast(clause).getColumns()) {
                if (selectColumn.isStar()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Expects the subquery itself, not its enclosing statement. Any fragment that is not a SELECT
     * throws NoTransformationPossibleException, and so does a failed or null analysis of the
     * enclosing select.
     */
    @Override
    public ISQLFragment performTransformation(ISQLFragment fragment, String currentCatalog) throws NoTransformationPossibleException {
        if (fragment != null && fragment.getType() == EnumFragmentType.SELECTSTATEMENT) {

            ISelectStatement selectStatement = (ISelectStatement) fragment;
            // This is the nearest SELECT ancestor of the subquery. The analysis, the select clause
            // qualification and the FROM clause change below all apply to it.
            ISelectStatement selectParent = findSelectStatementParent(fragment);

            SQLStatementAnalyzer analyzer = null;
            try {
                analyzer = analyze(selectParent, selectParent);
            } catch (PopulationFailedException e) {
                // if the statement can't be analyzed we can't pass this transformation
                LOG.debug(e.getMessage(), e);
                throw new NoTransformationPossibleException();
            }
            if (analyzer == null) {
                throw new NoTransformationPossibleException();
            }
            // Nesting depth of the parent select, mixed into the aliases below so that subqueries
            // pushed at different levels get different names.
            int no = countSelectParentsNo(selectParent);

            FragmentCreator creator = FragmentCreatorFactory.getFragmentCreator(provider.getParserVersion());
            creator.createPreamble(selectStatement, "DISTINCT");

            // Each subquery column gets an alias built from "COL" + no. The first column's alias
            // is read back below as colAlias, so this step must come first.
            FragmentModifier.addAliasesToAllSelectClauseColumns(selectStatement.getSelectClause(), "COL" + no); //$NON-NLS-1$

            // Parent columns are qualified with their tables before the subquery's table reference
            // joins the FROM clause.
            changeParentSelectClause(selectParent, analyzer, currentCatalog, creator);

            ISQLFragment parent = selectStatement.getParent();
            int tableCount = selectParent.getFromClause().getTablesReferences().length;
            // Example: a parent at depth 1 with two table references gives alias "T21". The count
            // is taken before the subquery's table is added.
            String alias = "T" + tableCount + no; //$NON-NLS-1$
            String colAlias = selectStatement.getSelectClause().getColumns()[0].getAlias().getValue();

            IColumnName columnName = creator.createColumnName(null, null, alias, colAlias);
            ISQLFragment expression = creator.createExpression(new IParserObject[] { columnName });
            // The subquery's immediate parent, not the subquery, is replaced inside its own parent
            // by the expression alias.colAlias. The condition therefore now reads the first
            // subquery column through the new table alias.
            FragmentModifier.replaceFirst(parent.getParent(), parent, expression);
            ITableReference tableReference = creator.createTableReference(selectStatement, alias);

            // Both lengths are taken before the table reference is appended, so the FROM text used
            // here is the old one. length becomes the number of characters the FROM clause grew
            // by.
            offset = selectParent.getSelectClause().getSQL().length() + selectParent.getFromClause().getSQL().length() + 1;
            int previousLength = selectParent.getFromClause().getLength();
            FragmentModifier.addTableReferenceToFromClause(selectParent.getFromClause(), tableReference);
            length = selectParent.getFromClause().getSQL().length() - previousLength;
            return fragment;
        }
        throw new NoTransformationPossibleException();
    }

    /**
     * Qualifies the columns of the parent's select clause with their tables. A bare star is
     * expanded per table reference: the existing star is qualified with the first table, and a new
     * star column is created for each further table. Each new column is named by the table's
     * alias, or otherwise by the table name with its schema and catalog. Named columns are
     * resolved through the analyzer and qualified with the matching table reference; columns that
     * cannot be resolved or matched stay as they are.
     */
    @SuppressWarnings("nls")
    private static void changeParentSelectClause(final ISelectStatement selectParent, final SQLStatementAnalyzer analyzer, final String currentCatalog,
            final FragmentCreator creator) {
        for (ISelectColumn selectColumn : selectParent.getSelectClause().getColumns()) {
            IFromClause fromClause = selectParent.getFromClause();
            ISQLFragment[] columnNames = selectColumn.getFragments(EnumFragmentType.COLUMNNAME, 0);
            // check if it is select * or select t.*
            if (columnNames.length == 0) {
                // Whitespace is skipped. When the first other token is not a star, for instance
                // the table name in t.*, the loop breaks and the column is left alone.
                for (ITokenDescriptor token : selectColumn.getTokens()) {
                    // we do not count white spaces as columns
                    if (TokenUtils.isWS(token)) {
                        continue;
                    }
                    // we have found what we where looking for
                    if (token.getTokenType() == EnumSQLTypes.STAR) {
                        boolean changeColumn = true;
                        // Example: SELECT * FROM a, b x turns the star into a.* and adds x.*.
                        // Schema and catalog are used only for tables without an alias.
                        for (ITableReference table : getTableReferences(fromClause)) {
                            // we do not cache original fragments so we will need to take the names
                            String tableName = table.getAlias() != null ? table.getAlias().getValue() : table.getTableName().getValue();
                            String schemaName = table.getAlias() == null && table.hasSchema() ? table.getSchema().getValue() : null;
                            String catalogName = table.getAlias() == null && table.hasCatalog() ? table.getCatalog().getValue() : null;
                            if (changeColumn) {
                                FragmentModifier.qualifyColumn(selectColumn, table); // we change the current star
                                changeColumn = false;
                            } else {
                                creator.createSelectColumn(catalogName, schemaName, tableName, token.getValue(), selectParent.getSelectClause());
                            }
                        }
                    } else {
                        break;
                    }
                }
            } else {
                List<ITableReference> tableRefs = getTableReferences(fromClause);
                for (ISQLFragment column : columnNames) {
                    IColumnName columnName = (IColumnName) column;
                    ETDatabaseElement table = analyzer.getColumnParent(columnName, currentCatalog);
                    if (table != null) {
                        // search through the tables and pick the right one (use the current cache)
                        ITableReference tableReference = getTableReference(table, tableRefs, analyzer);
                        if (tableReference != null) {
                            FragmentModifier.qualifyColumn(columnName, tableReference);
                        }
                    }
                }
            }
        }
    }

    /**
     * Counts selectParent itself plus every SELECT ancestor: a top-level parent gives 1, and a
     * parent nested in one other select gives 2.
     */
    private static int countSelectParentsNo(ISelectStatement selectParent) {
        int no = 1;
        ISQLFragment parent = selectParent.getParent();
        while (parent != null) {
            if (parent.getType() == EnumFragmentType.SELECTSTATEMENT) {
                no += 1;
            }
            parent = parent.getParent();
        }
        return no;
    }

    /**
     * Walks up from the fragment's parent, so the fragment itself is never returned; the result is
     * null when no SELECT encloses it.
     */
    private static ISelectStatement findSelectStatementParent(ISQLFragment fragment) {
        ISQLFragment parent = fragment.getParent();
        while (parent != null && parent.getType() != EnumFragmentType.SELECTSTATEMENT) {
            parent = parent.getParent();
        }
        return (ISelectStatement) parent;
    }

    @Override
    public EnumTransformationType getType() {
        return EnumTransformationType.PUSH_SUBQUERY;
    }

}
