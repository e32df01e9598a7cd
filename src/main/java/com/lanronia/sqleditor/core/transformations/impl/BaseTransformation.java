package com.lanronia.sqleditor.core.transformations.impl;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.objectindex.ObjectIdentifierRecord;
import com.lanronia.sqleditor.core.transformations.AffectedRegion;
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
import com.idera.sql.model.commands.ifaces.ICondition;
import com.idera.sql.model.commands.ifaces.IConditionBody;
import com.idera.sql.model.commands.ifaces.dml.IColumnName;
import com.idera.sql.model.commands.ifaces.dml.IDMLStatement;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;

import java.util.ArrayList;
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

    protected int offset;
    protected int length;

    protected ITransformationInfoProvider provider;

    private Map<ISQLFragment, SQLStatementAnalyzer> softCache;
    private IETDBContentProvider contentProvider;
    private IETLookupEngine lookupEngine;

    // orders tables by name, then alias, schema and catalog where both sides have them
    private static final Comparator<ETDatabaseElement> TABLES_COMPARATOR = new Comparator<ETDatabaseElement>()
    {
        @Override
        public int compare(ETDatabaseElement o1, ETDatabaseElement o2)
        {
            // Names are always compared first, so neither name may be null. Alias, schema and
            // catalog only break ties when both sides have that part. If either side lacks an
            // alias, schema decides next, then catalog.
            int value = o1.getName().compareTo(o2.getName());
            if (value == 0 && o1.getAlias() != null && o2.getAlias() != null)
            {
                value = o1.getAlias().compareTo(o2.getAlias());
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
                    value = o1.getCatalog().compareTo(o2.getCatalog());
                }
            }
            else if (value == 0 && o1.getSchema() != null && o2.getSchema() != null)
            {
                value = o1.getSchema().compareTo(o2.getSchema());
                if (value == 0 && o1.getCatalog() != null && o2.getCatalog() != null)
                {
                    value = o1.getCatalog().compareTo(o2.getCatalog());
                }
            }
            else if (value == 0 && o1.getCatalog() != null && o2.getCatalog() != null)
            {
                value = o1.getCatalog().compareTo(o2.getCatalog());
            }
            return value;
        }
    };

    public BaseTransformation(ITransformationInfoProvider provider,
                              Map<ISQLFragment, SQLStatementAnalyzer> softCache)
    {
        this.softCache = softCache;
        this.provider = provider;
    }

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

    public ISQLFragment transform(ISQLFragment fragment) throws NoTransformationPossibleException
    {
        // The catalog always comes from index 0 of the provider.
        ISQLFragment frag = performTransformation(fragment, this.provider.getCurrentCatalog(0));
        return frag;
    }

    protected SQLStatementAnalyzer analyze(ISQLFragment statement, ISQLFragment fragment) throws PopulationFailedException
    {
        SQLStatementAnalyzer analyzer = null;
        // A key can map to a null analyzer. That counts as a miss and the analyzer is rebuilt
        // below.
        if (softCache.containsKey(statement))
            analyzer = softCache.get(statement);

        // Without a content provider nothing is built or cached, and callers get null.
        if (analyzer == null && contentProvider != null)
        {
            analyzer = StatementAnalyzerBuilder.analyze(statement, fragment, lookupEngine, contentProvider);
            // The analyzer is cached per statement fragment, so later calls on the same statement
            // reuse it.
            softCache.put(statement, analyzer);
        }

        return analyzer;
    }

    private List<ISQLFragment> getStatements(ISQLFragment fragment)
    {
        List<ISQLFragment> statements = new ArrayList<ISQLFragment>();
        // A fragment that is itself a DML statement is returned alone. Statements nested inside it
        // are not collected.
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

    private List<ISQLFragment> getOwnedStatements(ISQLFragment[] fragList)
    {
        List<ISQLFragment> statementsList = new ArrayList<ISQLFragment>();
        // This walks depth first in fragment order. Each branch stops at its first DML statement,
        // so statements inside a found statement are skipped.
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

    protected static List<ObjectIdentifierRecord> getForeignKeys(ETDatabaseElement table, final SQLStatementAnalyzer analyzer)
    {
        // Nested tables have no foreign keys to look up, so they give an empty list rather than a
        // lookup.
        if (table == null || table.isNestedTable())
        {
            return Collections.emptyList();
        }

        String schema = table.getSchema();
        Collection<String> schemas = new ArrayList<String>(1);
        // If the table has no schema, the schema list stays empty instead of holding null.
        if (schema != null)
        {
            schemas.add(schema);
        }

        IETLookupEngine lookupEngine = analyzer.getLookupEngine();
        // Delimiters are stripped so the lookup gets the bare table name.
        String tableName = ETModelUtil.getInstance(analyzer.getServerType(), analyzer.getServerVersion()).stripDelimiters(null, table.getName());
        return lookupEngine.getForeignKeys(analyzer.getServerIdentifier(), table.getCatalog(), schemas, tableName, true);
    }

    protected static List<ObjectIdentifierRecord> getIndexes(ETDatabaseElement table, final SQLStatementAnalyzer analyzer)
    {
        // This guard differs from the foreign key one: only a missing table or name short-circuits
        // here.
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

    protected final List<IConditionBody> extractJoinConditions(ICondition condition)
    {
        if (condition == null)
        {
            // A null condition gives an immutable empty list, so callers must not add to the
            // result.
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

    protected boolean hasComparisonOperator(IConditionBody conditionBody)
    {
        boolean valid = false;

        // get the operator for the condition
        ITokenDescriptor operator = conditionBody.getOperator();

        // simple check for now, checks for comparison (token type 51)
        if (operator != null && operator.getType() == 51)
        {
            // A comparison counts only when both sides are present, so a half-written condition is
            // ignored.
            valid = conditionBody.hasLeftExpression() && conditionBody.hasRightExpression();
        }

        return valid;
    }

    protected static String getExactName(String name, EnumServerType serverType, ServerVersion version)
    {
        return ETModelUtil.getInstance(serverType, version).getExactName(name);
    }

    protected static ETDatabaseElement getColumnParentTable(IColumnName columnFragment, SQLStatementAnalyzer analyzer, String currentCatalog)
    {
        List<ETDatabaseColumnElement> columns = BaseTransformation.getColumnResolutions(columnFragment, analyzer, currentCatalog);

        ETDatabaseElement parent = null;
        // The first candidate's parent becomes the reference. Every later candidate must point to
        // that same table, otherwise the column is ambiguous and null is returned. An empty list
        // also gives null.
        for (ETDatabaseColumnElement candidate : columns)
        {
            if (parent == null)
            {
                parent = candidate.getParent();
            }
            else
            {
                ETDatabaseElement resolvedParent = candidate.getParent();
                // For a resolved parent, every one of its resolutions has to match the reference,
                // not just one of them.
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

    private static List<ETDatabaseColumnElement> getColumnResolutions(IColumnName columnFragment, SQLStatementAnalyzer analyzer, String currentCatalog)
    {
        // build table name
        ETModelUtil modelUtil = ETModelUtil.getInstance(analyzer.getServerType(), analyzer.getServerVersion());

        String columnCatalogName = null;
        // Each part that is present is stripped of delimiters. Missing parts stay null in the
        // table identifier, so the lookup is left unrestricted on them.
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

        // A missing or empty catalog falls back to the current catalog. For example, a column
        // written as "s.t.c" is looked up in the current catalog.
        String catalog = columnCatalogName == null || columnCatalogName.length() == 0 ? currentCatalog : columnCatalogName;

        List<ETDatabaseColumnElement> columns =
                analyzer.getColumnsUsingFromClause(table, columnName, catalog, ETStringMatcher.SpecifiedInfoMatcher.getInstance());
        return columns;
    }

    protected static String getColumnType(IColumnName column, SQLStatementAnalyzer analyzer, String currentCatalog)
    {
        List<ETDatabaseColumnElement> resolutions = getColumnResolutions(column, analyzer, currentCatalog);
        if (resolutions.isEmpty())
        {
            return null;
        }

        // The exact name is built from the column value as written, not from the stripped name.
        String exactName = getExactName(column.getName().getValue(), analyzer.getServerType(), analyzer.getServerVersion());

        for (ETDatabaseColumnElement resolution : resolutions)
        {
            // An alias is upper-cased before the compare, but a plain name is used as returned.
            // For example, alias "id" becomes "ID".
            String resolutionName = resolution.getAlias() != null ? resolution.getAlias().toUpperCase() : resolution.getName();

            // On SQL Server the match ignores case. Other servers need an exact match. The first
            // matching resolution decides the type.
            if ((analyzer.getServerType().equals(EnumServerType.SQLSERVER) && exactName.equalsIgnoreCase(resolutionName)) ||
                (exactName.equals(resolutionName)))
            {
                return resolution.getDatatypeName();
            }
        }

        // Null is returned both when nothing resolved and when no resolution name matched.
        return null;
    }
}
