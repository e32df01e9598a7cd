/*
 * Base class for SQL transformations: subclasses supply performTransformation to rewrite a
 * fragment and findProblems to report issues in one statement. The getProblems methods split the
 * input into DML statements, then call findProblems on each statement and on each SELECT fragment
 * it holds. The analyze method builds an SQLStatementAnalyzer per statement and stores it in the
 * caller's map, so setContentProvider must have been called before it can build one. The static
 * helpers use an analyzer to resolve columns, tables, foreign keys and indexes, or inspect parsed
 * fragments and tokens.
 */
package com.lanronia.sqleditor.core.transformations.impl;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.objectindex.ObjectIdentifierRecord;
import com.lanronia.sqleditor.core.transformations.AffectedRegion;
import com.lanronia.sqleditor.core.transformations.IProblem;
import com.lanronia.sqleditor.core.transformations.ITransformation;
import com.lanronia.sqleditor.core.transformations.ITransformationInfoProvider;
import com.lanronia.sqleditor.core.transformations.NoTransformationPossibleException;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.sqlassist.analyzers.StatementAnalyzerBuilder;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.lanronia.talon.core.sqlassist.exceptions.PopulationFailedException;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseColumnElement;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;
import com.lanronia.talon.core.sqlassist.objectengine.ETStringMatcher;
import com.lanronia.talon.core.sqlassist.objectengine.IETLookupEngine;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;
import com.idera.sql.facilities.editor.FragmentWalker;
import com.idera.sql.facilities.editor.TokenCreator;
import com.idera.sql.model.commands.ifaces.ICondition;
import com.idera.sql.model.commands.ifaces.IConditionBody;
import com.idera.sql.model.commands.ifaces.ITableReference;
import com.idera.sql.model.commands.ifaces.dml.IColumnName;
import com.idera.sql.model.commands.ifaces.dml.IDMLStatement;
import com.idera.sql.model.commands.ifaces.dml.IFromClause;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.model.infrastructure.EnumSQLTypes;
import com.idera.sql.parsingframework.ifaces.IParserObject;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;
import com.idera.sql.utils.TokenUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

// Base of the SQL transformations. It holds the shared state (provider, caches, offset and
// length), the analyzer lookup, and helpers that collect statements, join conditions,
// foreign keys, indexes and column resolutions.
public abstract class BaseTransformation implements ITransformation
{

    /**
     * Read by getAffectedRegion, and offset also by getProblems(fragment) to pick the current
     * catalog; nothing in this class writes them, so they stay 0 unless a subclass sets them.
     */
    protected int offset;
    protected int length;

    /**
     * Gives the current catalog at a text offset; transform asks at offset 0,
     * getProblems(fragment) at the offset field.
     */
    protected ITransformationInfoProvider provider;

    /**
     * Held as passed in, and analyze both reads and writes it, so whoever owns the map sees the
     * analyzers added here.
     */
    private Map<ISQLFragment, SQLStatementAnalyzer> softCache;
    /**
     * Both stay null until their setters run; analyze builds nothing while contentProvider is
     * null.
     */
    private IETDBContentProvider contentProvider;
    private IETLookupEngine lookupEngine;

