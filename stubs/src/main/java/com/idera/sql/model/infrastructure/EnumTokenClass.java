/* Stand-in for the maker's SQL parser library (com.idera.sql.model.infrastructure). */
package com.idera.sql.model.infrastructure;

public enum EnumTokenClass {
    TOKEN, KEYWORD, NUMBER, WS, SINGLE_LINE_COMMENT, MULTI_LINE_COMMENT, EOF
}
