/* Stand-in for the maker's connection library (com.lanronia.dbconnection). */
package com.lanronia.dbconnection;

public enum EnumServerType {
    JDBC, SQLSERVER, SYBASE, ORACLE, DB2, POSTGRESQL
}
