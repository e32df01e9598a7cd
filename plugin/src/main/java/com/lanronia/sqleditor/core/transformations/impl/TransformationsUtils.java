/*
 * Static helpers for the transformations. One builds a case-aware column comparator for a given
 * server type and version. The others look up parser token type ids to tell whether an operator is
 * a comparison or an equal/not-equal one, and to give the comparison with its sides swapped. The
 * token checks accept a null operator and return false for it.
 */
package com.lanronia.sqleditor.core.transformations.impl;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;
import com.idera.sql.model.commands.ifaces.dml.IColumnName;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;

import java.util.Comparator;

public final class TransformationsUtils {

    private TransformationsUtils() {
        // no instance
    }

    /**
     * Compares names, then tables, then schemas, going on only while the earlier parts are equal.
     * A part missing on either side ends the comparison with the result so far, and columns where
     * either lacks a name compare as 0. Example: t.a against a compares equal, since the names
     * match after upper-casing and the second column has no table.
     */
    public static Comparator<IColumnName> getColumnsComparator(final EnumServerType type, final ServerVersion version) {

        return new Comparator<IColumnName>() {
            @Override
            public int compare(IColumnName left, IColumnName right) {
                int result = 0;
                if ((left.hasName()) && (right.hasName())) {
                    result = compareName(left.getName(), right.getName());
                    if (result == 0) {
                        if ((left.hasTable()) && (right.hasTable())) {
                            result = compareName(left.getTable(), right.getTable());
                            if (result == 0) {
                                if ((left.hasSchema()) && (right.hasSchema())) {
                                    result = compareName(left.getSchema(), right.getSchema());
                                }
                            }
                        }
                    }
                }
                return result;
            }

            private int compareName(ITokenDescriptor left, ITokenDescriptor right) {
                String leftValue = processToken(left);
                String rightValue = processToken(right);
                return leftValue.compareTo(rightValue);
            }

            // Identifiers the model utility reports as delimited lose their delimiters and keep
            // their case; all others are upper-cased, so a and A match. The utility instance is
            // fetched for the captured server type and version on each call.
            private String processToken(ITokenDescriptor token) {
                String result = null;
                ETModelUtil modelUtil = ETModelUtil.getInstance(type, version);
                if (modelUtil.hasDelimiters(token, token.getValue())) {
                    result = modelUtil.stripDelimiters(token, token.getValue());
                } else {
                    result = token.getValue().toUpperCase();
                }
                return result;
            }
        };
    }

    /**
     * Any type outside the listed ids yields false.
     */
    public static boolean isComparisonOperator(ITokenDescriptor operator) {
        if (operator == null) {
            return false;
        }
        // parser token type ids of the comparison operators
        switch (operator.getType()) {
            case 51:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
            case 69:
            case 70:
            case 72:
            case 93:
            case 94:
            case 101:
            case 102:
                return true;
        }
        return false;
    }

    /** The comparison with its sides swapped (a < b is b > a); any other type is returned unchanged. */
    public static int getMirroredOperator(int type) {
        // The three ids that isEqualNotEqualOperator accepts have no case here and come back
        // unchanged.
        switch (type) {
            case 59: return 60;
            case 60: return 59;
            case 61: return 62;
            case 62: return 61;
            case 69: return 70;
            case 70: return 69;
            case 93: return 94;
            case 94: return 93;
            case 101: return 102;
            case 102: return 101;
        }
        return type;
    }

    public static boolean isEqualNotEqualOperator(ITokenDescriptor operator) {
        if (operator == null) {
            return false;
        }
        // parser token type ids of the equal and not equal operators
        switch (operator.getType()) {
            case 51:
            case 58:
            case 72:
                return true;
        }
        return false;
    }
}
