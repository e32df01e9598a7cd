/* Stand-in for the maker's Talon core library (com.lanronia.talon.core.sqlassist.analyzers.framework). */
package com.lanronia.talon.core.sqlassist.analyzers.framework;

import static com.idera.sql.model.infrastructure.EnumFragmentType.*;

import com.idera.sql.model.commands.ifaces.ITableReference;
import com.idera.sql.model.commands.ifaces.dml.IColumnName;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.talon.core.contentproviders.ETDBContentProvider;
import com.lanronia.talon.core.sqlassist.analyzers.TableInfoMatcher;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseColumnElement;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;
import com.lanronia.talon.core.sqlassist.objectengine.ETMetadata;
import com.lanronia.talon.core.sqlassist.objectengine.ETStringMatcher;
import com.lanronia.talon.core.sqlassist.objectengine.IETLookupEngine;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * The analysis of one statement against the database: its own FROM items (joins flattened, derived tables
 * included, enclosing and nested queries not), each resolved to its table or view with the item's alias.
 */
public class SQLStatementAnalyzer {
    public static final Set<EnumFragmentType> STATEMENTS = EnumSet.of(SELECTSTATEMENT, INSERTSTATEMENT, UPDATESTATEMENT, DELETESTATEMENT);

    private final ServerIdentifier server;
    private final IETLookupEngine engine;
    private final ETModelUtil util;
    private final DatabaseMetaData md;
    private final List<String> path;
    private final List<ITableReference> references = new ArrayList<>();
    private final List<ETDatabaseElement> items = new ArrayList<>();

    /** Reads the metadata of the statement's FROM items; with insertTarget an INSERT's target table is one. */
    public SQLStatementAnalyzer(ISQLFragment statement, IETLookupEngine engine, ETDBContentProvider provider, boolean insertTarget)
            throws SQLException {
        IETDatasource ds = provider.getDatasource();
        server = new ServerIdentifier(ds.getServerType(), ds.getServerVersionNumber(), provider);
        this.engine = engine;
        util = ETModelUtil.getInstance(ds.getServerType(), ds.getServerVersionNumber());
        md = provider.getConnection().getMetaData();
        path = ETMetadata.searchPath(provider);
        if (insertTarget || statement.getType() != INSERTSTATEMENT) walk(statement, references, new ArrayList<>(), new ArrayList<>());
        for (ITableReference ref : references) {
            String alias = util.stripDelimiters(ref.getAlias());
            ETDatabaseElement item = new ETDatabaseElement(EnumObjectType.TABLE, ref.getTableName() == null ? alias
                    : util.stripDelimiters(ref.getTableName()), util.stripDelimiters(ref.getSchema()), util.stripDelimiters(ref.getCatalog()), alias);
            item.setNestedTable(ref.getNestedTable() != null);
            String[] found = ref.getTableName() == null ? null : ETMetadata.findTable(md,
                    ref.getSchema() == null ? null : util.fold(ref.getSchema().getValue()), util.fold(ref.getTableName().getValue()), path);
            if (found != null) item.setResolutions(ETMetadata.readTable(md, util, found, alias));
            items.add(item);
        }
    }

    /**
     * Adds what the fragment holds outside nested statements: the FROM items (leaf table references), the column
     * names, and the nested statements themselves (not entered).
     */
    public static void walk(ISQLFragment f, List<ITableReference> refs, List<IColumnName> columns, List<ISQLFragment> nested) {
        for (ISQLFragment c : f.getOwnedFragments()) {
            if (STATEMENTS.contains(c.getType())) {
                nested.add(c);
            } else if (c instanceof IColumnName cn) {
                columns.add(cn);
            } else {
                if (c instanceof ITableReference r && !r.hasJoinClause()) refs.add(r);
                walk(c, refs, columns, nested);
            }
        }
    }

    public EnumServerType getServerType() { return server.serverType(); }
    public ServerVersion getServerVersion() { return server.version(); }
    public ServerIdentifier getServerIdentifier() { return server; }
    public IETLookupEngine getLookupEngine() { return engine; }

    /** The table references of the FROM items, in the order of getReferencedTables. */
    public List<ITableReference> getTableReferences() { return references; }

    public List<ETDatabaseElement> getTablesUsingFromClause(ObjectIdentifier id, String catalog) {
        return new ArrayList<>(items);
    }

    public List<ETDatabaseElement> getReferencedTables(ObjectIdentifier id, String catalog) {
        return new ArrayList<>(items);
    }

