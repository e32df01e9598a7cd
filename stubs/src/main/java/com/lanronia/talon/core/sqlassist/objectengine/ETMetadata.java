/* Stand-in for the maker's Talon core library (com.lanronia.talon.core.sqlassist.objectengine). */
package com.lanronia.talon.core.sqlassist.objectengine;

import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.framework.ObjectIdentifierImpl;
import com.lanronia.objectindex.ColumnRecord;
import com.lanronia.objectindex.ObjectIdentifierRecord;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseColumnElement;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Reads tables, columns, keys and indexes through JDBC DatabaseMetaData; names come back as the server type presents them. */
public final class ETMetadata {
    private static final String[] TABLE_TYPES = {"TABLE", "VIEW", "MATERIALIZED VIEW", "PARTITIONED TABLE", "FOREIGN TABLE",
        "SYSTEM TABLE", "SYSTEM VIEW"};

    private ETMetadata() {}

    /** The existing schemas of the provider's search path, then pg_catalog. */
    public static List<String> searchPath(IETDBContentProvider provider) {
        List<String> path = new ArrayList<>(List.of(Objects.requireNonNullElse(provider.getSchemaPath(null), new String[0])));
        path.add("pg_catalog");
        return path;
    }

    /**
     * The stored schema, name and type of the table or view {@code name} in {@code schema}, or without a schema in
     * the first schema of {@code path} that has it; an exact name wins over a case-insensitive match. Null if none.
     */
    public static String[] findTable(DatabaseMetaData md, String schema, String name, List<String> path) throws SQLException {
        String[] best = null;
        int bestRank = Integer.MAX_VALUE;
        try (ResultSet rs = md.getTables(null, null, "_".repeat(name.length()), TABLE_TYPES)) {
            while (rs.next()) {
                String s = rs.getString("TABLE_SCHEM"), t = rs.getString("TABLE_NAME");
                int rank = schema != null ? (s.equals(schema) ? 0 : 1) : path.indexOf(s);
                if (t.equalsIgnoreCase(name) && (schema == null ? rank >= 0 : s.equalsIgnoreCase(schema))
                        && (rank += t.equals(name) ? 0 : 1000) < bestRank) {
                    bestRank = rank;
                    best = new String[] {s, t, rs.getString("TABLE_TYPE")};
                }
            }
        }
        return best;
    }

    /** The db object of a table found by findTable, with the given alias and its columns. */
    public static ETDatabaseElement readTable(DatabaseMetaData md, ETModelUtil util, String[] found, String alias) throws SQLException {
        ETDatabaseElement table = new ETDatabaseElement(found[2].contains("VIEW") ? EnumObjectType.VIEW : EnumObjectType.TABLE,
                util.present(found[1]), util.present(found[0]), null, alias);
        try (ResultSet rs = md.getColumns(null, found[0], found[1], null)) {
            while (rs.next()) {
                if (!rs.getString("TABLE_SCHEM").equals(found[0]) || !rs.getString("TABLE_NAME").equals(found[1])) continue;
                String type = util.datatypeName(rs.getString("TYPE_NAME"), rs.getInt("DATA_TYPE"));
                Integer size = rs.getInt("COLUMN_SIZE");
                table.getColumns().add(new ETDatabaseColumnElement(util.present(rs.getString("COLUMN_NAME")), type,
                        rs.wasNull() ? null : size, rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls, table));
            }
        }
        return table;
    }

    /** One record per foreign key declared on the table, using one record: the referenced key, its table and columns. */
    public static List<ObjectIdentifierRecord> getForeignKeys(DatabaseMetaData md, ETModelUtil util, String[] found) throws SQLException {
        Map<String, ObjectIdentifierRecord> keys = new LinkedHashMap<>();
        try (ResultSet rs = md.getImportedKeys(null, found[0], found[1])) {
            while (rs.next()) {
                ObjectIdentifierRecord fk = keys.get(rs.getString("FK_NAME"));
                if (fk == null) {
                    keys.put(rs.getString("FK_NAME"), fk = record(EnumObjectType.FOREIGN_KEY, rs.getString("FK_NAME"), null));
                    fk.getUses().add(record(EnumObjectType.PRIMARY_KEY, rs.getString("PK_NAME"), new ObjectIdentifierImpl(
                            EnumObjectType.TABLE, util.present(rs.getString("PKTABLE_NAME")), util.present(rs.getString("PKTABLE_SCHEM")), null)));
                }
                fk.getColumns().add(new ColumnRecord(util.present(rs.getString("FKCOLUMN_NAME"))));
                fk.getUses().iterator().next().getColumns().add(new ColumnRecord(util.present(rs.getString("PKCOLUMN_NAME"))));
            }
        }
        return new ArrayList<>(keys.values());
    }

    /** One record per index of the table, with its key columns in position order. */
    public static List<ObjectIdentifierRecord> getIndexes(DatabaseMetaData md, ETModelUtil util, String[] found) throws SQLException {
        Map<String, ObjectIdentifierRecord> indexes = new LinkedHashMap<>();
        try (ResultSet rs = md.getIndexInfo(null, found[0], found[1], false, true)) {
            while (rs.next()) {
                String name = rs.getString("INDEX_NAME");
                if (name == null || rs.getShort("TYPE") == DatabaseMetaData.tableIndexStatistic) continue;
                if (!indexes.containsKey(name)) indexes.put(name, record(EnumObjectType.INDEX, name, null));
                indexes.get(name).getColumns().add(new ColumnRecord(util.present(rs.getString("COLUMN_NAME"))));
            }
        }
        return new ArrayList<>(indexes.values());
    }

    private static ObjectIdentifierRecord record(EnumObjectType type, String name, ObjectIdentifierImpl parent) {
        return new ObjectIdentifierRecord(new ObjectIdentifierImpl(type, name, null, parent));
    }
}
