/*
 * Detects SELECT statements whose FROM list holds several tables that no join condition links, and
 * rewrites them by adding column comparisons derived from foreign keys. findProblems analyzes the
 * statement, builds a graph of tables linked by column-to-column comparisons in the WHERE clause
 * and checks whether that graph is connected. It reports a problem built with true when foreign
 * keys yield pairs not already compared, or one built with false when the statement is only
 * marked. performTransformation repeats the analysis, collects the missing foreign-key pairs and
 * appends them to the WHERE clause with AND, or creates a WHERE clause, recording the edited span
 * in the inherited offset and length fields. The fields shouldBeMarked and resolvedTables carry
 * state from getTablesRelations into canAddConditions within one findProblems call and are reset
 * before it returns, so overlapping calls on one instance would share them.
 */
package com.lanronia.sqleditor.core.transformations.impl;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.objectindex.ColumnRecord;
import com.lanronia.objectindex.ObjectIdentifierRecord;
import com.lanronia.objectindex.RemoteObjectsCacheUtil;
import com.lanronia.sqleditor.core.SQLEditorCorePlugin;
import com.lanronia.sqleditor.core.transformations.EnumTransformationType;
import com.lanronia.sqleditor.core.transformations.IProblem;
import com.lanronia.sqleditor.core.transformations.ITransformationInfoProvider;
import com.lanronia.sqleditor.core.transformations.NoTransformationPossibleException;
import com.lanronia.talon.core.sqlassist.analyzers.TableInfoMatcher;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.lanronia.talon.core.sqlassist.exceptions.PopulationFailedException;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseColumnElement;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;
import com.idera.sql.facilities.editor.FragmentCreator;
import com.idera.sql.facilities.editor.FragmentCreatorFactory;
import com.idera.sql.facilities.editor.FragmentModifier;
import com.idera.sql.model.commands.ifaces.ICondition;
import com.idera.sql.model.commands.ifaces.IConditionBody;
import com.idera.sql.model.commands.ifaces.IJoinClause;
import com.idera.sql.model.commands.ifaces.IOnClause;
import com.idera.sql.model.commands.ifaces.ITableReference;
import com.idera.sql.model.commands.ifaces.dml.IColumnName;
import com.idera.sql.model.commands.ifaces.dml.IFromClause;
import com.idera.sql.model.commands.ifaces.dml.ISelectStatement;
import com.idera.sql.model.commands.ifaces.dml.IWhereClause;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * Methods such as analyze, extractJoinConditions, extractColumnFromExpression, getForeignKeys and
 * getExactName, and the fields provider, offset and length, are called or written unqualified here
 * and come from BaseTransformation.
 */
public class CartesianProductTransformation extends BaseTransformation {
    
    private static Log log = ETLogFactory.getLog(SQLEditorCorePlugin.getDefault(), CartesianProductTransformation.class);
    
    /**
     * Set while findProblems runs so that a problem is reported even when no foreign-key condition
     * can be added: true when the WHERE links leave some table apart or when there is no WHERE
     * clause, cleared when nested tables leave fewer than two ordinary tables.
     */
    private boolean shouldBeMarked;
    /**
     * Filled by getTablesRelations with the top-level FROM references and read by
     * canAddConditions; references inside JOIN chains are not in it and get resolved again there.
     */
    private Map<ITableReference, ETDatabaseElement> resolvedTables = new HashMap<ITableReference, ETDatabaseElement>();
    
    /**
     * Both arguments go unchanged to BaseTransformation; the provider field used below for schema
     * defaults, server type and parser version comes from there.
     */
    public CartesianProductTransformation(ITransformationInfoProvider provider, Map<ISQLFragment, SQLStatementAnalyzer> softCache) {
        super(provider, softCache);
    }
    