    // orders tables by name, then alias, schema and catalog where both sides have them
    private static final Comparator<ETDatabaseElement> TABLES_COMPARATOR = new Comparator<ETDatabaseElement>()
    {
        // A part is compared only when both sides have it, so two tables compare equal when every
        // shared part matches; for example name ORDERS with schema dbo against name ORDERS with no
        // schema gives 0. A null name throws NullPointerException.
        @Override
        public int compare(ETDatabaseElement o1, ETDatabaseElement o2)
        {
            int value = o1.getName().compareTo(o2.getName());
            // Alias is the first tie-breaker; when only one side has an alias, the schema branch
            // below is used instead.
            if (value == 0 && o1.getAlias() != null && o2.getAlias() != null)
            {
                value = o1.getAlias().compareTo(o2.getAlias());
                // Aliases tied, so schema is tried next, then catalog.
                if (value == 0 && o1.getSchema() != null && o2.getSchema() != null)
                {
                    value = o1.getSchema().compareTo(o2.getSchema());
                    if (value == 0 && o1.getCatalog() != null && o2.getCatalog() != null)
                    {
                        value = o1.getCatalog().compareTo(o2.getCatalog());
                    }
                }
                else if (value == 0 && o1.getCatalog() != null && o2.getCatalog() != null)
                {
                    // Aliases tied but one schema is missing, so catalog is compared directly.
                    value = o1.getCatalog().compareTo(o2.getCatalog());
                }
            }
            else if (value == 0 && o1.getSchema() != null && o2.getSchema() != null)
            {
                // No alias pair: schema, then catalog, break the name tie.
                value = o1.getSchema().compareTo(o2.getSchema());
                if (value == 0 && o1.getCatalog() != null && o2.getCatalog() != null)
                {
                    value = o1.getCatalog().compareTo(o2.getCatalog());
                }
            }
            else if (value == 0 && o1.getCatalog() != null && o2.getCatalog() != null)
            {
                // Neither alias nor schema can be compared on both sides, so catalog is the only
                // remaining tie-breaker.
                value = o1.getCatalog().compareTo(o2.getCatalog());
            }
            return value;
        }
    };

    /**
     * The map is kept by reference; contentProvider and lookupEngine start null and must be set
     * through the setters.
     */
    public BaseTransformation(ITransformationInfoProvider provider,
                              Map<ISQLFragment, SQLStatementAnalyzer> softCache)
    {
        this.softCache = softCache;
        this.provider = provider;
    }

    /**
     * A new region is built on each call from the current offset and length.
     */
    public AffectedRegion getAffectedRegion()
    {
        return new AffectedRegion(offset, length);
    }

    public final void setContentProvider(IETDBContentProvider contentProvider)
    {
        this.contentProvider = contentProvider;
    }

    public final void setLookupEngine(IETLookupEngine lookupEngine)
    {
        this.lookupEngine = lookupEngine;
    }

    abstract public ISQLFragment performTransformation(ISQLFragment fragment, String currentCatalog) throws NoTransformationPossibleException;

    /**
     * Always uses the catalog at offset 0, whatever the offset field holds.
     */
    public ISQLFragment transform(ISQLFragment fragment) throws NoTransformationPossibleException
    {
        return performTransformation(fragment, this.provider.getCurrentCatalog(0));
    }

    /**
     * The cache key is the statement alone: fragment is used only when building, so a later call
     * for the same statement returns the first analyzer even with another fragment. If the builder
     * throws PopulationFailedException nothing is cached; without a content provider an uncached
     * statement yields null.
     */
    protected SQLStatementAnalyzer analyze(ISQLFragment statement, ISQLFragment fragment) throws PopulationFailedException
    {
        SQLStatementAnalyzer analyzer = null;
        if (softCache.containsKey(statement))
            analyzer = softCache.get(statement);

        if (analyzer == null && contentProvider != null)
        {
            analyzer = StatementAnalyzerBuilder.analyze(statement, fragment, lookupEngine, contentProvider);
            // Stored so later calls for the same statement skip the analysis.
            softCache.put(statement, analyzer);
        }

        return analyzer;
    }

    /**
     * A DML fragment is taken as the only statement, so DML nested in it is not listed here;
     * getProblems reaches nested SELECTs separately.
     */
    private List<ISQLFragment> getStatements(ISQLFragment fragment)
    {
        List<ISQLFragment> statements = new ArrayList<ISQLFragment>();
        if (fragment instanceof IDMLStatement)
        {
            statements.add(fragment);
        }
        else
        {
            statements.addAll(getOwnedStatements(fragment.getOwnedFragments()));
        }
        return statements;
    }

    /**
     * Depth-first, in owned-fragment order; descent stops at each DML fragment, so one found
     * inside another is not added.
     */
    private List<ISQLFragment> getOwnedStatements(ISQLFragment[] fragList)
    {
        List<ISQLFragment> statementsList = new ArrayList<ISQLFragment>();
        for (ISQLFragment frag : fragList)
        {
            if (frag instanceof IDMLStatement)
            {
                statementsList.add(frag);
            }
            else
            {
                statementsList.addAll(getOwnedStatements(frag.getOwnedFragments()));
            }
        }
        return statementsList;
    }

