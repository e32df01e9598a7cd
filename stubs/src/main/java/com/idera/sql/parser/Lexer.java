/* Stand-in for the maker's SQL parser library (com.idera.sql.parser). */
package com.idera.sql.parser;

import com.idera.sql.model.impl.Token;
import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.idera.sql.model.infrastructure.EnumSQLTypes;
import com.idera.sql.model.infrastructure.EnumTokenClass;
import com.idera.sql.parsingframework.ifaces.IErrorEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Splits SQL text into tokens with the types, classes and positions of the model. */
public final class Lexer {
    private static final String RESERVED = "SELECT FROM WHERE GROUP BY HAVING ORDER UNION INTERSECT EXCEPT MINUS AND OR "
            + "NOT IS NULL LIKE ILIKE IN BETWEEN EXISTS AS ON JOIN INNER LEFT RIGHT FULL OUTER CROSS NATURAL USING CASE "
            + "WHEN THEN ELSE END DISTINCT ALL INSERT INTO VALUES UPDATE SET DELETE USE ESCAPE ASC DESC LIMIT OFFSET "
            + "FETCH FOR WITH UNIQUE ANY SOME CONNECT START";
    private static final String BUILTINS = "ABS ABSVAL SUBSTR SUBSTRING LENGTH LEN ROUND TRUNC TRUNCATE CONVERT CAST "
            + "TO_CHAR VARCHAR_FORMAT NVL ISNULL COALESCE COUNT SUM AVG MIN MAX TO_DATE ADD_MONTHS SIGN RPAD LPAD DECODE "
            + "REPLICATE UPPER LOWER TRIM LTRIM RTRIM REPLACE NULLIF FLOOR CEIL CEILING MOD POWER SQRT CONCAT GETDATE NOW "
            + "EXTRACT TO_NUMBER TO_TIMESTAMP INSTR CHARINDEX POSITION DATEADD DATEDIFF DATEPART STR IFNULL VALUE DAYS "
            + "YEAR MONTH DAY HOUR MINUTE SECOND LEFT RIGHT CHAR VARCHAR DATE INTEGER INT DECIMAL DOUBLE";
    private static final String OTHERS = "GO TRUE FALSE NULLS FIRST LAST ROWS ROW ONLY OVER PARTITION TOP CURRENT TIME "
            + "TIMESTAMP INTERVAL SYSDATE SYSTIMESTAMP CURRENT_DATE CURRENT_TIME CURRENT_TIMESTAMP CURRENT_USER BOTH "
            + "LEADING TRAILING CREATE TABLE VIEW INDEX DROP ALTER GRANT REVOKE COMMIT ROLLBACK BEGIN DECLARE EXEC "
            + "EXECUTE PROCEDURE FUNCTION TRIGGER PRIMARY KEY FOREIGN REFERENCES DEFAULT CONSTRAINT CHECK PRINT RETURN "
            + "VARCHAR2 NVARCHAR NCHAR CHARACTER VARYING TEXT SMALLINT BIGINT TINYINT NUMBER NUMERIC FLOAT REAL "
            + "PRECISION DATETIME SMALLDATETIME BIT BOOLEAN MONEY CLOB BLOB UNSIGNED";
    private static final List<String> WORDS = new ArrayList<>();
    private static final Set<String> RESERVED_SET = Set.of(RESERVED.split(" "));
    private static final Set<String> BUILTIN_SET = Set.of(BUILTINS.split(" "));
    private static final String[] OPERATORS = {"<>", "!=", "^=", ">=", "<=", "!<", "!>", "*=", "=*", "||", "::", "(",
        ")", ".", ",", ";", "-", "*", "=", "+", "/", "%", "<", ">", ":", "@"};
    private static final int[] OPERATOR_TYPES = {58, 72, 72, 61, 62, 93, 94, 101, 102, 54, 44, 35, 36, 39, 40, 41, 48,
        50, 51, 52, 55, 67, 69, 70, 45, 42};

    static {
        for (String w : (RESERVED + " " + BUILTINS + " " + OTHERS).split(" ")) {
            if (!WORDS.contains(w)) {
                WORDS.add(w);
            }
        }
    }

    private Lexer() {
    }

    /** The keyword type number of a word (>= 200, one per keyword; words outside the table share the last one). */
    public static int keywordType(String word) {
        int i = WORDS.indexOf(word.toUpperCase(Locale.ROOT));
        return 200 + (i < 0 ? WORDS.size() : i);
    }

    /** Reserved words: never an identifier or alias. */
    public static boolean isReserved(String word) {
        return RESERVED_SET.contains(word.toUpperCase(Locale.ROOT));
    }

    /** Names of built-in functions (BUILTINFUNCTION fragments). */
    public static boolean isBuiltin(String word) {
        return BUILTIN_SET.contains(word.toUpperCase(Locale.ROOT));
    }

    /** A word of the keyword table. */
    public static boolean isKeyword(String word) {
        return WORDS.contains(word.toUpperCase(Locale.ROOT));
    }

