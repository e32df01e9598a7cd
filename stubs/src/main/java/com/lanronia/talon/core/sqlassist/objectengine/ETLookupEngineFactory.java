/* Stand-in for the maker's Talon core library (com.lanronia.talon.core.sqlassist.objectengine). */
package com.lanronia.talon.core.sqlassist.objectengine;

import com.lanronia.objectindex.ObjectIdentifierRecord;
import com.lanronia.talon.core.contentproviders.ETDBContentProvider;
import com.lanronia.talon.core.sqlassist.analyzers.framework.ServerIdentifier;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public final class ETLookupEngineFactory {
    /** Reads keys and indexes from the database the server identifier reaches; empty lists when it cannot. */
    private static final IETLookupEngine ENGINE = new IETLookupEngine() {
        public List<ObjectIdentifierRecord> getForeignKeys(ServerIdentifier server, String catalog, Collection<String> schemas,
                String table, boolean all) {
            return read(server, schemas, table, true);
        }

        public List<ObjectIdentifierRecord> getIndexesOnlyNamesForColumns(ServerIdentifier server, String catalog,
                Collection<String> schemas, String table) {
            return read(server, schemas, table, false);
        }
    };

    private ETLookupEngineFactory() {}

    public static IETLookupEngine getEngine() {
        return ENGINE;
    }

    private static List<ObjectIdentifierRecord> read(ServerIdentifier server, Collection<String> schemas, String table, boolean keys) {
        try {
            ETDBContentProvider provider = (ETDBContentProvider) server.provider();
            DatabaseMetaData md = provider.getConnection().getMetaData();
            ETModelUtil util = ETModelUtil.getInstance(server.serverType(), server.version());
            String schema = schemas == null ? null : schemas.stream().filter(Objects::nonNull).findFirst().orElse(null);
            String[] found = ETMetadata.findTable(md, schema, table, ETMetadata.searchPath(provider));
            return found == null ? new ArrayList<>() : keys ? ETMetadata.getForeignKeys(md, util, found) : ETMetadata.getIndexes(md, util, found);
        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }
}
