/*
 * Holds the literal text of SQL operators, punctuation, keywords, built-in function names and data
 * type names as string constants, so that code building or inspecting tokens shares one spelling
 * of each. The class has only static final fields and no methods. Every keyword and name is upper
 * case, so a case-sensitive equals against these constants matches only upper-case source text.
 */
package com.lanronia.sqleditor.core.transformations;

/**
 * This class contains common values of different token strings
 * 
 */
public final class CommonTokenValues
{
    /**
     * These are comparison operators, each holding the whole operator text; LE and GE are
     * two-character strings, not a combination of LESS or GREATER with EQUAL.
     */
    public static final String EQUAL = "="; //$NON-NLS-1$
    
    public static final String LESS = "<"; //$NON-NLS-1$
    
    public static final String LE = "<="; //$NON-NLS-1$
    
    public static final String GREATER = ">"; //$NON-NLS-1$
    
    public static final String GE = ">="; //$NON-NLS-1$
    
    public static final String LIKE = "LIKE"; //$NON-NLS-1$
    
    /**
     * These are arithmetic operators. MUL holds the same text as STAR, so the token text alone
     * does not say whether multiplication or an asterisk is meant.
     */
    public static final String PLUS = "+"; //$NON-NLS-1$
    
    public static final String DIV = "/"; //$NON-NLS-1$
    
    public static final String MUL = "*"; //$NON-NLS-1$
    
    public static final String MINUS = "-"; //$NON-NLS-1$
    
    /**
     * These logical and predicate keywords are one word each; a phrase such as IS NOT NULL spans
     * the three constants IS, NOT and NULL.
     */
    public static final String AND = "AND"; //$NON-NLS-1$
    
    public static final String OR = "OR"; //$NON-NLS-1$
    
    public static final String NOT = "NOT"; //$NON-NLS-1$
    
    public static final String IN = "IN"; //$NON-NLS-1$
    
    public static final String IS = "IS"; //$NON-NLS-1$
    
    public static final String EXISTS = "EXISTS"; //$NON-NLS-1$
    
    public static final String NULL = "NULL"; //$NON-NLS-1$
    
    public static final String DISTINCT = "DISTINCT"; //$NON-NLS-1$
    
    public static final String BETWEEN = "BETWEEN"; //$NON-NLS-1$
    
    /**
     * SINGLE_QUOTE delimits string literals, and UNDER_LINE is the single-character wildcard in a
     * LIKE pattern.
     */
    public static final String SINGLE_QUOTE = "'"; //$NON-NLS-1$
    
    public static final String UNDER_LINE = "_"; //$NON-NLS-1$
    
    public static final String LPARENT = "("; //$NON-NLS-1$
    
    public static final String RPARENT = ")"; //$NON-NLS-1$
    
    /**
     * WS is exactly one space character; a tab or line break is not equal to it.
     */
    public static final String WS = " "; //$NON-NLS-1$
    
    public static final String DOT = "."; //$NON-NLS-1$
    
    public static final String COMMA = ","; //$NON-NLS-1$
    
    public static final String REPLICATE = "REPLICATE"; //$NON-NLS-1$
    
    public static final String LEN = "LEN"; //$NON-NLS-1$
    
    public static final String STAR = "*"; //$NON-NLS-1$
    
    public static final String SEMICOLON = ";"; //$NON-NLS-1$

    // Functions

    public static final String SIGN = "SIGN"; //$NON-NLS-1$
    
    /**
     * Several function names here spell the same operation in different ways: ABS and ABSVAL,
     * SUBSTR and SUBSTRING, LENGTH and LEN, TRUNC and TRUNCATE, TO_CHAR and VARCHAR_FORMAT, and
     * NVL, COALESCE and ISNULL.
     */
    public static final String RPAD = "RPAD"; //$NON-NLS-1$

    public static final String DECODE = "DECODE"; //$NON-NLS-1$
    
    public static final String ABS = "ABS"; //$NON-NLS-1$

    public static final String ABSVAL = "ABSVAL"; //$NON-NLS-1$
    
    public static final String SUBSTR = "SUBSTR"; //$NON-NLS-1$
    
    public static final String SUBSTRING = "SUBSTRING"; //$NON-NLS-1$
    
    public static final String LENGTH = "LENGTH"; //$NON-NLS-1$
    
    public static final String ROUND = "ROUND"; //$NON-NLS-1$
    
    public static final String TRUNC = "TRUNC"; //$NON-NLS-1$
    
    public static final String TRUNCATE = "TRUNCATE"; //$NON-NLS-1$
    
    public static final String TO_CHAR = "TO_CHAR"; //$NON-NLS-1$
    
    public static final String VARCHAR_FORMAT = "VARCHAR_FORMAT"; //$NON-NLS-1$
    
    public static final String TO_DATE = "TO_DATE"; //$NON-NLS-1$
    
    public static final String ADD_MONTHS = "ADD_MONTHS"; //$NON-NLS-1$
    
    public static final String NVL = "NVL"; //$NON-NLS-1$
    
    public static final String COALESCE = "COALESCE"; //$NON-NLS-1$
    
    public static final String ISNULL = "ISNULL"; //$NON-NLS-1$
    
    public static final String CONVERT = "CONVERT"; //$NON-NLS-1$

    // Data Types

    public static final String INTEGER = "INTEGER"; //$NON-NLS-1$

    /**
     * INT and DEC are short forms of INTEGER and DECIMAL. PRECISION and UNSIGNED are words that
     * follow a type name rather than types of their own.
     */
    public static final String INT = "INT"; //$NON-NLS-1$

    public static final String SMALLINT = "SMALLINT"; //$NON-NLS-1$

    public static final String TINYINT = "TINYINT"; //$NON-NLS-1$

    public static final String BIGINT = "BIGINT"; //$NON-NLS-1$

    public static final String NUMERIC = "NUMERIC"; //$NON-NLS-1$

    public static final String DECIMAL = "DECIMAL"; //$NON-NLS-1$

    public static final String DEC = "DEC"; //$NON-NLS-1$

    public static final String FLOAT = "FLOAT"; //$NON-NLS-1$

    public static final String DOUBLE = "DOUBLE"; //$NON-NLS-1$

    public static final String PRECISION = "PRECISION"; //$NON-NLS-1$

    public static final String UNSIGNED = "UNSIGNED"; //$NON-NLS-1$

    public static final String REAL = "REAL"; //$NON-NLS-1$

    public static final String VARCHAR = "VARCHAR"; //$NON-NLS-1$

    public static final String CHAR = "CHAR"; //$NON-NLS-1$

    public static final String UNICHAR = "UNICHAR"; //$NON-NLS-1$
    
    public static final String UNIVARCHAR = "UNIVARCHAR"; //$NON-NLS-1$
    
    /**
     * NCHAR, NVARCHAR and NTEXT, like UNICHAR, UNIVARCHAR and UNITEXT, are the national or Unicode
     * variants of CHAR, VARCHAR and TEXT.
     */
    public static final String NCHAR = "NCHAR"; //$NON-NLS-1$

    public static final String NVARCHAR = "NVARCHAR"; //$NON-NLS-1$

    public static final String TEXT = "TEXT"; //$NON-NLS-1$

    public static final String UNITEXT = "UNITEXT"; //$NON-NLS-1$
    
    public static final String NTEXT = "NTEXT"; //$NON-NLS-1$
}