    /**
     * Returns an empty list for a null or nested table. Schema goes as a list of zero or one
     * entries, the table name loses its delimiters, and the catalog is passed as stored, possibly
     * null.
     */
    protected static List<ObjectIdentifierRecord> getForeignKeys(ETDatabaseElement table, final SQLStatementAnalyzer analyzer)
    {
        if (table == null || table.isNestedTable())
        {
            return Collections.emptyList();
        }

        String schema = table.getSchema();
        Collection<String> schemas = new ArrayList<String>(1);
        if (schema != null)
        {
            schemas.add(schema);
        }

        IETLookupEngine lookupEngine = analyzer.getLookupEngine();
        String tableName = ETModelUtil.getInstance(analyzer.getServerType(), analyzer.getServerVersion()).stripDelimiters(null, table.getName());
        return lookupEngine.getForeignKeys(analyzer.getServerIdentifier(), table.getCatalog(), schemas, tableName, true);
    }

    /**
     * Same lookup shape as getForeignKeys, but the guard is a missing name rather than a nested
     * table.
     */
    protected static List<ObjectIdentifierRecord> getIndexes(ETDatabaseElement table, final SQLStatementAnalyzer analyzer)
    {
        if (table == null || table.getName() == null)
        {
            return Collections.emptyList();
        }

        String schema = table.getSchema();
        Collection<String> schemas = new ArrayList<String>(1);
        if (schema != null)
        {
            schemas.add(schema);
        }

        IETLookupEngine lookupEngine = analyzer.getLookupEngine();
        String tableName = ETModelUtil.getInstance(analyzer.getServerType(), analyzer.getServerVersion()).stripDelimiters(null, table.getName());
        return lookupEngine.getIndexesOnlyNamesForColumns(analyzer.getServerIdentifier(), table.getCatalog(), schemas, tableName);
    }

    /**
     * Flattens nested conditions into a LinkedList of leaf bodies that pass hasComparisonOperator;
     * a body holding nested conditions contributes only what its children yield, never itself. A
     * null condition gives an immutable empty list.
     */
    protected final List<IConditionBody> extractJoinConditions(ICondition condition)
    {
        if (condition == null)
        {
            return Collections.emptyList();
        }

        List<IConditionBody> result = new LinkedList<IConditionBody>();

        // iterate through all condition bodies in the condition
        for (IConditionBody conditionBody : condition.getConditionBodies())
        {
            // condition bodies may contain nested conditions, which are traversed recursively
            if (conditionBody.hasConditions())
            {
                for (ICondition cnd : conditionBody.getConditions())
                {
                    result.addAll(extractJoinConditions(cnd));
                }
            }

            //base condition, check if the condition has a comparison operator
            else if (hasComparisonOperator(conditionBody))
            {
                result.add(conditionBody);
            }
        }
        return result;
    }

    /**
     * A body with the matching operator but missing either side is still rejected.
     */
    protected boolean hasComparisonOperator(IConditionBody conditionBody)
    {
        boolean valid = false;

        // get the operator for the condition
        ITokenDescriptor operator = conditionBody.getOperator();

        // simple check for now, checks for comparison (token type 51)
        if (operator != null && operator.getType() == 51)
        {
            valid = conditionBody.hasLeftExpression() && conditionBody.hasRightExpression();
        }

        return valid;
    }

    /**
     * Delegates to the model utility for the analyzer's server type and version.
     */
    protected static String getExactName(String name, EnumServerType serverType, ServerVersion version)
    {
        return ETModelUtil.getInstance(serverType, version).getExactName(name);
    }