    /**
     * Returns at most one problem. A null or non-SELECT statement, a missing FROM clause, a single
     * top-level FROM entry, or a failed or null analysis gives an empty list.
     */
    @Override
    public List<IProblem> findProblems(ISQLFragment statement, String currentCatalog) {
        List<IProblem> problems = new ArrayList<IProblem>();
        if (statement != null && statement.getType() == EnumFragmentType.SELECTSTATEMENT) {
            ISelectStatement select = (ISelectStatement) statement;
            IFromClause fromClause = select.getFromClause();
            // Only the number of top-level references is checked, so one reference carrying a join
            // clause over several tables returns early here.
            if (fromClause == null || fromClause.getTablesReferences().length == 1) {
                return Collections.emptyList();
            }
            SQLStatementAnalyzer analyzer = null;
            try {
                analyzer = analyze(statement, statement);
            } catch (PopulationFailedException e) {
                // Analysis failures are logged at debug level and treated as no problem instead of
                // being propagated.
                log.debug("Error during the analysis", e);
                return Collections.emptyList();
            }
            if (analyzer == null) {
                return Collections.emptyList();
            }
            // Clears leftovers; getTablesRelations refills the cache before canAddConditions reads
            // it, so this order of calls matters.
            this.resolvedTables.clear();
            Map<ETDatabaseElement, Map<ETDatabaseElement, List<PairColumns>>> mapedTables = getTablesRelations(
                    fromClause, select.getWhereClause(), analyzer, currentCatalog);
            // An empty map (no WHERE clause, or some top-level reference failed to resolve) gives
            // false here. Example: FROM a, b, c WHERE a.id = b.a_id links a and b but leaves c
            // apart, so allTablesConnected returns false and the statement is marked.
            this.shouldBeMarked = !mapedTables.isEmpty() && !allTablesConnected(mapedTables);
            // canAddConditions may still change shouldBeMarked: it sets it when there is no WHERE
            // clause and clears it when nested tables leave fewer than two ordinary tables.
            if (canAddConditions(select, analyzer, currentCatalog)) {
                problems.add(new TransformationProblem(statement, true));
            } else if (shouldBeMarked) {
                problems.add(new TransformationProblem(statement, false));
            }
        }
        // Resets the shared state so the next call starts from nothing; the early returns above
        // leave before either was touched.
        this.shouldBeMarked = false;
        this.resolvedTables.clear();
        return problems;
    }
    
    /**
     * Rewrites the statement in place and returns the same fragment. Throws
     * NoTransformationPossibleException for non-SELECT input, a failed or null analysis, fewer
     * than two flattened tables, or when every foreign-key pair is already compared in a top-level
     * ON or WHERE condition.
     */
    @Override
    public ISQLFragment performTransformation(ISQLFragment fragment, String currentCatalog) throws NoTransformationPossibleException {
        if (fragment != null && fragment.getType() == EnumFragmentType.SELECTSTATEMENT) {
            ISelectStatement select = (ISelectStatement) fragment;
            SQLStatementAnalyzer analyzer = null;
            try {
                analyzer = analyze(select, select);
            } catch (PopulationFailedException e) {
                log.debug("Error during the analysis", e);
                throw new NoTransformationPossibleException();
            }
            if (analyzer == null) {
                throw new NoTransformationPossibleException();
            }
            // Unlike canAddConditions, this does not read resolvedTables, which is empty outside
            // findProblems, and does not skip nested tables; the LinkedHashSet keeps the pairs in
            // discovery order, so conditions follow the table order of the FROM clause.
            Set<PairColumns> columnRelations = searchMissingJoinConditions(select, analyzer, currentCatalog);
            if (columnRelations != null && columnRelations.size() > 0) {
                List<IConditionBody> conditionList = new LinkedList<IConditionBody>();
                // One creator, chosen by the provider's parser version, builds every condition
                // and, for a statement without WHERE, the new clause.
                FragmentCreator creator = FragmentCreatorFactory.getFragmentCreator(provider.getParserVersion());
                for (PairColumns pair : columnRelations) {
                    // Each pair becomes one condition body comparing its left column with its
                    // right column.
                    IConditionBody cnd = creator.createConditionBodyBasedOnColumns(pair.getLeftColumn(), pair.getRightColumn(),
                            51);
                    conditionList.add(cnd);
                }
                transformSelectStatement(select, conditionList, creator);
                return fragment;
            }
        }
        // Reached for non-SELECT input and for a SELECT whose set of missing pairs is null or
        // empty.
        throw new NoTransformationPossibleException();
    }
    
    /**
     * Splices the conditions into the statement and records, relative to the statement start,
     * where the inserted text sits. Example: a statement starting at 100 whose first WHERE
     * condition ends at 140 with length 20 gives offset 41; if that condition's text grows to 45
     * characters, length is 25.
     */
    private void transformSelectStatement(ISelectStatement select, List<IConditionBody> conditionList, FragmentCreator creator) {
        IWhereClause where = select.getWhereClause();
        if (where != null) {
            // Only the first top-level WHERE condition is extended, and its end and length are
            // read before the modifier changes it, so offset and the growth reflect the original
            // text.
            ICondition condition = where.getConditions()[0];
            offset = condition.getEnd() + 1 - select.getStart();
            int tmplength = condition.getLength();
            for (IConditionBody conditionBody : conditionList) {
                FragmentModifier.addConditionBodyToCondition(conditionBody, condition, "AND");
            }
            length = condition.getSQL().length() - tmplength;
        } else {
            creator.createWhereClause(select, conditionList.toArray(new IConditionBody[conditionList.size()]), "AND");
            // offset points one past the end of the FROM clause and length covers the whole text
            // of the newly created WHERE clause.
            offset = (select.getFromClause().getEnd() + 1 - select.getStart());
            length = select.getWhereClause().getSQL().length();
        }
    }
    
