/* Stand-in for the maker's datasource library (com.lanronia.common.datasource.core.support). */
package com.lanronia.common.datasource.core.support;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/** A datasource as an SQL folder's settings name it; the server behind the JDBC URL is PostgreSQL. */
public record ETDatasource(String id, EnumServerType serverType, ServerVersion version, String url, String user,
        String password, String catalog) implements IETDatasource {

    public EnumServerType getServerType() { return serverType; }

    public ServerVersion getServerVersionNumber() { return version; }

    public Connection connect() throws SQLException {
        Properties props = new Properties();
        if (user != null) props.setProperty("user", user);
        if (password != null) props.setProperty("password", password);
        Connection c = new org.postgresql.Driver().connect(url, props);
        if (c == null) throw new SQLException("Not a PostgreSQL JDBC URL: " + url);
        return c;
    }
}
