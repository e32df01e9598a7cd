/* Stand-in for the maker's SQL parser library (com.idera.sql.model.commands.ifaces). */
package com.idera.sql.model.commands.ifaces;

import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;

public interface ITableReference extends ISQLFragment {
    boolean hasTableName();

    ITokenDescriptor getTableName();

    boolean hasSchema();

    ITokenDescriptor getSchema();

    boolean hasCatalog();

    ITokenDescriptor getCatalog();

    ITokenDescriptor getAlias();

    boolean hasJoinClause();

    IJoinClause getJoinClause();

    Object getNestedTable();

    Object getDbLink();
}