    /**
     * Returns true as soon as one ordinary table yields a foreign-key pair not already among the
     * ON and WHERE column pairs. References come from getAllTableReferences, so tables inside JOIN
     * chains count; references that do not resolve, resolve empty or are nested tables are
     * skipped. It also adjusts shouldBeMarked.
     */
    private boolean canAddConditions(ISelectStatement select, SQLStatementAnalyzer analyzer, String currentCatalog) {
        boolean newConditions = false;
        IFromClause fromClause = select.getFromClause();
        if (fromClause != null) {
            ITableReference[] tables = getAllTableReferences(fromClause);
            if (tables.length > 1) {
                IWhereClause whereClause = select.getWhereClause();
                // Without a WHERE clause the statement is marked even when ON clauses exist; the
                // nested-table check below can still clear the mark.
                if (whereClause == null) {
                    this.shouldBeMarked = true;
                }
                // Existing pairs come from top-level ON conditions and all WHERE conditions;
                // removeAll below relies on PairColumns equality to drop joins already written.
                Set<PairColumns> oldJoinConditions = extractJoinPairs(getJoinConditions(select));
                int nrNestedTables = 0;
                for (ITableReference table : tables) {
                    // Cached only for top-level references, and only when getTablesRelations got
                    // past its early returns; every other reference is resolved here.
                    ETDatabaseElement resolution = resolvedTables.get(table);
                    if (resolution == null) {
                        resolution = getResolution(table, analyzer, provider, currentCatalog);
                    }
                    if (resolution == null || resolution.isEmpty()) {
                        continue;
                    }
                    if (resolution.isNestedTable()) {
                        nrNestedTables++;
                        continue;
                    }
                    // The loop stops at the first table with new pairs, so nrNestedTables counts
                    // only the nested tables seen before that point.
                    Set<PairColumns> newRelations = createPairsSetFromConstraints(table, resolution, analyzer, tables);
                    newRelations.removeAll(oldJoinConditions);
                    if (!newRelations.isEmpty()) {
                        newConditions = true;
                        break;
                    }
                }
                // Example: three references of which two are nested leave 3 - 2 = 1 ordinary
                // table, so there is nothing to join and the mark is cleared; with one nested of
                // three, 2 remain and the mark stays.
                if (nrNestedTables > 0 && (tables.length - nrNestedTables) < 2) {
                    this.shouldBeMarked = false;
                }
            }
        }
        return newConditions;
    }
    
    /**
     * Returns null when there is no FROM clause or fewer than two flattened references; otherwise
     * the ordered foreign-key pairs of every resolvable table minus pairs already compared in
     * top-level ON and WHERE conditions, which may be empty.
     */
    private Set<PairColumns> searchMissingJoinConditions(ISelectStatement select, SQLStatementAnalyzer analyzer, String currentCatalog) {
        Set<PairColumns> newRelations = null;
        IFromClause fromClause = select.getFromClause();
        if (fromClause != null) {
            ITableReference[] tables = getAllTableReferences(fromClause);
            if (tables.length > 1) {
                newRelations = new LinkedHashSet<PairColumns>();
                for (ITableReference table : tables) {
                    ETDatabaseElement resolution = getResolution(table, analyzer, provider, currentCatalog);
                    if (resolution != null && !resolution.isEmpty()) {
                        newRelations.addAll(createPairsSetFromConstraints(table, resolution, analyzer, tables));
                    }
                }
                newRelations.removeAll(extractJoinPairs(getJoinConditions(select)));
                return newRelations;
            }
        }
        return newRelations;
    }
    
