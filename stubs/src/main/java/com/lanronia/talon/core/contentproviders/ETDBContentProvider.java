/* Stand-in for the maker's Talon core library (com.lanronia.talon.core.contentproviders). */
package com.lanronia.talon.core.contentproviders;

import com.lanronia.common.datasource.core.support.ETDatasource;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/** The content provider of one datasource: one JDBC connection, opened on demand. */
public class ETDBContentProvider implements IETDBContentProvider {
    private final ETDatasource datasource;
    private Connection connection;

    public ETDBContentProvider(ETDatasource datasource) {
        this.datasource = datasource;
    }

    public String getUniqueIdentifier() { return datasource.id(); }

    public ETDatasource getDatasource() { return datasource; }

    public synchronized Connection getConnection() throws SQLException {
        if (connection == null || connection.isClosed()) {
            connection = datasource.connect();
        }
        return connection;
    }

    public boolean isConnected() {
        try {
            getConnection();
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    public String[] getSchemaPath(String catalog) {
        try (Statement st = getConnection().createStatement();
                ResultSet rs = st.executeQuery("SELECT current_schemas(false)")) {
            rs.next();
            return (String[]) rs.getArray(1).getArray();
        } catch (SQLException e) {
            return null;
        }
    }

    public synchronized void close() {
        try {
            if (connection != null) connection.close();
        } catch (SQLException e) {
            // already gone
        }
    }
}
