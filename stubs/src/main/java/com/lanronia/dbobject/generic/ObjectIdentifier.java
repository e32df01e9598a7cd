/* Stand-in for the maker's database object library (com.lanronia.dbobject.generic). */
package com.lanronia.dbobject.generic;

public interface ObjectIdentifier {
    EnumObjectType getType();

    String getName();

    String getSchema();

    String getCatalog();

    /** The containing object (a key's table); null for a table. */
    ObjectIdentifier getParent();

    void setName(String name);

    void setSchema(String schema);

    void setCatalog(String catalog);
}