    /**
     * Builds an undirected graph keyed by resolved table: each top-level FROM reference becomes a
     * key, and each WHERE comparison between columns belonging to two keyed tables adds a
     * PairColumns entry in both directions. Returns an empty map when either clause is missing or
     * any top-level reference fails to resolve, which findProblems reads as nothing to mark.
     */
    private Map<ETDatabaseElement, Map<ETDatabaseElement, List<PairColumns>>> getTablesRelations(IFromClause fromClause,
            IWhereClause whereClause, SQLStatementAnalyzer analyzer, String currentCatalog) {
        if (fromClause == null || whereClause == null) {
            return Collections.emptyMap();
        }
        ETModelUtil modelUtil = ETModelUtil.getInstance(analyzer.getServerType(), analyzer.getServerVersion());
        //get all resolutions so that later we can match the tables based on the column resolution.
        Map<ETDatabaseElement, Map<ETDatabaseElement, List<PairColumns>>> mapedTables = new HashMap<ETDatabaseElement, Map<ETDatabaseElement, List<PairColumns>>>();
        // References whose resolutions are equal share one key, since the map is a HashMap.
        for (ITableReference table : fromClause.getTablesReferences()) {
            ETDatabaseElement element = getResolution(table, analyzer, provider, currentCatalog);
            if (element == null) {
                return Collections.emptyMap();
            }
            mapedTables.put(element, new HashMap<ETDatabaseElement, List<PairColumns>>());
            resolvedTables.put(table, element);
        }
        Comparator<IColumnName> cmp = TransformationsUtils.getColumnsComparator(analyzer.getServerType(), analyzer.getServerVersion());
        List<IConditionBody> condBodies = new LinkedList<IConditionBody>();
        // Bodies from all top-level WHERE conditions are flattened into one list before matching.
        for (ICondition condition : whereClause.getConditions()) {
            condBodies.addAll(extractJoinConditions(condition));
        }
        // Caches resolutions per column-name node so a column used in several comparisons is
        // resolved once; an empty list is cached too and still skips the comparison.
        Map<IColumnName, List<ETDatabaseColumnElement>> colsMap = new HashMap<IColumnName, List<ETDatabaseColumnElement>>();
        for (IConditionBody condition : condBodies) {
            ISQLFragment leftExpression = condition.getLeftExpression();
            // A side from which no column name can be extracted makes the comparison irrelevant to
            // the table graph.
            IColumnName leftColumnName = this.extractColumnFromExpression(leftExpression);
            if (leftColumnName == null) {
                continue;
            }
            ISQLFragment rightExpression = condition.getRightExpression();
            IColumnName rightColumnName = this.extractColumnFromExpression(rightExpression);
            if (rightColumnName == null) {
                continue;
            }
            List<ETDatabaseColumnElement> leftResolutions = null;
            if (!colsMap.containsKey(leftColumnName)) {
                TableInfoMatcher matcher = TableInfoMatcher.getComplexEqualsMatcher(modelUtil, currentCatalog);
                leftResolutions = analyzer.getColumnResolutions(leftColumnName, true, currentCatalog, matcher);
                colsMap.put(leftColumnName, leftResolutions);
            } else {
                leftResolutions = colsMap.get(leftColumnName);
            }
            if (leftResolutions.isEmpty()) {
                continue;
            }
            List<ETDatabaseColumnElement> rightResolutions = null;
            if (!colsMap.containsKey(rightColumnName)) {
                TableInfoMatcher matcher = TableInfoMatcher.getComplexEqualsMatcher(modelUtil, currentCatalog);
                rightResolutions = analyzer.getColumnResolutions(rightColumnName, true, currentCatalog, matcher);
                colsMap.put(rightColumnName, rightResolutions);
            } else {
                rightResolutions = colsMap.get(rightColumnName);
            }
            if (rightResolutions.isEmpty()) {
                continue;
            }
            // find the right table
            ETDatabaseElement leftReference = null;
            ETDatabaseElement rightReference = null;
            // Only the first resolution of each column is used. A table matches a column when it
            // matches the column's parent, or, when that parent is a synonym or alias, the
            // parent's own parent.
            TableInfoMatcher matcher = TableInfoMatcher.getSpecifiedInformationMatcher4Tables(modelUtil);
            for (ETDatabaseElement table : mapedTables.keySet()) {
                if (leftReference != null && rightReference != null) {
                    break;
                }
                if (leftReference == null
                        && (matcher.matches(table, leftResolutions.get(0).getParent()) || ((leftResolutions.get(0).getParent().getType() == EnumObjectType.SYNONYM || leftResolutions
                                .get(0).getParent().getType() == EnumObjectType.ALIAS) && matcher.matches(table, leftResolutions.get(0)
                                .getParent().getParent())))) {
                    leftReference = table;
                }
                if (rightReference == null && (matcher.matches(table, rightResolutions.get(0).getParent())
                        || ((rightResolutions.get(0).getParent().getType() == EnumObjectType.SYNONYM || rightResolutions.get(0).getParent()
                                .getType() == EnumObjectType.ALIAS) && matcher.matches(table, rightResolutions.get(0).getParent().getParent())))) {
                    rightReference = table;
                }
            }
            // Recorded under left-to-right and right-to-left so the graph can be walked from
            // either table; the two entries are separate PairColumns built from the same two
            // columns.
            if (leftReference != null && rightReference != null) {
                // add the PairColumns to the right tables
                Map<ETDatabaseElement, List<PairColumns>> leftTableJoins = mapedTables.get(leftReference);
                List<PairColumns> leftToRightTableJoins = leftTableJoins.get(rightReference);
                if (leftToRightTableJoins == null) {
                    leftToRightTableJoins = new ArrayList<PairColumns>();
                    leftTableJoins.put(rightReference, leftToRightTableJoins);
                }
                PairColumns joinPair = new PairColumns(cmp, leftColumnName, rightColumnName);
                leftToRightTableJoins.add(joinPair);
                // also add the column pair to the right table.
                Map<ETDatabaseElement, List<PairColumns>> rightTableJoins = mapedTables.get(rightReference);
                List<PairColumns> rightToLeftTableJoins = rightTableJoins.get(leftReference);
                if (rightToLeftTableJoins == null) {
                    rightToLeftTableJoins = new ArrayList<PairColumns>();
                    rightTableJoins.put(leftReference, rightToLeftTableJoins);
                }
                joinPair = new PairColumns(cmp, leftColumnName, rightColumnName);
                rightToLeftTableJoins.add(joinPair);
            }
        }
        return mapedTables;
    }
    