    /**
     * The first candidate's parent becomes the reference; every later candidate's parent, or each
     * of its resolutions when resolved, must be the same object or the result is null. For
     * example, column ID resolving in both T1 and T2 gives null; no candidates also gives null.
     */
    protected static ETDatabaseElement getColumnParentTable(IColumnName columnFragment, SQLStatementAnalyzer analyzer, String currentCatalog)
    {
        List<ETDatabaseColumnElement> columns = BaseTransformation.getColumnResolutions(columnFragment, analyzer, currentCatalog);

        ETDatabaseElement parent = null;
        for (ETDatabaseColumnElement candidate : columns)
        {
            if (parent == null)
            {
                parent = candidate.getParent();
            }
            else
            {
                ETDatabaseElement resolvedParent = candidate.getParent();
                if (resolvedParent.isResolved())
                {
                    for (ETDatabaseElement res : resolvedParent.getResolutions())
                    {
                        if (!parent.isSame(res.buildObjectIdentifier()))
                        {
                            return null;
                        }
                    }
                }
                else
                {
                    if (!parent.isSame(resolvedParent.buildObjectIdentifier()))
                    {
                        return null;
                    }
                }
            }
        }

        return parent;
    }

    /**
     * Qualifiers missing from the column reference become null parts of the table identifier. For
     * example dbo.T.ID gives table T, schema dbo, catalog null, and the lookup then uses
     * currentCatalog.
     */
    private static List<ETDatabaseColumnElement> getColumnResolutions(IColumnName columnFragment, SQLStatementAnalyzer analyzer, String currentCatalog)
    {
        // build table name
        ETModelUtil modelUtil = ETModelUtil.getInstance(analyzer.getServerType(), analyzer.getServerVersion());

        String columnCatalogName = null;
        if (columnFragment.hasCatalog())
        {
            columnCatalogName = modelUtil.stripDelimiters(null, columnFragment.getCatalog().getValue());
        }
        String columnTableName = null;
        if (columnFragment.hasTable())
        {
            columnTableName = modelUtil.stripDelimiters(null, columnFragment.getTable().getValue());
        }
        String columnSchemaName = null;
        if (columnFragment.hasSchema())
        {
            columnSchemaName = modelUtil.stripDelimiters(null, columnFragment.getSchema().getValue());
        }

        ObjectIdentifier table =
                GenericFactory.eINSTANCE.createObjectIdentifier(EnumObjectType.TABLE, columnTableName, columnSchemaName, columnCatalogName);

        String columnName = modelUtil.stripDelimiters(null, columnFragment.getName().getValue());

        // An empty catalog qualifier is treated like a missing one.
        String catalog = columnCatalogName == null || columnCatalogName.length() == 0 ? currentCatalog : columnCatalogName;

        return analyzer.getColumnsUsingFromClause(table, columnName, catalog, ETStringMatcher.SpecifiedInfoMatcher.getInstance());
    }

    /**
     * Returns the data type of the first resolution whose name matches, or null when nothing
     * resolves or matches.
     */
    protected static String getColumnType(IColumnName column, SQLStatementAnalyzer analyzer, String currentCatalog)
    {
        List<ETDatabaseColumnElement> resolutions = getColumnResolutions(column, analyzer, currentCatalog);
        if (resolutions.isEmpty())
        {
            return null;
        }

        String exactName = getExactName(column.getName().getValue(), analyzer.getServerType(), analyzer.getServerVersion());

        for (ETDatabaseColumnElement resolution : resolutions)
        {
            // An alias is upper-cased before comparing, while a plain name is compared as stored.
            String resolutionName = resolution.getAlias() != null ? resolution.getAlias().toUpperCase() : resolution.getName();

            // Only SQL Server compares case-insensitively; other servers need an exact match.
            if ((analyzer.getServerType().equals(EnumServerType.SQLSERVER) && exactName.equalsIgnoreCase(resolutionName)) ||
                (exactName.equals(resolutionName)))
            {
                return resolution.getDatatypeName();
            }
        }

        return null;
    }

  /**
   * A false result covers both a non-nullable column and a column that could not be resolved or
   * matched. Names are matched case-sensitively here even for SQL Server.
   */
  protected static boolean isNullableColumn(IColumnName column,
      SQLStatementAnalyzer sqlAnalyzer, String currentCatalog) {
    boolean result = false;
    List<ETDatabaseColumnElement> candidates =
        getColumnResolutions(column, sqlAnalyzer, currentCatalog);
    if (!candidates.isEmpty()) {
      String columnName =
          getExactName(column.getName().getValue(), sqlAnalyzer.getServerType(), sqlAnalyzer.getServerVersion());
      for (ETDatabaseColumnElement candidate : candidates) {
        String candidateName = candidate.getAlias() != null ? candidate.getAlias().toUpperCase() : candidate.getName();
        if (columnName.equals(candidateName)) {
          result = candidate.isNullable();
          break;
        }
      }
    }
    return result;
  }

