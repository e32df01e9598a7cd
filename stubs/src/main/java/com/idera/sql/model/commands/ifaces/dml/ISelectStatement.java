/* Stand-in for the maker's SQL parser library (com.idera.sql.model.commands.ifaces.dml). */
package com.idera.sql.model.commands.ifaces.dml;

public interface ISelectStatement extends IDMLStatement {
    ISelectPreamble getPreamble();

    ISelectClause getSelectClause();

    IFromClause getFromClause();

    IWhereClause getWhereClause();

    IGroupByClause getGroupByClause();

    IHavingClause getHavingClause();
}
