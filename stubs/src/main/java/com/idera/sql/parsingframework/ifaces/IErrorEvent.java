/* Stand-in for the maker's SQL parser library (com.idera.sql.parsingframework.ifaces). */
package com.idera.sql.parsingframework.ifaces;

public interface IErrorEvent {
    int getStartStreamPos();

    int getLength();

    String getMessage();
}
