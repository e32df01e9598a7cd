/* Stand-in for the maker's object index library (com.lanronia.objectindex). */
package com.lanronia.objectindex;

import com.lanronia.dbobject.generic.ObjectIdentifier;

import java.util.ArrayList;
import java.util.Collection;

/** A key or index: its identifier, its columns in key order and the objects it uses (a foreign key's referenced key). */
public class ObjectIdentifierRecord {
    private final ObjectIdentifier id;
    private final Collection<ColumnRecord> columns = new ArrayList<>();
    private final Collection<ObjectIdentifierRecord> uses = new ArrayList<>();

    public ObjectIdentifierRecord(ObjectIdentifier id) {
        this.id = id;
    }

    public ObjectIdentifier getObjectIdentifier() { return id; }
    public Collection<ObjectIdentifierRecord> getUses() { return uses; }
    public Collection<ColumnRecord> getColumns() { return columns; }
}
