/* Stand-in for the maker's SQL parser library (com.idera.sql.model.impl). */
package com.idera.sql.model.impl;

import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumSQLTypes;
import com.idera.sql.model.infrastructure.EnumTokenClass;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;

import java.util.Set;

/** A token: numeric type, class, role (tokenType), text and stream position (-1 when created). */
public class Token implements ITokenDescriptor {
    private static final Set<Integer> COMPARISON = Set.of(51, 58, 59, 60, 61, 62, 69, 70, 72, 93, 94, 101, 102);

    private int type;
    private EnumTokenClass tokenClass;
    private EnumSQLTypes tokenType;
    private String value;
    private final int pos;
    private ISQLFragment parent;

    public Token(int type, EnumTokenClass tokenClass, EnumSQLTypes tokenType, String value, int pos) {
        this.type = type;
        this.tokenClass = tokenClass;
        this.tokenType = tokenType;
        this.value = value;
        this.pos = pos;
    }

    /** A created token (position -1). */
    public Token(int type, EnumTokenClass tokenClass, EnumSQLTypes tokenType, String value) {
        this(type, tokenClass, tokenType, value, -1);
    }

    @Override
    public EnumParserObject getObjectType() {
        return EnumParserObject.TOKEN;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public EnumSQLTypes getTokenType() {
        return tokenType;
    }

    public void setTokenType(EnumSQLTypes tokenType) {
        this.tokenType = tokenType;
    }

    @Override
    public EnumTokenClass getTokenClass() {
        return tokenClass;
    }

    /** Turns the token into a keyword (class KEYWORD, the keyword's type number). */
    public void setKeyword(int keywordType) {
        type = keywordType;
        tokenClass = EnumTokenClass.KEYWORD;
    }

    /** Turns the token back into an identifier (type 11, class TOKEN), as the lexer made it. */
    public void setIdentifier() {
        type = 11;
        tokenClass = EnumTokenClass.TOKEN;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public ISQLFragment getParentFragment() {
        return parent;
    }

    @Override
    public void setParentFragment(ISQLFragment parent) {
        this.parent = parent;
    }

    @Override
    public int getStreamPosition() {
        return pos;
    }

    @Override
    public int getLength() {
        return value.length();
    }

    /** The comparison operator types {51, 58, 59, 60, 61, 62, 69, 70, 72, 93, 94, 101, 102}. */
    public static boolean isComparison(int type) {
        return COMPARISON.contains(type);
    }

    /** Whitespace or comment. */
    public boolean isTrivia() {
        return tokenClass == EnumTokenClass.WS || tokenClass == EnumTokenClass.SINGLE_LINE_COMMENT
                || tokenClass == EnumTokenClass.MULTI_LINE_COMMENT;
    }

    @Override
    public String toString() {
        return value;
    }
}