  /**
   * Returns the column when the expression is one, or unwraps an expression with exactly one owned
   * fragment and recurses into it. Any other fragment type, or a wrapper with more than one child,
   * gives null.
   */
  protected static IColumnName extractColumnFromExpression(ISQLFragment expression) {
    if (expression == null) {
      return null;
    }
    IColumnName result = null;
    switch (expression.getType()) {
      // the fragment is a column reference itself
      case COLUMNNAME:
        result = (IColumnName) expression;
        break;
      // wrapping expressions: unwrap when they hold a single child and no other significant tokens
      case EXPRESSION:
      case LEFTEXPRESSION:
      case RIGHTEXPRESSION:
        ISQLFragment[] fragments = expression.getOwnedFragments();
        if (fragments.length == 1) {
          ISQLFragment fragment = fragments[0];
          // Every significant token must lie inside the single child, or the wrapper is more than
          // that column.
          for (ITokenDescriptor token : expression.getTokens()) {
            if (TokenUtils.isWS(token) || token.getType() == 35
                || token.getType() == 36
                || token.getTokenType() == EnumSQLTypes.OUTER_JOIN_OPERATOR) {
              continue;
            }
            ISQLFragment parent = token.getParentFragment();
            // Walks up from the token's parent fragment; a token owned by the wrapper itself, such
            // as an operator, climbs past the child to a null parent and the method returns null.
            while (parent != fragment) {
              if (parent != null) {
                parent = parent.getParent();
              } else {
                return null;
              }
            }
          }
          result = extractColumnFromExpression(fragment);
        }
        break;
      default:
        break;
    }
    return result;
  }

  /**
   * Returns either an empty list or the single number token, preceded by a newly created minus
   * token when one was seen. For example tokens - and 5 give [-, 5]; 5 5 or 5 + x give an empty
   * list.
   */
  protected static List<ITokenDescriptor> getNumberFromExpression(ISQLFragment expression) {
    List<ITokenDescriptor> result = new ArrayList<ITokenDescriptor>();
    boolean isNegativeNumber = false;
    if (expression == null) {
      return result;
    }
    for (ITokenDescriptor token : expression.getTokens()) {
      if (TokenUtils.isWS(token)) {
        continue;
      }
      switch (token.getType()) {
      // tokens that are skipped while looking for the number
      case 35:
      case 36:
      case 52:
      case 108:

        continue;
      // minus sign
      case 48:

        isNegativeNumber = true;

        continue;
      default:
        if (!TokenUtils.isNumber(token)) {
          // The immutable empty list marks the expression as not a plain number.
          result = Collections.<ITokenDescriptor> emptyList();
          break;
        }
        if (result.isEmpty()) {
          if (isNegativeNumber) {
            result.add(TokenCreator.createToken(null, 48));
          }
          result.add(token);
          continue;
        } else {
          // A second number makes the expression more than one literal.
          result = Collections.<ITokenDescriptor> emptyList();
        }
      }
      // Reached only after the default case has settled on an empty result, and ends the scan.
      break;
    }
    return result;
  }

