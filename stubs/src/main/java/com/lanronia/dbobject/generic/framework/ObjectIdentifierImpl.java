/* Stand-in for the maker's database object library (com.lanronia.dbobject.generic.framework). */
package com.lanronia.dbobject.generic.framework;

import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.ObjectIdentifier;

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
}
