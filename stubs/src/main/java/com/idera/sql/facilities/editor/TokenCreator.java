/* Stand-in for the maker's SQL editing facilities library (com.idera.sql.facilities.editor). */
package com.idera.sql.facilities.editor;

import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumSQLTypes;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;

public class TokenCreator {
    public static ITokenDescriptor createToken(EnumSQLTypes tokenType, int type) { throw new UnsupportedOperationException(); }
    public static ITokenDescriptor createNumber(int n) { throw new UnsupportedOperationException(); }
    public static ITokenDescriptor createWS() { throw new UnsupportedOperationException(); }
    public static void createKeywordandAddToParent(ISQLFragment parent, String kw, EnumSQLTypes tokenType) { throw new UnsupportedOperationException(); }
}
