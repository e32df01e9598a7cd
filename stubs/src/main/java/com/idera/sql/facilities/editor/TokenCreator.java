/* Stand-in for the maker's SQL editing facilities library (com.idera.sql.facilities.editor). */
package com.idera.sql.facilities.editor;

import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.impl.SQLFragment;
import com.idera.sql.model.impl.Token;
import com.idera.sql.model.infrastructure.EnumSQLTypes;
import com.idera.sql.model.infrastructure.EnumTokenClass;
import com.idera.sql.parser.Lexer;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;

/** Creates detached tokens (position -1). */
public class TokenCreator {
    /** A token of that type with its canonical text. */
    public static ITokenDescriptor createToken(EnumSQLTypes tokenType, int type) {
        String text = Lexer.operatorText(type);
        if (text == null) {
            throw new IllegalArgumentException("Unknown token type " + type);
        }
        return new Token(type, EnumTokenClass.TOKEN, tokenType, text);
    }

    public static ITokenDescriptor createNumber(int n) {
        return new Token(75, EnumTokenClass.NUMBER, null, String.valueOf(n));
    }

    public static ITokenDescriptor createWS() {
        return new Token(28, EnumTokenClass.WS, null, " ");
    }

    public static void createKeywordandAddToParent(ISQLFragment parent, String kw, EnumSQLTypes tokenType) {
        ((SQLFragment) parent).add(keyword(kw, tokenType));
    }

    static Token keyword(String kw, EnumSQLTypes tokenType) {
        return new Token(Lexer.keywordType(kw), EnumTokenClass.KEYWORD, tokenType, kw);
    }

    static Token identifier(String name, EnumSQLTypes tokenType) {
        return new Token(11, EnumTokenClass.TOKEN, tokenType, name);
    }
}
