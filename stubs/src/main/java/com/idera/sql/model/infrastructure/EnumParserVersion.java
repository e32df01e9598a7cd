/* Stand-in for the maker's SQL parser library (com.idera.sql.model.infrastructure). */
package com.idera.sql.model.infrastructure;

public enum EnumParserVersion {
    ORACLE, DB2, SQLSERVER, SYBASE, POSTGRESQL, GENERIC;

    public boolean isOracle() {
        return this == ORACLE;
    }

    public boolean isDB2() {
        return this == DB2;
    }

    public boolean isSqlServer() {
        return this == SQLSERVER;
    }

    public boolean isSybase() {
        return this == SYBASE;
    }

    public boolean isPostgreSQL() {
        return this == POSTGRESQL;
    }
}
