/* Stand-in for the maker's SQL parser library (com.idera.sql.parser). */
package com.idera.sql.parser;

import com.idera.sql.parsingframework.ifaces.IErrorEvent;

/** A syntax or tokenizer error: stream position, length and message. */
public record ErrorEvent(int getStartStreamPos, int getLength, String getMessage) implements IErrorEvent {
}
