/* Stand-in for the maker's SQL parser library (com.idera.sql.utils). */
package com.idera.sql.utils;

import com.idera.sql.model.impl.Token;
import com.idera.sql.model.infrastructure.EnumTokenClass;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;

import java.util.Set;

public final class TokenUtils {
    private static final Set<Integer> OPERATORS = Set.of(48, 50, 52, 54, 55, 67, 104);

    private TokenUtils() {
    }

    public static boolean isWS(ITokenDescriptor token) {
        return token != null && token.getTokenClass() == EnumTokenClass.WS;
    }

    public static boolean isEOF(ITokenDescriptor token) {
        return token != null && token.getTokenClass() == EnumTokenClass.EOF;
    }

    public static boolean isComment(ITokenDescriptor token) {
        return token != null && (token.getTokenClass() == EnumTokenClass.SINGLE_LINE_COMMENT
                || token.getTokenClass() == EnumTokenClass.MULTI_LINE_COMMENT);
    }

    public static boolean isNumber(ITokenDescriptor token) {
        return token != null && token.getTokenClass() == EnumTokenClass.NUMBER;
    }

    public static boolean isOperator(ITokenDescriptor token) {
        return token != null && (OPERATORS.contains(token.getType()) || Token.isComparison(token.getType()));
    }
}