    /**
     * Tests connectivity by a flood fill from the first key. Nested tables are first removed both
     * as keys and as link targets, which mutates the caller's map. Because of the short-circuit,
     * each pass adds at most one new table before the iterator restarts; the fill ends when a pass
     * adds nothing. Example: keys a, b, c with links a-b and b-c: from a, b is added, then c via
     * b, giving 3 joined for 3 keys and true. An empty map, or one emptied by removals, gives true
     * since 0 equals 0.
     */
    private static boolean allTablesConnected(Map<ETDatabaseElement, Map<ETDatabaseElement, List<PairColumns>>> tables) {
        for (Iterator<ETDatabaseElement> tablesIterator = tables.keySet().iterator(); tablesIterator.hasNext();) {
            ETDatabaseElement currentTable = tablesIterator.next();
            if (!currentTable.isNestedTable()) {
                for (Iterator<ETDatabaseElement> joinedTablesIterator = tables.get(currentTable).keySet().iterator(); joinedTablesIterator
                        .hasNext();) {
                    if (joinedTablesIterator.next().isNestedTable()) {
                        joinedTablesIterator.remove();
                    }
                }
            } else {
                tablesIterator.remove();
            }
        }
        Set<ETDatabaseElement> joins = new HashSet<ETDatabaseElement>();
        if (tables.keySet().iterator().hasNext()) {
            joins.add(tables.keySet().iterator().next());
            for (Iterator<ETDatabaseElement> joinsIterator = joins.iterator(); joinsIterator.hasNext();) {
                ETDatabaseElement currentTable = joinsIterator.next();
                boolean tablesAdded = false;
                for (Iterator<ETDatabaseElement> joinedTablesIterator = tables.get(currentTable).keySet().iterator(); joinedTablesIterator
                        .hasNext();) {
                    ETDatabaseElement joinedTable = joinedTablesIterator.next();
                    tablesAdded = tablesAdded || joins.add(joinedTable);
                }
                if (tablesAdded) {
                    //restart the iterator
                    joinsIterator = joins.iterator();
                }
            }
        }
        if (joins.size() == tables.keySet().size()) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Returns null when the reference has neither alias nor name, nothing matches, or a named
     * table cannot be tied to one of the first match's resolutions or synonyms. The lookup name is
     * the alias when present, else the table name; an empty schema falls back to the provider's
     * default at the reference's position unless it is a nested table, a database link replaces
     * the schema with the link's schema, and a missing catalog falls back to currentCatalog.
     */
    private static ETDatabaseElement getResolution(ITableReference tableReference, SQLStatementAnalyzer analyzer,
            ITransformationInfoProvider provider, String currentCatalog) {
        if (tableReference.getAlias() == null && tableReference.getTableName() == null) {
            return null;
        }
        ObjectIdentifier table = GenericFactory.eINSTANCE.createObjectIdentifier(EnumObjectType.TABLE);
        ETModelUtil modelUtil = ETModelUtil.getInstance(analyzer.getServerType(), analyzer.getServerVersion());
        ITokenDescriptor tableName = tableReference.getTableName();
        ITokenDescriptor token = (tableReference.getAlias() != null) ? tableReference.getAlias() : tableName;
        table.setName(modelUtil.stripDelimiters(token));
        token = (tableReference.getSchema() == null) ? null : tableReference.getSchema();
        String schema = modelUtil.stripDelimiters(token);
        if (tableReference.getNestedTable() == null) {
            schema = (schema == null || schema.length() == 0) ? provider.getDefaultSchema(tableReference.getStart()) : schema;
        }
        if (tableReference.getDbLink() != null) {
            schema = RemoteObjectsCacheUtil.getSchemaNameForDBLink(tableReference.getDbLink().toString());
        }
        table.setSchema(schema);
        token = (tableReference.getCatalog() == null) ? null : tableReference.getCatalog();
        table.setCatalog(modelUtil.stripDelimiters(token));
        String catalog = (token == null || token.getValue() == null || token.getValue().length() == 0) ? currentCatalog : token.getValue();
        
        TableInfoMatcher matcher = TableInfoMatcher.getSpecifiedInformationMatcher4Tables(modelUtil);
        List<ETDatabaseElement> tables = analyzer.getTablesUsingFromClause(table, catalog, schema, matcher);
        if (tables.isEmpty()) {
            return null;
        }
        ETDatabaseElement element = tables.get(0);
        // Nested tables and alias-only references are returned as found, without checking
        // resolutions against a table name.
        if (element.isNestedTable() || tableName == null) {
            return element;
        }
        ETDatabaseElement[] resolutions = element.getResolutions();
        // Prefers the resolution whose name equals the table name as getExactName renders it for
        // this server type and version.
        String exactTableName = getExactName(tableName.getValue(), analyzer.getServerType(), analyzer.getServerVersion());
        for (ETDatabaseElement resolution : resolutions) {
            if (exactTableName.equals(resolution.getName())) {
                return resolution;
            }
        }
        // Otherwise the name may be a synonym: synonyms are looked up in the resolved schema, and
        // aliases only when no synonym exists and there is exactly one resolution; a match by name
        // yields the first resolution.
        Collection<String> schemaList = new ArrayList<String>();
        schemaList.add(schema);
        List<ETDatabaseElement> synonymAliases = analyzer.getSynonyms(element.getName(), element.getCatalog(), schemaList);
        if (synonymAliases.isEmpty() && resolutions.length == 1) {
            synonymAliases = analyzer.getAliases(element.getName(), element.getCatalog(), schemaList);
        }
        if (resolutions.length > 0) {
            for (ETDatabaseElement synonymAlias : synonymAliases) {
                if (exactTableName.equals(synonymAlias.getName())) {
                    return resolutions[0];
                }
            }
        }
        return null;
    }
    
    /**
     * Turns each foreign key of leftTable into column pairs against another table of the
     * statement. The referenced table is the first non-null parent among the key's uses; a FROM
     * reference is chosen whose name, or whose synonym or alias target, equals that table's name,
     * and the match counts only if it does not match leftTable. Child columns are paired in order
     * with the columns of the key's first use.
     */
    private Set<PairColumns> createPairsSetFromConstraints(ITableReference tblRef, ETDatabaseElement leftTable,
            SQLStatementAnalyzer analyzer, ITableReference[] tables) {
        Set<PairColumns> set = new HashSet<PairColumns>();
        List<ObjectIdentifierRecord> foreignKeysList = getForeignKeys(leftTable, analyzer);
        if (foreignKeysList.isEmpty()) { //no FK => no relations
            return set;
        }
        ETModelUtil modelUtil = ETModelUtil.getInstance(analyzer.getServerType(), analyzer.getServerVersion());
        TableInfoMatcher matcher = TableInfoMatcher.getSpecifiedInformationMatcher4Tables(modelUtil);
        Comparator<IColumnName> cmp = TransformationsUtils.getColumnsComparator(provider.getServerType(), provider.getServerVersion());
        for (ObjectIdentifierRecord foreignKey : foreignKeysList) {
            ObjectIdentifier object = null;
            for (ObjectIdentifierRecord record : foreignKey.getUses()) {
                object = record.getObjectIdentifier().getParent();
                if (object != null) {
                    break;
                }
            }
            ETDatabaseElement parentTable = new ETDatabaseElement(object);
            ETDatabaseElement rightTable = null;
            ITableReference tableReference = null;
            // Entries without resolutions are skipped; resolution restarts at null for each entry.
            for (ETDatabaseElement elem : analyzer.getReferencedTables(null, null)) {
                if (elem.getResolutions() == null || elem.getResolutions().length == 0) {
                    continue;
                }
                ETDatabaseElement resolution = null;
                // tableReference is not cleared between entries, so a later reference matching by
                // name replaces it, while the synonym branch runs only while it is still null.
                for (int i = 0; i < tables.length; i++) {
                    ITableReference iTableReference = tables[i];
                    ITokenDescriptor tblName = iTableReference.getTableName();
                    if (tblName != null) {
                        String tableName = getExactName(tblName.getValue(), analyzer.getServerType(), analyzer.getServerVersion());
                        if (tableName.equals(parentTable.getName())) {
                            for (ETDatabaseElement res : elem.getResolutions()) {
                                if (tableName.equals(res.getName())) {
                                    tableReference = iTableReference;
                                    resolution = res;
                                    break;
                                }
                            }
                        }
                    }
                    if (tableReference == null && iTableReference.hasTableName()) {
                        List<ETDatabaseElement> synonyms = getAliasesOrSynonyms(analyzer, iTableReference);
                        // Accepts the reference when its first synonym or alias either resolves to
                        // the referenced table's name or has that table as parent.
                        if (synonyms.size() > 0
                                && ((synonyms.get(0).isResolved() && synonyms.get(0).getResolutions()[0].getName().equals(
                                        parentTable.getName())) || (synonyms.get(0).getParent() != null && synonyms.get(0).getParent().getName()
                                        .equals(parentTable.getName())))) { //check if the alias points towards the right table
                            for (ETDatabaseElement res : elem.getResolutions()) {
                                if (parentTable.getName().equals(res.getName())) { //found the synonym resolution
                                    tableReference = iTableReference;
                                    resolution = synonyms.get(0);
                                    break;
                                }
                            }
                        }
                    }
                }
                if (resolution != null) {
                    // The alias is cleared only for the equality test and restored on both paths,
                    // so the element keeps its alias afterwards.
                    String alias = resolution.getAlias();
                    resolution.setAlias(null);
                    // Accepted when the resolution is the referenced table, or a synonym or alias
                    // whose parent is that table, and the table matcher does not match it with
                    // leftTable.
                    if ((parentTable.equals(resolution) || ((resolution.getType() == EnumObjectType.SYNONYM || resolution.getType() == EnumObjectType.ALIAS) && parentTable
                            .equals(resolution.getParent())))
                            && !matcher.matches(leftTable, resolution)) {
                        resolution.setAlias(alias);
                        rightTable = resolution;
                        break;
                    }
                    resolution.setAlias(alias);
                }
            }
            if (rightTable != null) {
                Collection<ObjectIdentifierRecord> colection = foreignKey.getUses();
                // A key with no uses has no referenced columns and yields nothing.
                if (colection.isEmpty()) {
                    continue;
                }
                Collection<ColumnRecord> parentColumns = colection.iterator().next().getColumns();
                Iterator<ColumnRecord> it2 = parentColumns.iterator();
                // Example: a key on (a_id, a_ver) whose first use lists (id, ver) gives pairs
                // a_id-id and a_ver-ver; if the use listed only id, the break drops a_ver.
                if (tableReference != null) {
                    for (Iterator<ColumnRecord> it1 = foreignKey.getColumns().iterator(); it1.hasNext();) {
                        ColumnRecord childColumn = it1.next();
                        String alias = null;
                        if (tblRef.getAlias() != null) {
                            alias = tblRef.getAlias().getValue();
                        }
                        // leftTable and rightTable are replaced by the first synonym or alias of
                        // the written name when one exists, so unaliased columns are qualified
                        // through it; the leftTable replacement persists for later keys in this
                        // call.
                        if (tblRef.hasTableName()) {
                            List<ETDatabaseElement> synonyms = getAliasesOrSynonyms(analyzer, tblRef);
                            if (synonyms.size() > 0) {
                                leftTable = synonyms.get(0);
                            }
                        }
                        IColumnName leftColumn = turnColumnRecordIntoColumnName(tblRef, leftTable, childColumn.getName(), alias,
                                analyzer.getServerType(), analyzer.getServerVersion());
                        if (it2.hasNext()) {
                            ColumnRecord parentColumn = it2.next();
                            String referencedAlias = null;
                            if (tableReference.getAlias() != null) {
                                referencedAlias = tableReference.getAlias().getValue();
                            }
                            if (tableReference.hasTableName()) {
                                List<ETDatabaseElement> synonyms = getAliasesOrSynonyms(analyzer, tableReference);
                                if (synonyms.size() > 0) {
                                    rightTable = synonyms.get(0);
                                }
                            }
                            IColumnName rightColumn = turnColumnRecordIntoColumnName(tableReference, rightTable, parentColumn.getName(),
                                    referencedAlias, analyzer.getServerType(), analyzer.getServerVersion());
                            set.add(new PairColumns(cmp, leftColumn, rightColumn));
                        } else {
                            break;
                        }
                    }
                }
            }
        }
        return set;
    }
    
    /**
     * Looks up synonyms by the written table name, catalog and schema, falling back to aliases
     * only when none is found; an absent catalog or schema is passed as null. The table name is
     * dereferenced unconditionally, so callers check hasTableName first.
     */
    private List<ETDatabaseElement> getAliasesOrSynonyms(SQLStatementAnalyzer analyzer, ITableReference iTableReference) {
        List<ETDatabaseElement> synonyms = analyzer.getSynonyms(iTableReference.getTableName().getValue(),
                iTableReference.hasCatalog() ? iTableReference.getCatalog().getValue() : null,
                (iTableReference.hasSchema() ? Arrays.asList(new String[] { iTableReference.getSchema().getValue() }) : null));
        if (synonyms.size() == 0) {
            synonyms = analyzer.getAliases(iTableReference.getTableName().getValue(),
                    iTableReference.hasCatalog() ? iTableReference.getCatalog().getValue() : null,
                    (iTableReference.hasSchema() ? Arrays.asList(new String[] { iTableReference.getSchema().getValue() }) : null));
        }
        return synonyms;
    }
    
    /**
     * An alias alone qualifies the column, with no schema or catalog. Otherwise the element's name
     * is used, plus the element's schema and catalog only when the reference wrote a schema or
     * catalog, each delimited if necessary.
     */
    private IColumnName turnColumnRecordIntoColumnName(ITableReference tableRef, ETDatabaseElement element, String column, String alias,
            EnumServerType serverType, ServerVersion version) {
        String tableName = null;
        String schemaName = null;
        String catalogName = null;
        ETModelUtil modelUtil = ETModelUtil.getInstance(serverType, version);
        if (alias != null) {
            tableName = alias;
        } else {
            tableName = modelUtil.delimitIfNecessary(element.getName());
            schemaName = tableRef.hasSchema() ? modelUtil.delimitIfNecessary(element.getSchema()) : null;
            catalogName = tableRef.hasCatalog() ? modelUtil.delimitIfNecessary(element.getCatalog()) : null;
        }
        FragmentCreator creator = FragmentCreatorFactory.getFragmentCreator(provider.getParserVersion());
        return creator.createColumnName(catalogName, schemaName, tableName, modelUtil.delimitIfNecessary(column));
    }
    
    /**
     * Collects column-to-column comparisons from the given conditions as PairColumns built with
     * the provider's comparator, as createPairsSetFromConstraints does, so removeAll in callers
     * compares like with like; bodies lacking a column on either side are dropped.
     */
    private Set<PairColumns> extractJoinPairs(List<ICondition> list) {
        Set<PairColumns> joins = new HashSet<PairColumns>();
        List<IConditionBody> conditionBodies = new LinkedList<IConditionBody>();
        for (ICondition condition : list) {
            conditionBodies.addAll(extractJoinConditions(condition));
        }
        Comparator<IColumnName> cmp = TransformationsUtils.getColumnsComparator(provider.getServerType(), provider.getServerVersion());
        for (IConditionBody conditionBody : conditionBodies) {
            IColumnName leftColumn = extractColumnFromExpression(conditionBody.getLeftExpression());
            IColumnName rightColumn = extractColumnFromExpression(conditionBody.getRightExpression());
            if (leftColumn != null && rightColumn != null) {
                joins.add(new PairColumns(cmp, leftColumn, rightColumn));
            }
        }
        return joins;
    }
    
    /**
     * Accepts a body only when TransformationsUtils treats its operator as a comparison and it has
     * both a left and a right expression.
     */
    @Override
    protected boolean hasComparisonOperator(IConditionBody conditionBody) {
        boolean valid = false;
        if (TransformationsUtils.isComparisonOperator(conditionBody.getOperator())) {
            valid = conditionBody.hasLeftExpression() && conditionBody.hasRightExpression();
        }
        return valid;
    }
    
    @Override
    public EnumTransformationType getType() {
        return EnumTransformationType.CARTESIAN_PRODUCT;
    }
    
    /**
     * Flattens the FROM clause so each table inside a JOIN chain becomes its own entry.
     */
    private ITableReference[] getAllTableReferences(IFromClause fromClause) {
        List<ITableReference> allTables = new ArrayList<ITableReference>();
        for (ITableReference ref : fromClause.getTablesReferences()) {
            allTables.addAll(getAllTables(ref));
        }
        return allTables.toArray(new ITableReference[allTables.size()]);
    }
    
    /**
     * A reference without a join clause is returned alone; otherwise its left reference and each
     * right reference are expanded again when they carry a join clause, or added as they are.
     * Example: a join whose left side is a join of a and b, with right side c, gives [a, b, c].
     */
    private List<ITableReference> getAllTables(ITableReference ref) {
        List<ITableReference> allTables = new ArrayList<ITableReference>();
        IJoinClause join = ref.getJoinClause();
        if (join != null) {
            ITableReference leftJoinTable = join.getLeftTableReference();
            if (leftJoinTable.hasJoinClause()) {
                allTables.addAll(getAllTables(leftJoinTable));
            } else {
                allTables.add(leftJoinTable);
            }
            ITableReference[] rightTableReferences = join.getRightTableReferences();
            for (ITableReference tblRef : rightTableReferences) {
                if (tblRef.hasJoinClause()) {
                    allTables.addAll(getAllTables(tblRef));
                } else {
                    allTables.add(tblRef);
                }
            }
            return allTables;
        } else {
            allTables.add(ref);
            return allTables;
        }
    }
    
    /**
     * Gathers the ON condition of each top-level reference's join clause and all WHERE conditions;
     * ON clauses of joins nested deeper in a chain are not visited.
     */
    private List<ICondition> getJoinConditions(ISelectStatement select) {
        IFromClause fromClause = select.getFromClause();
        IWhereClause whereClause = select.getWhereClause();
        List<ICondition> conditions = new ArrayList<ICondition>();
        if (fromClause != null) {
            ITableReference[] fromClauseReferences = fromClause.getTablesReferences();
            // ON conditions of the top-level join clauses
            for (ITableReference ref : fromClauseReferences) {
                IJoinClause join = ref.getJoinClause();
                if (join != null) {
                    IOnClause onClause = join.getOnClause();
                    if (onClause != null) {
                        ICondition condition = onClause.getCondition();
                        if (condition != null) {
                            conditions.add(condition);
                        }
                    }
                }
            }
        }
        if (whereClause != null) {
            conditions.addAll(Arrays.asList(whereClause.getConditions()));
        }
        return conditions;
    }
}