    /** The canonical text of an operator type (59, 60, 104 print as >, <, ||), or null. */
    public static String operatorText(int type) {
        if (type == 59 || type == 60 || type == 104) {
            return type == 59 ? ">" : type == 60 ? "<" : "||";
        }
        for (int i = 0; i < OPERATOR_TYPES.length; i++) {
            if (OPERATOR_TYPES[i] == type) {
                return OPERATORS[i];
            }
        }
        return null;
    }

    private static boolean wordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
    }

    /** Tokens of s (positions from 0); what the lexer rejects is added to errors (may be null). */
    public static List<Token> lex(String s, EnumParserVersion v, List<IErrorEvent> errors) {
        List<Token> out = new ArrayList<>();
        boolean ss = v.isSqlServer() || v.isSybase();
        int n = s.length();
        int i = 0;
        while (i < n) {
            char c = s.charAt(i);
            char d = i + 1 < n ? s.charAt(i + 1) : 0;
            int j = i + 1;
            int type = 11;
            EnumTokenClass cls = EnumTokenClass.TOKEN;
            EnumSQLTypes tt = null;
            String error = null;
            if (Character.isWhitespace(c)) {
                while (j < n && Character.isWhitespace(s.charAt(j))) {
                    j++;
                }
                type = 28;
                cls = EnumTokenClass.WS;
            } else if (c == '-' && d == '-') {
                while (j < n && s.charAt(j) != '\n' && s.charAt(j) != '\r') {
                    j++;
                }
                type = 29;
                cls = EnumTokenClass.SINGLE_LINE_COMMENT;
            } else if (c == '/' && d == '*') {
                j = s.indexOf("*/", i + 2);
                j = j < 0 ? -1 : j + 2;
                type = 30;
                cls = EnumTokenClass.MULTI_LINE_COMMENT;
                error = j < 0 ? "Unterminated comment" : null;
            } else if (c == '\'' || d == '\'' && "NnEe".indexOf(c) >= 0) {
                j = quoted(s, c == '\'' ? i : i + 1, '\'');
                type = 21;
                error = j < 0 ? "Unterminated string literal" : null;
            } else if (c == '"' || c == '[' && ss) {
                j = quoted(s, i, c == '"' ? '"' : ']');
                error = j < 0 ? "Unterminated delimited identifier" : null;
            } else if (Character.isDigit(c) || c == '.' && Character.isDigit(d)) {
                type = 75;
                cls = EnumTokenClass.NUMBER;
                j = digits(s, i);
                if (j < n && s.charAt(j) == '.') {
                    type = 76;
                    j = digits(s, j + 1);
                }
                if (j + 1 < n && (s.charAt(j) == 'e' || s.charAt(j) == 'E')) {
                    int k = j + 1 + ("+-".indexOf(s.charAt(j + 1)) >= 0 ? 1 : 0);
                    if (k < n && Character.isDigit(s.charAt(k))) {
                        type = 77;
                        j = digits(s, k);
                    }
                }
            } else if (c == '?') {
                type = 43;
            } else if (wordChar(c) && c != '$' || (c == '@' && ss || c == ':' || c == '$') && wordChar(d)
                    || c == '@' && d == '@' && ss) {
                while (j < n && (wordChar(s.charAt(j)) || c == '@' && s.charAt(j) == '@')) {
                    j++;
                }
                if (!wordChar(c)) {
                    type = 43;
                } else if (isReserved(s.substring(i, j))) {
                    type = keywordType(s.substring(i, j));
                    cls = EnumTokenClass.KEYWORD;
                }
            } else {
                type = -1;
                for (int k = 0; k < OPERATORS.length; k++) {
                    String op = OPERATORS[k];
                    if (s.startsWith(op, i) && (ss || !(op.equals("!<") || op.equals("!>") || op.equals("*=")
                            || op.equals("=*")))) {
                        type = OPERATOR_TYPES[k];
                        j = i + op.length();
                        tt = type >= 48 ? EnumSQLTypes.EXPRESSION_OPERATOR : null;
                        break;
                    }
                }
                error = type == -1 ? "Unexpected character '" + c + "'" : null;
            }
            if (j <= 0) {
                j = n;
            }
            if (error != null && errors != null) {
                errors.add(new ErrorEvent(i, j - i, error));
            }
            out.add(new Token(type, cls, tt, s.substring(i, j), i));
            i = j;
        }
        return out;
    }

    private static int digits(String s, int i) {
        while (i < s.length() && Character.isDigit(s.charAt(i))) {
            i++;
        }
        return i;
    }

    /** End of the quoted text starting at i (doubled quotes stay inside), or -1 when unterminated. */
    private static int quoted(String s, int i, char close) {
        for (int j = i + 1; j < s.length(); j++) {
            if (s.charAt(j) == close) {
                if (j + 1 < s.length() && s.charAt(j + 1) == close) {
                    j++;
                } else {
                    return j + 1;
                }
            }
        }
        return -1;
    }
}
