/* Stand-in for the maker's SQL parser library (com.idera.sql.model.ifaces). */
package com.idera.sql.model.ifaces;

public interface IStatementContainer {
    ISQLFragment getStatement();
}
