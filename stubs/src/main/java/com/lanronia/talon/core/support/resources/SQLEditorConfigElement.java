/* Stand-in for the maker's Talon core library (com.lanronia.talon.core.support.resources). */
package com.lanronia.talon.core.support.resources;

import com.lanronia.common.datasource.core.support.ETDatasource;

/** The configuration of an SQL file that has a datasource. */
public class SQLEditorConfigElement {
    private final ETDatasource datasource;

    public SQLEditorConfigElement(ETDatasource datasource) {
        this.datasource = datasource;
    }

    public String getDatasourceID() {
        return datasource.id();
    }

    public ETDatasource getDatasource() {
        return datasource;
    }
}
