/* Stand-in for the maker's Talon core library (com.lanronia.talon.core.sqlassist.models). */
package com.lanronia.talon.core.sqlassist.models;

import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A FROM item of a statement (resolved to its db object, or a derived table) or a db object: a table or view
 * found in the database, with the alias of the FROM item it was resolved for and its columns.
 */
public class ETDatabaseElement {
    private final EnumObjectType type;
    private final String name, schema, catalog;
    private String alias;
    private boolean nested;
    private ETDatabaseElement[] resolutions = new ETDatabaseElement[0];
    private final List<ETDatabaseColumnElement> columns = new ArrayList<>();

    public ETDatabaseElement(ObjectIdentifier id) {
        this(id == null ? null : id.getType(), id == null ? null : id.getName(), id == null ? null : id.getSchema(),
                id == null ? null : id.getCatalog(), null);
    }

    public ETDatabaseElement(EnumObjectType type, String name, String schema, String catalog, String alias) {
        this.type = type;
        this.name = name;
        this.schema = schema;
        this.catalog = catalog;
        this.alias = alias;
    }

    public String getName() { return name; }
    public String getSchema() { return schema; }
    public String getCatalog() { return catalog; }
    public EnumObjectType getType() { return type; }
    public ETDatabaseElement getParent() { return null; }
    public String getAlias() { return alias; }
    public void setAlias(String alias) { this.alias = alias; }
    public boolean isNestedTable() { return nested; }
    public void setNestedTable(boolean nested) { this.nested = nested; }
    public boolean isEmpty() { return name == null; }
    public ETDatabaseElement[] getResolutions() { return resolutions; }
    public void setResolutions(ETDatabaseElement... resolutions) { this.resolutions = resolutions; }
    public boolean isResolved() { return resolutions.length > 0; }
    public List<ETDatabaseColumnElement> getColumns() { return columns; }

    public boolean isSame(ObjectIdentifier id) {
        return Objects.equals(name, id.getName()) && (schema == null || id.getSchema() == null || schema.equals(id.getSchema()))
                && (catalog == null || id.getCatalog() == null || catalog.equals(id.getCatalog()));
    }

    public ObjectIdentifier buildObjectIdentifier() {
        return GenericFactory.eINSTANCE.createObjectIdentifier(type, name, schema, catalog);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ETDatabaseElement e && type == e.type && Objects.equals(name, e.name)
                && Objects.equals(schema, e.schema) && Objects.equals(catalog, e.catalog) && Objects.equals(alias, e.alias);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, name, schema);
    }
}