  /**
   * Walks the tables of the from clause and their resolutions; for the first resolution equal to
   * the given table, returns the first named reference that matches it, or whose name has any
   * synonym. Returns null if none is found or the table is nested.
   */
  protected static ITableReference getTableReference(ETDatabaseElement table,
      List<ITableReference> tblRefs, SQLStatementAnalyzer sqlAnalyzer) {
    ITableReference relatedTbl = null;
    ETModelUtil modelUtil =
        ETModelUtil.getInstance(sqlAnalyzer.getServerType(),
            sqlAnalyzer.getServerIdentifier().getServerVersion());
    List<ETDatabaseElement> tablesUsingFromClause =
        sqlAnalyzer.getTablesUsingFromClause(null, null);
    for (ETDatabaseElement e : tablesUsingFromClause) {
      if (e.getResolutions() == null || e.getResolutions().length == 0) {
        continue;
      }
      for (ETDatabaseElement resolution : e.getResolutions()) {
        // The two alias tests together require both sides to have an alias or neither.
        if (!table.isNestedTable() && (table.getAlias() == null || resolution.getAlias() != null)
            && (table.getAlias() != null || resolution.getAlias() == null)
            && TABLES_COMPARATOR.compare(table, resolution) == 0) {
          for (ITableReference tbl : tblRefs) {
            if (tbl.hasTableName()) {
              if (compareTables(tbl, resolution, modelUtil)) {
                relatedTbl = tbl;
                return relatedTbl;
              } else {
                // Looked up with the reference's own catalog and schema; a non-empty result alone
                // selects this reference.
                List<ETDatabaseElement> synonyms =
                    sqlAnalyzer.getSynonyms(
                        tbl.getTableName().getValue(), 
                        tbl.hasCatalog() ? tbl.getCatalog().getValue() : null, 
                        tbl.hasSchema() ? Arrays.asList(tbl.getSchema().getValue()) : null);
                if (synonyms.size() > 0) {
                  relatedTbl = tbl;
                  return relatedTbl;
                }
              }
            }
          }
        }
      }
    }
    return relatedTbl;
  }

  /**
   * Comparisons ignore case and strip delimiters on the reference side only. Name must match;
   * aliases must both be absent or both match; schema and catalog count only when both sides have
   * them. For example [dbo].[Orders] o matches Orders aliased o in dbo, but not Orders without an
   * alias.
   */
  private static boolean compareTables(ITableReference o1, ETDatabaseElement o2,
      ETModelUtil modelUtil) {
    boolean valueName =
        modelUtil.stripDelimiters(o1.getTableName()).equalsIgnoreCase(o2.getName());
    boolean valueAlias = true;
    boolean valueSchema = true;
    boolean valueCatalog = true;
    if (valueName) {
      valueAlias =
          (o1.getAlias() != null && o2.getAlias() != null && modelUtil.stripDelimiters(
              o1.getAlias()).equalsIgnoreCase(o2.getAlias()))
              || (o1.getAlias() == null && o2.getAlias() == null);
      if (valueAlias) {
        if (o1.getSchema() != null && o2.getSchema() != null) {
          valueSchema =
              modelUtil.stripDelimiters(o1.getSchema())
                  .equalsIgnoreCase(o2.getSchema());
        }
        if (o1.getCatalog() != null && o2.getCatalog() != null) {
          valueCatalog =
              modelUtil.stripDelimiters(o1.getCatalog())
                  .equalsIgnoreCase(o2.getCatalog());
        }
      }
    }
    if (valueName && valueAlias && valueSchema && valueCatalog) {
      return true;
    }
    return false;
  }

  /**
   * Flattens joins into their leaf table references, left side first, then each right side in
   * order.
   */
  protected static List<ITableReference> getTableReferences(IFromClause fromClause) {
    List<ITableReference> list = new ArrayList<ITableReference>();
    if (fromClause != null) {
      for (ITableReference tableReference : fromClause.getTablesReferences()) {
        if (tableReference.hasJoinClause()) {
          list.addAll(getTableReferences(tableReference.getJoinClause()
              .getLeftTableReference()));
          for (ITableReference table : tableReference.getJoinClause()
              .getRightTableReferences()) {
            list.addAll(getTableReferences(table));
          }
        } else {
          list.add(tableReference);
        }
      }
    }
    return list;
  }

  /**
   * A joined reference is replaced by its leaves, recursively; a plain reference is returned
   * alone.
   */
  private static List<ITableReference> getTableReferences(ITableReference tableReference) {
    List<ITableReference> list = new ArrayList<ITableReference>();
    if (tableReference.hasJoinClause()) {
      list.addAll(getTableReferences(tableReference.getJoinClause().getLeftTableReference()));
      for (ITableReference table : tableReference.getJoinClause()
          .getRightTableReferences()) {
        list.addAll(getTableReferences(table));
      }
    } else {
      list.add(tableReference);
    }
    return list;
  }

