/* Stand-in for the maker's SQL parser library (com.idera.sql.model.infrastructure). */
package com.idera.sql.model.infrastructure;

public enum EnumSQLTypes {
    COLUMN, TABLE, SCHEMA, CATALOG, ALIAS, STAR, ROUTINE, EXPRESSION_OPERATOR, CONDITION_OPERATOR, OUTER_JOIN_OPERATOR
}
