/* Stand-in for the maker's database object library (com.lanronia.dbobject.generic.framework). */
package com.lanronia.dbobject.generic.framework;

import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.ObjectIdentifier;

import java.util.Objects;

public class ObjectIdentifierImpl implements ObjectIdentifier {
    private final EnumObjectType type;
    private String name, schema, catalog;
    private ObjectIdentifier parent;

    public ObjectIdentifierImpl(EnumObjectType type) {
        this.type = type;
    }

    public ObjectIdentifierImpl(EnumObjectType type, String name, String schema, ObjectIdentifier parent) {
        this(type);
        this.name = name;
        this.schema = schema;
        this.parent = parent;
    }

    public EnumObjectType getType() { return type; }
    public String getName() { return name; }
    public String getSchema() { return schema; }
    public String getCatalog() { return catalog; }
    public ObjectIdentifier getParent() { return parent; }
    public void setName(String name) { this.name = name; }
    public void setSchema(String schema) { this.schema = schema; }
    public void setCatalog(String catalog) { this.catalog = catalog; }

    @Override
    public boolean equals(Object o) {
        return o instanceof ObjectIdentifier i && type == i.getType() && Objects.equals(name, i.getName())
                && Objects.equals(schema, i.getSchema()) && Objects.equals(catalog, i.getCatalog())
                && Objects.equals(parent, i.getParent());
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, name, schema);
    }

    @Override
    public String toString() {
        return type + " " + (schema == null ? "" : schema + ".") + name;
    }
}
