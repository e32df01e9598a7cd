/* Stand-in for the maker's SQL parser library (com.idera.sql.parsingframework.ifaces). */
package com.idera.sql.parsingframework.ifaces;

public interface IParserObject {
    enum EnumParserObject { TOKEN, FRAGMENT, FRAGMENT_WALKER }

    EnumParserObject getObjectType();
}