  /**
   * True only when the operand holds a token of the outer join type; a null operand gives false.
   */
  protected static boolean isOuterJoined(ISQLFragment operand) {
    boolean result = false;
    if (operand != null) {
      String outerJoinOperator =
          operand.getTokenByTypeValue(EnumSQLTypes.OUTER_JOIN_OPERATOR);
      result = outerJoinOperator != null;
    }
    return result;
  }

  /**
   * Skips down a chain of walkers, then skips non-token objects and tokens of one type by drawing
   * from the last walker; true when the next token reads NULL in any case.
   */
  protected static boolean isOperandNull(IParserObject operand) {
    IParserObject current = operand;
    IParserObject lastWalker = operand;
    while (current != null && current.getObjectType() == IParserObject.EnumParserObject.FRAGMENT_WALKER) {
      lastWalker = current;
      current = ((FragmentWalker) current).getNextObject();
    }
    while (current != null &&
           (current.getObjectType() != IParserObject.EnumParserObject.TOKEN || 
            ((ITokenDescriptor) current).getType() == 28)) {
      // Each call advances the walker, and the cast needs the operand to have been a
      // FragmentWalker whenever something must be skipped, otherwise ClassCastException is thrown.
      current = ((FragmentWalker) lastWalker).getNextObject();
    }
    if (current != null && 
        (current.getObjectType() == IParserObject.EnumParserObject.TOKEN) &&
        ((ITokenDescriptor) current).getValue().equalsIgnoreCase("NULL")) {
      return true;
    }
    return false;
  }
  
  /**
   * Climbs to the nearest enclosing statement of the four listed types, the fragment itself
   * included. The root is returned without a type check when none is found, and null input returns
   * null.
   */
  protected static ISQLFragment getParentStatement(ISQLFragment fragment) {
    ISQLFragment parent = fragment;
    while (parent != null && parent.getParent() != null) {
      boolean found = false;
      switch (parent.getType()) {
      // statement fragment types
      case SELECTSTATEMENT:
      case INSERTSTATEMENT:
      case UPDATESTATEMENT:
      case DELETESTATEMENT:
        found = true;
        break;
      default:
        break;
      }
      if (found) {
        break;
      }
      parent = parent.getParent();
    }

    return parent;
  }
  
  /**
   * Called once per statement and once per SELECT fragment that statement holds.
   */
  protected abstract List<IProblem> findProblems(ISQLFragment fragment, String currentCatalog);

  @Override
  public List<IProblem> getProblems(ISQLFragment fragment) {
    // Fragments of unknown type yield no problems.
    if (fragment.getType() == EnumFragmentType.UNKNOWN) {
      return Collections.emptyList();
    }
    List<IProblem> result = new ArrayList<IProblem>();
    List<ISQLFragment> statements = getStatements(fragment);
    for (ISQLFragment statement : statements) {
      // Looked up again for each statement, always at the same offset field.
      String currentCatalog = provider.getCurrentCatalog(offset);
      result.addAll(findProblems(statement, currentCatalog));
      for (ISQLFragment subSelect : statement.getFragments(EnumFragmentType.SELECTSTATEMENT)) {
        result.addAll(findProblems(subSelect, currentCatalog));
      }
    }
    return result;
  }

  /**
   * Same traversal as above, with the caller's catalog used for every statement.
   */
  @Override
  public List<IProblem> getProblems(ISQLFragment fragment, String currentCatalog) {
    if (fragment.getType() == EnumFragmentType.UNKNOWN) {
      return Collections.emptyList();
    }
    List<IProblem> result = new ArrayList<IProblem>();
    List<ISQLFragment> statements = getStatements(fragment);
    for (ISQLFragment statement : statements) {
      result.addAll(findProblems(statement, currentCatalog));
      for (ISQLFragment subSelect : statement.getFragments(EnumFragmentType.SELECTSTATEMENT)) {
        result.addAll(findProblems(subSelect, currentCatalog));
      }
    }
    return result;
  }
}