    public List<ETDatabaseElement> getTablesUsingFromClause(ObjectIdentifier id, String catalog, String schema, TableInfoMatcher m) {
        return designated(id.getName(), id.getSchema(), id.getCatalog());
    }

    /** The FROM items whose exposed name (alias, else table name) is {@code name} (all for null), schema and catalog filtering where both spell one. */
    public List<ETDatabaseElement> designated(String name, String schema, String catalog) {
        List<ETDatabaseElement> result = new ArrayList<>();
        for (ETDatabaseElement e : items) {
            if ((name == null || name.equalsIgnoreCase(e.getAlias() != null ? e.getAlias() : e.getName()))
                    && same(schema, e.getSchema()) && same(catalog, e.getCatalog())) result.add(e);
        }
        return result;
    }

    private static boolean same(String a, String b) {
        return a == null || b == null || a.equalsIgnoreCase(b);
    }

    /** The columns named {@code column} of the db objects that the given FROM items resolve to. */
    private static List<ETDatabaseColumnElement> columns(List<ETDatabaseElement> items, String column) {
        List<ETDatabaseColumnElement> result = new ArrayList<>();
        for (ETDatabaseElement e : items) {
            for (ETDatabaseElement table : e.getResolutions()) {
                for (ETDatabaseColumnElement c : table.getColumns()) {
                    if (c.getName().equalsIgnoreCase(column)) result.add(c);
                }
            }
        }
        return result;
    }

    /** The FROM items that the column's qualifier designates (all when unqualified). */
    public List<ETDatabaseElement> designated(IColumnName c) {
        return designated(util.stripDelimiters(c.getTable()), util.stripDelimiters(c.getSchema()), util.stripDelimiters(c.getCatalog()));
    }

    public List<ETDatabaseColumnElement> getColumnsUsingFromClause(ObjectIdentifier t, String column, String catalog, ETStringMatcher m) {
        return columns(t == null ? items : designated(t.getName(), t.getSchema(), t.getCatalog()), column);
    }

    public List<ETDatabaseColumnElement> getColumnResolutions(IColumnName c, boolean b, String catalog, TableInfoMatcher m) {
        return columns(designated(c), util.stripDelimiters(c.getName()));
    }

    public ETDatabaseElement getColumnParent(IColumnName c, String catalog) {
        List<ETDatabaseColumnElement> found = getColumnResolutions(c, true, catalog, null);
        return found.size() == 1 ? found.get(0).getParent() : null;
    }

    public ETDatabaseElement getReferencedTable(ISQLFragment operand, String catalog) {
        List<IColumnName> columns = new ArrayList<>();
        if (operand instanceof IColumnName cn) columns.add(cn);
        else walk(operand, new ArrayList<>(), columns, new ArrayList<>());
        ETDatabaseElement result = null;
        for (IColumnName c : columns) {
            ETDatabaseElement parent = getColumnParent(c, catalog);
            if (parent == null || result != null && result != parent) return null;
            result = parent;
        }
        return result;
    }

    public ETDatabaseElement getReferencedTable(ISQLFragment operand, String catalog, TableInfoMatcher m) {
        return getReferencedTable(operand, catalog);
    }

    public List<ETDatabaseColumnElement> getColumnsFromReferencedTables(ObjectIdentifier id, String column, String catalog, ETStringMatcher m) {
        List<ETDatabaseColumnElement> result = new ArrayList<>();
        for (ETDatabaseColumnElement c : columns(items, column)) {
            if ((id.getName() == null || id.getName().equalsIgnoreCase(c.getParent().getName())) && same(id.getSchema(), c.getParent().getSchema())) {
                result.add(c);
            }
        }
        return result;
    }

    public List<ETDatabaseElement> getTables(ObjectIdentifier id, String catalog, boolean b) {
        List<ETDatabaseElement> result = new ArrayList<>();
        try {
            String[] found = ETMetadata.findTable(md, id.getSchema(), id.getName(), path);
            ETDatabaseElement table = found == null ? null : ETMetadata.readTable(md, util, found, null);
            if (table != null && table.getType() == id.getType()) result.add(table);
        } catch (SQLException e) {
            // nothing found
        }
        return result;
    }

    public List<ETDatabaseElement> getSynonyms(String name, String catalog, Collection<String> schemas) {
        return new ArrayList<>();
    }

    public List<ETDatabaseElement> getAliases(String name, String catalog, Collection<String> schemas) {
        return new ArrayList<>();
    }
}
