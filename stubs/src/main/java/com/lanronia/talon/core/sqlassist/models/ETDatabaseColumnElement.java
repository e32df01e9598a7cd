/* Stand-in for the maker's Talon core library (com.lanronia.talon.core.sqlassist.models). */
package com.lanronia.talon.core.sqlassist.models;

/** A column of a table or view, owned by the db object of a FROM item. */
public record ETDatabaseColumnElement(String name, String datatypeName, Integer size, boolean nullable,
        ETDatabaseElement parent) {
    public String getName() { return name; }
    public String getAlias() { return null; }
    public String getDatatypeName() { return datatypeName; }
    public Integer getSize() { return size; }
    public boolean isNullable() { return nullable; }
    public ETDatabaseElement getParent() { return parent; }
}
