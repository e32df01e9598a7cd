/* Stand-in for the maker's Talon core library (com.lanronia.talon.core.sqlassist.objectengine). */
package com.lanronia.talon.core.sqlassist.objectengine;

import com.lanronia.objectindex.ObjectIdentifierRecord;
import com.lanronia.talon.core.sqlassist.analyzers.framework.ServerIdentifier;

import java.util.Collection;
import java.util.List;

public interface IETLookupEngine {
    /** The foreign keys declared on the table; never null. */
    List<ObjectIdentifierRecord> getForeignKeys(ServerIdentifier server, String catalog, Collection<String> schemas,
            String table, boolean all);

    /** The indexes of the table with their key columns; never null. */
    List<ObjectIdentifierRecord> getIndexesOnlyNamesForColumns(ServerIdentifier server, String catalog,
            Collection<String> schemas, String table);
}
