/* Stand-in for the maker's SQL parser library (com.idera.sql.parser). */
package com.idera.sql.parser;

import com.idera.sql.model.impl.SQLFragment;
import com.idera.sql.model.impl.Token;
import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.idera.sql.model.infrastructure.EnumSQLTypes;
import com.idera.sql.model.infrastructure.EnumTokenClass;
import com.idera.sql.parsingframework.ifaces.IErrorEvent;
import com.idera.sql.parsingframework.ifaces.IParserObject;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import static com.idera.sql.model.infrastructure.EnumFragmentType.*;

/**
 * Recursive-descent parser: builds the statement fragments from the significant tokens,
 * then hangs whitespace and comments on the lowest fragment holding both neighbours. A statement with a
 * syntax error becomes an UNKNOWN fragment holding its tokens, and an error event names what was expected.
 */
public class Parser {
    private static final Set<String> STARTERS = Set.of("SELECT", "INSERT", "UPDATE", "DELETE", "USE", "WITH",
            "CREATE", "ALTER", "DROP", "GRANT", "REVOKE", "COMMIT", "ROLLBACK", "BEGIN", "DECLARE", "EXEC", "EXECUTE",
            "PRINT", "RETURN", "SET");
    private static final Set<String> LITERAL_WORDS = Set.of("TRUE", "FALSE", "SYSDATE", "SYSTIMESTAMP",
            "CURRENT_DATE", "CURRENT_TIME", "CURRENT_TIMESTAMP", "CURRENT_USER");
    private static final Set<String> CONTINUATIONS = Set.of("IS", "NOT", "LIKE", "ILIKE", "IN", "BETWEEN");

    private final EnumParserVersion version;
    private final String text;
    private final List<IErrorEvent> errors;
    private final List<Token> raw;
    private final List<Token> sig = new ArrayList<>();
    private final Map<Token, Integer> rawIndex = new IdentityHashMap<>();
    private int[] nextSeparator;
    private int p;
    private int limit;

    private static final class ParseError extends RuntimeException {
        final int index;

        ParseError(int index, String message) {
            super(message, null, false, false);
            this.index = index;
        }
    }

    public Parser(EnumParserVersion version, String text, List<IErrorEvent> errors) {
        this.version = version;
        this.text = text;
        this.errors = errors;
        raw = Lexer.lex(text, version, errors);
    }

    /** The statements of the text, tiling it (leading trivia to the first, trailing trivia to each one). */
    public List<SQLFragment> parseStatements() {
        for (int i = 0; i < raw.size(); i++) {
            if (!raw.get(i).isTrivia()) {
                rawIndex.put(raw.get(i), i);
                sig.add(raw.get(i));
            }
        }
        nextSeparator = new int[sig.size() + 1];
        nextSeparator[sig.size()] = sig.size();
        for (int i = sig.size() - 1; i >= 0; i--) {
            nextSeparator[i] = isSeparator(i) ? i : nextSeparator[i + 1];
        }
        List<SQLFragment> out = new ArrayList<>();
        List<Token> firsts = new ArrayList<>();
        while (p < sig.size()) {
            firsts.add(sig.get(p));
            out.add(statement());
        }
        if (out.isEmpty() && !raw.isEmpty()) {
            out.add(SQLFragment.create(UNKNOWN));
        }
        int from = 0;
        for (int k = 0; k < out.size(); k++) {
            SQLFragment s = out.get(k);
            Token last = weave(s);
            int end = k + 1 < out.size() ? rawIndex.get(firsts.get(k + 1)) : raw.size();
            int first = last == null ? end : rawIndex.get(firsts.get(k));
            for (int i = from; i < first; i++) {
                s.add(i - from, raw.get(i));
            }
            for (int i = last == null ? end : rawIndex.get(last) + 1; i < end; i++) {
                s.add(raw.get(i));
            }
            from = end;
        }
        return out;
    }

    private SQLFragment statement() {
        int start = p;
        limit = nextSeparator[start] == start ? start + 1 : nextSeparator[start];
        if (nextSeparator[start] == start) {
            p++;
            Token t = sig.get(start);
            t.setKeyword(Lexer.keywordType(t.getValue()));
            return SQLFragment.create(t.getValue().equals("/") ? SQLPLUSCOMMAND : BATCHSEPARATOR, t);
        }
        try {
            SQLFragment s;
            if (at("SELECT")) {
                s = select();
            } else if (at("INSERT")) {
                s = insert();
            } else if (at("UPDATE")) {
                s = update();
            } else if (at("DELETE")) {
                s = delete();
            } else if (at("USE") && peek(1) != null && isIdent(peek(1))) {
                s = SQLFragment.create(USE, kw("USE"), take());
            } else {
                s = SQLFragment.create(UNKNOWN);
                while (peek() != null && peek().getType() != 41) {
                    Token t = take();
                    if (t.getType() == 11 && Lexer.isKeyword(t.getValue())) {
                        t.setKeyword(Lexer.keywordType(t.getValue()));
                    }
                    s.add(t);
                }
            }
            if (peek() != null && peek().getType() == 41) {
                s.add(take());
            } else if (peek() != null && !STARTERS.contains(peek().getValue().toUpperCase(Locale.ROOT))) {
                throw fail("';'");
            }
            return s;
        } catch (ParseError e) {
            Token bad = e.index < limit ? sig.get(e.index) : null;
            Token last = sig.get(limit - 1);
            errors.add(bad == null ? new ErrorEvent(last.getStreamPosition() + last.getLength(), 0, e.getMessage()
                    + " at end of statement")
                    : new ErrorEvent(bad.getStreamPosition(), bad.getLength(), e.getMessage() + ", found '"
                            + bad.getValue() + "'"));
            p = Math.max(e.index, start + 1);
            while (p < limit && sig.get(p - 1).getType() != 41 && !(firstOnLine(sig.get(p))
                    && STARTERS.contains(sig.get(p).getValue().toUpperCase(Locale.ROOT)))) {
                p++;
            }
            SQLFragment s = SQLFragment.create(UNKNOWN);
            for (int i = start; i < p; i++) {
                s.add(sig.get(i));
            }
            return s;
        }
    }

    private boolean firstOnLine(Token t) {
        int i = t.getStreamPosition() - 1;
        while (i >= 0 && (text.charAt(i) == ' ' || text.charAt(i) == '\t')) {
            i--;
        }
        return i < 0 || text.charAt(i) == '\n' || text.charAt(i) == '\r';
    }

    /** GO (SQL Server, Sybase) or / (Oracle) alone on its line. */
    private boolean isSeparator(int i) {
        Token t = sig.get(i);
        boolean go = (version.isSqlServer() || version.isSybase()) && t.getValue().equalsIgnoreCase("GO")
                || version.isOracle() && t.getValue().equals("/");
        if (!go || !firstOnLine(t)) {
            return false;
        }
        int j = t.getStreamPosition() + t.getLength();
        while (j < text.length() && (text.charAt(j) == ' ' || text.charAt(j) == '\t')) {
            j++;
        }
        return j == text.length() || text.charAt(j) == '\n' || text.charAt(j) == '\r' || text.startsWith("--", j);
    }

    // ---- token access

    private Token peek() {
        return peek(0);
    }

    private Token peek(int k) {
        return p + k < limit && p + k >= 0 ? sig.get(p + k) : null;
    }

    private Token take() {
        if (p >= limit) {
            throw fail("more input");
        }
        return sig.get(p++);
    }

    private ParseError fail(String expected) {
        return new ParseError(p, "Syntax error: expected " + expected);
    }

    private static boolean is(Token t, String word) {
        return t != null && t.getValue().equalsIgnoreCase(word)
                && (t.getType() == 11 || t.getTokenClass() == EnumTokenClass.KEYWORD);
    }

    private boolean at(String word) {
        return is(peek(), word);
    }

    private boolean atType(int type) {
        return peek() != null && peek().getType() == type;
    }

    private Token kw(String word) {
        if (!at(word)) {
            throw fail(word);
        }
        Token t = take();
        t.setKeyword(Lexer.keywordType(word));
        return t;
    }

    private Token expect(int type, String what) {
        if (!atType(type)) {
            throw fail(what);
        }
        return take();
    }

    private boolean comma(SQLFragment f) {
        if (atType(40)) {
            f.add(take());
            return true;
        }
        return false;
    }

    private static boolean isArithmetic(int type) {
        return type == 48 || type == 50 || type == 52 || type == 54 || type == 55 || type == 67;
    }

    private static boolean isIdent(Token t) {
        return t != null && t.getType() == 11;
    }

    private boolean isAlias(Token t) {
        return isIdent(t) && !STARTERS.contains(t.getValue().toUpperCase(Locale.ROOT));
    }

    private Token ident(EnumSQLTypes tt, String what) {
        if (!isIdent(peek())) {
            throw fail(what);
        }
        Token t = take();
        t.setTokenType(tt);
        return t;
    }

    /** Adds "[AS] alias" to f when present. */
    private void alias(SQLFragment f) {
        if (at("AS")) {
            f.add(kw("AS"));
            f.add(ident(EnumSQLTypes.ALIAS, "alias"));
        } else if (isAlias(peek())) {
            f.add(ident(EnumSQLTypes.ALIAS, "alias"));
        }
    }

    private void paren(SQLFragment f, Runnable inside) {
        f.add(expect(35, "'('"));
        inside.run();
        f.add(expect(36, "')'"));
    }

    // ---- statements

    private SQLFragment select() {
        SQLFragment s = SQLFragment.create(SELECTSTATEMENT);
        SQLFragment sc = SQLFragment.create(SELECTCLAUSE, kw("SELECT"));
        SQLFragment pre = SQLFragment.create(SELECTPREAMBLE);
        if ((version.isSqlServer() || version.isSybase()) && at("TOP")) {
            pre.add(kw("TOP"));
            pre.add(atType(35) ? expr() : expect(75, "number"));
        }
        if (at("DISTINCT") || at("ALL") || at("UNIQUE")) {
            pre.add(kw(peek().getValue()));
        }
        if (!pre.getChildren().isEmpty()) {
            sc.add(pre);
        }
        do {
            sc.add(selectColumn());
        } while (comma(sc));
        s.add(sc);
        if (at("INTO") && (version.isSqlServer() || version.isSybase())) {
            s.add(kw("INTO"));
            s.add(tableItem());
        }
        if (at("FROM")) {
            s.add(from());
        }
        clauses(s);
        if (at("GROUP")) {
            SQLFragment g = SQLFragment.create(GROUPBYCLAUSE, kw("GROUP"), kw("BY"));
            list(g, this::expr);
            s.add(g);
        }
        if (at("HAVING")) {
            s.add(SQLFragment.create(HAVINGCLAUSE, kw("HAVING"), condition()));
        }
        if (at("UNION") || at("INTERSECT") || at("EXCEPT") || at("MINUS")) {
            s.add(kw(peek().getValue()));
            if (at("ALL") || at("DISTINCT")) {
                s.add(kw(peek().getValue()));
            }
            s.add(select());
        }
        if (at("ORDER")) {
            SQLFragment o = SQLFragment.create(ORDERBYCLAUSE, kw("ORDER"), kw("BY"));
            list(o, () -> {
                SQLFragment e = expr();
                o.add(e);
                for (String w : new String[] {"ASC", "DESC", "NULLS", "FIRST", "LAST"}) {
                    if (at(w)) {
                        o.add(kw(w));
                    }
                }
                return null;
            });
            s.add(o);
        }
        int depth = 0;
        if (at("LIMIT") || at("OFFSET") || at("FETCH") || at("FOR")) {
            while (peek() != null && peek().getType() != 41 && (depth > 0 || peek().getType() != 36)) {
                depth += atType(35) ? 1 : atType(36) ? -1 : 0;
                Token t = take();
                if (t.getType() == 11 && Lexer.isKeyword(t.getValue())) {
                    t.setKeyword(Lexer.keywordType(t.getValue()));
                }
                s.add(t);
            }
        }
        return s;
    }

    /** WHERE (and Oracle's CONNECT BY / START WITH as tokens and a condition). */
    private void clauses(SQLFragment s) {
        if (at("WHERE")) {
            s.add(SQLFragment.create(WHERECLAUSE, kw("WHERE"), condition()));
        }
        while (at("START") || at("CONNECT")) {
            s.add(kw(peek().getValue()));
            s.add(kw(at("WITH") ? "WITH" : "BY"));
            s.add(condition());
        }
    }

    /** Items separated by commas, added to f (item() returns the item to add, or null when it added it). */
    private void list(SQLFragment f, Supplier<SQLFragment> item) {
        do {
            SQLFragment e = item.get();
            if (e != null) {
                f.add(e);
            }
        } while (comma(f));
    }

    private SQLFragment selectColumn() {
        SQLFragment c = SQLFragment.create(SELECTCOLUMN);
        int k = 0;
        while (isIdent(peek(k)) && peek(k + 1) != null && peek(k + 1).getType() == 39) {
            k += 2;
        }
        if (peek(k) != null && peek(k).getType() == 50) {
            for (int i = 0; i < k; i += 2) {
                c.add(ident(i == k - 2 ? EnumSQLTypes.TABLE : i == k - 4 ? EnumSQLTypes.SCHEMA
                        : EnumSQLTypes.CATALOG, "name"));
                c.add(take());
            }
            Token star = take();
            star.setTokenType(EnumSQLTypes.STAR);
            c.add(star);
            return c;
        }
        c.add(expr());
        alias(c);
        return c;
    }

    private SQLFragment from() {
        SQLFragment f = SQLFragment.create(FROMCLAUSE, kw("FROM"));
        list(f, this::tableRef);
        return f;
    }

    private boolean joinAhead() {
        return at("JOIN") || at("INNER") || at("LEFT") || at("RIGHT") || at("FULL") || at("CROSS")
                || at("NATURAL");
    }

    private SQLFragment tableRef() {
        SQLFragment left = tableItem();
        while (joinAhead()) {
            SQLFragment j = SQLFragment.create(JOINCLAUSE, left);
            while (!at("JOIN")) {
                j.add(kw(peek().getValue()));
                if (at("OUTER")) {
                    j.add(kw("OUTER"));
                }
                if (!joinAhead()) {
                    throw fail("JOIN");
                }
            }
            j.add(kw("JOIN"));
            j.add(tableItem());
            if (at("ON")) {
                j.add(SQLFragment.create(ONCLAUSE, kw("ON"), condition()));
            } else if (at("USING")) {
                j.add(kw("USING"));
                paren(j, () -> list(j, () -> {
                    j.add(ident(null, "column"));
                    return null;
                }));
            }
            left = SQLFragment.create(TABLEREFERENCE, j);
        }
        return left;
    }

    private SQLFragment tableItem() {
        SQLFragment t;
        if (atType(35)) {
            if (is(peek(1), "SELECT")) {
                t = SQLFragment.create(TABLEREFERENCE);
                paren(t, () -> t.add(select()));
            } else {
                Token open = take();
                SQLFragment inner = tableRef();
                inner.add(0, open);
                inner.add(expect(36, "')'"));
                t = inner;
            }
        } else {
            t = SQLFragment.create(TABLEREFERENCE);
            List<Token> parts = new ArrayList<>();
            parts.add(ident(null, "table name"));
            while (atType(39) && parts.size() < 5) {
                parts.add(take());
                parts.add(ident(null, "name"));
            }
            EnumSQLTypes[] roles = {EnumSQLTypes.TABLE, EnumSQLTypes.SCHEMA, EnumSQLTypes.CATALOG};
            for (int i = 0; i < parts.size(); i++) {
                int fromEnd = (parts.size() - 1 - i) / 2;
                if (parts.get(i).getType() == 11) {
                    parts.get(i).setTokenType(roles[Math.min(fromEnd, 2)]);
                }
                t.add(parts.get(i));
            }
            if (version.isOracle() && atType(42)) {
                t.add(take());
                Token link = ident(null, "database link");
                t.add(link);
                ((SQLFragment.TableReference) t).setDbLink(link);
            }
        }
        alias(t);
        return t;
    }

    private SQLFragment insert() {
        SQLFragment s = SQLFragment.create(INSERTSTATEMENT, kw("INSERT"));
        if (at("INTO")) {
            s.add(kw("INTO"));
        }
        s.add(tableItem());
        if (atType(35) && !is(peek(1), "SELECT")) {
            paren(s, () -> list(s, () -> SQLFragment.create(EXPRESSION, columnName())));
        }
        if (at("VALUES")) {
            SQLFragment v = SQLFragment.create(VALUESCLAUSE, kw("VALUES"));
            list(v, () -> {
                paren(v, () -> list(v, this::expr));
                return null;
            });
            s.add(v);
        } else if (atType(35)) {
            paren(s, () -> s.add(select()));
        } else {
            s.add(select());
        }
        return s;
    }

    private SQLFragment update() {
        SQLFragment s = SQLFragment.create(UPDATESTATEMENT, kw("UPDATE"), tableItem());
        SQLFragment set = SQLFragment.create(SETCLAUSE, kw("SET"));
        list(set, () -> {
            set.add(SQLFragment.create(EXPRESSION, columnName()));
            set.add(expect(51, "'='"));
            return expr();
        });
        s.add(set);
        if (at("FROM")) {
            s.add(from());
        }
        clauses(s);
        return s;
    }

    private SQLFragment delete() {
        SQLFragment s = SQLFragment.create(DELETESTATEMENT, kw("DELETE"));
        if (at("FROM")) {
            s.add(kw("FROM"));
        }
        s.add(tableItem());
        if (at("FROM")) {
            s.add(from());
        }
        clauses(s);
        return s;
    }

    // ---- conditions

    private SQLFragment condition() {
        SQLFragment c = SQLFragment.create(CONDITION);
        while (true) {
            while (at("NOT")) {
                c.add(kw("NOT"));
            }
            c.add(body());
            if (!at("AND") && !at("OR")) {
                return c;
            }
            Token op = kw(peek().getValue());
            op.setTokenType(EnumSQLTypes.CONDITION_OPERATOR);
            c.add(op);
        }
    }

    private SQLFragment body() {
        if (at("EXISTS")) {
            SQLFragment cb = SQLFragment.create(CONDITIONBODY, kw("EXISTS"));
            SQLFragment e = SQLFragment.create(EXPRESSION);
            paren(e, () -> e.add(select()));
            cb.add(right(e));
            return cb;
        }
        ParseError first = null;
        if (atType(35)) {
            int save = p;
            List<Token> names = sig.subList(p, limit).stream().filter(Parser::isIdent).toList();
            try {
                SQLFragment cb = SQLFragment.create(CONDITIONBODY);
                paren(cb, () -> cb.add(condition()));
                Token next = peek();
                if (next == null || !(Token.isComparison(next.getType()) || isArithmetic(next.getType())
                        || next.getTokenClass() == EnumTokenClass.KEYWORD
                        && CONTINUATIONS.contains(next.getValue().toUpperCase(Locale.ROOT)))) {
                    return cb;
                }
            } catch (ParseError e) {
                first = e;
            }
            p = save;
            names.forEach(Token::setIdentifier);
        }
        try {
            return predicate();
        } catch (ParseError e) {
            throw first != null && first.index > e.index ? first : e;
        }
    }

    private static SQLFragment right(SQLFragment e) {
        return SQLFragment.create(RIGHTEXPRESSION, SQLFragment.create(LEFTEXPRESSION, e));
    }

    private SQLFragment predicate() {
        SQLFragment cb = SQLFragment.create(CONDITIONBODY, SQLFragment.create(LEFTEXPRESSION, expr()));
        Token t = peek();
        if (t != null && Token.isComparison(t.getType())) {
            cb.add(take());
            cb.add(right(expr()));
        } else if (at("IS")) {
            cb.add(kw("IS"));
            if (at("NOT")) {
                cb.add(kw("NOT"));
            }
            cb.add(kw("NULL"));
        } else {
            if (at("NOT")) {
                cb.add(kw("NOT"));
            }
            if (at("LIKE") || at("ILIKE")) {
                cb.add(kw(peek().getValue()));
                cb.add(right(expr()));
                if (at("ESCAPE")) {
                    cb.add(kw("ESCAPE"));
                    cb.add(expr());
                }
            } else if (at("IN")) {
                cb.add(kw("IN"));
                SQLFragment e = SQLFragment.create(EXPRESSION);
                paren(e, () -> {
                    if (at("SELECT")) {
                        e.add(select());
                    } else {
                        list(e, this::expr);
                    }
                });
                cb.add(right(e));
            } else if (at("BETWEEN")) {
                SQLFragment r = SQLFragment.create(SIMPLERANGECONDITION);
                if (cb.getChildren().size() > 1) {
                    r.add(cb.getChildren().get(1));
                }
                r.add(kw("BETWEEN"));
                r.add(expr());
                r.add(kw("AND"));
                r.add(expr());
                cb.add(r);
            } else if (cb.getChildren().size() > 1 || !version.isPostgreSQL()) {
                throw fail(cb.getChildren().size() > 1 ? "LIKE, IN or BETWEEN" : "comparison operator");
            }
        }
        return cb;
    }

    // ---- expressions

    /** A flat expression: operands and operators in one EXPRESSION. */
    private SQLFragment expr() {
        SQLFragment e = SQLFragment.create(EXPRESSION);
        operand(e);
        while (true) {
            if (peek() != null && isArithmetic(peek().getType())) {
                e.add(take());
                operand(e);
            } else if (atType(44)) {
                e.add(take());
                e.add(dataType(false));
            } else {
                return e;
            }
        }
    }

    private void operand(SQLFragment e) {
        while (atType(48) || atType(52)) {
            e.add(take());
        }
        Token t = peek();
        if (t == null) {
            throw fail("expression");
        }
        int type = t.getType();
        if (type == 75 || type == 76 || type == 77 || type == 21 || type == 43) {
            e.add(take());
        } else if (at("NULL") || isIdent(t) && LITERAL_WORDS.contains(t.getValue().toUpperCase(Locale.ROOT))) {
            e.add(kw(t.getValue()));
        } else if ((at("DATE") || at("TIME") || at("TIMESTAMP") || at("INTERVAL")) && peek(1) != null
                && peek(1).getType() == 21) {
            e.add(kw(t.getValue()));
            e.add(take());
        } else if (at("CURRENT") && (is(peek(1), "DATE") || is(peek(1), "TIME") || is(peek(1), "TIMESTAMP"))) {
            e.add(kw("CURRENT"));
            e.add(kw(peek().getValue()));
        } else if (type == 35) {
            if (is(peek(1), "SELECT")) {
                paren(e, () -> e.add(select()));
            } else {
                paren(e, () -> list(e, this::expr));
            }
        } else if (at("CASE")) {
            e.add(caseExpression());
        } else if ((at("ANY") || at("SOME") || at("ALL")) && peek(1) != null && peek(1).getType() == 35) {
            e.add(kw(t.getValue()));
            paren(e, () -> e.add(select()));
        } else if ((isIdent(t) || at("LEFT") || at("RIGHT")) && peek(1) != null && peek(1).getType() == 35
                && Lexer.isBuiltin(t.getValue()) && !t.getValue().startsWith("\"")) {
            e.add(function());
        } else if (isIdent(t)) {
            int k = 1;
            while (peek(k) != null && peek(k).getType() == 39 && isIdent(peek(k + 1))) {
                k += 2;
            }
            boolean outerJoin = (version.isOracle() || version.isPostgreSQL()) && peek(k + 1) != null
                    && peek(k + 1).getType() == 52 && peek(k + 2) != null && peek(k + 2).getType() == 36;
            if (peek(k) != null && peek(k).getType() == 35 && !outerJoin) {
                for (int i = 0; i < k; i++) {
                    Token n = take();
                    n.setTokenType(i == k - 1 ? EnumSQLTypes.ROUTINE : n.getType() == 11 ? EnumSQLTypes.SCHEMA : null);
                    e.add(n);
                }
                paren(e, () -> {
                    if (!atType(36)) {
                        list(e, this::expr);
                    }
                });
            } else {
                e.add(columnName());
                if (outerJoin && atType(35)) {
                    e.add(take());
                    Token plus = take();
                    plus.setTokenType(EnumSQLTypes.OUTER_JOIN_OPERATOR);
                    e.add(plus);
                    e.add(take());
                }
            }
        } else {
            throw fail("expression");
        }
        if (at("OVER") && peek(1) != null && peek(1).getType() == 35) {
            e.add(kw("OVER"));
            int depth = 0;
            do {
                depth += atType(35) ? 1 : atType(36) ? -1 : 0;
                e.add(take());
            } while (depth > 0);
        }
    }

    private SQLFragment columnName() {
        List<Token> parts = new ArrayList<>();
        parts.add(ident(EnumSQLTypes.COLUMN, "column name"));
        while (atType(39)) {
            parts.add(take());
            parts.add(ident(EnumSQLTypes.COLUMN, "name"));
        }
        EnumSQLTypes[] roles = {EnumSQLTypes.COLUMN, EnumSQLTypes.TABLE, EnumSQLTypes.SCHEMA, EnumSQLTypes.CATALOG};
        SQLFragment cn = SQLFragment.create(COLUMNNAME);
        for (int i = 0; i < parts.size(); i++) {
            if (parts.get(i).getType() == 11) {
                parts.get(i).setTokenType(roles[Math.min((parts.size() - 1 - i) / 2, 3)]);
            }
            cn.add(parts.get(i));
        }
        return cn;
    }

    private SQLFragment function() {
        Token name = take();
        String n = name.getValue().toUpperCase(Locale.ROOT);
        name.setKeyword(Lexer.keywordType(n));
        SQLFragment f = SQLFragment.create(BUILTINFUNCTION, name);
        paren(f, () -> {
            if (n.equals("CAST")) {
                f.add(expr());
                f.add(kw("AS"));
                f.add(SQLFragment.create(EXPRESSION, dataType(true)));
            } else if (n.equals("CONVERT") && (version.isSqlServer() || version.isSybase())) {
                f.add(SQLFragment.create(EXPRESSION, dataType(true)));
                while (atType(40)) {
                    f.add(take());
                    f.add(expr());
                }
            } else if (atType(50)) {
                Token star = take();
                star.setTokenType(EnumSQLTypes.STAR);
                f.add(star);
            } else if (!atType(36)) {
                while (true) {
                    for (String w : new String[] {"DISTINCT", "ALL", "BOTH", "LEADING", "TRAILING"}) {
                        if (at(w)) {
                            f.add(kw(w));
                        }
                    }
                    if (!atType(36) && !at("FROM")) {
                        f.add(expr());
                    }
                    if (atType(40)) {
                        f.add(take());
                    } else if (at("FROM") || at("FOR") || at("IN")) {
                        f.add(kw(peek().getValue()));
                    } else {
                        break;
                    }
                }
            }
        });
        return f;
    }

    private SQLFragment dataType(boolean multiWord) {
        SQLFragment d = SQLFragment.create(DATATYPE);
        do {
            Token w = ident(null, "data type");
            w.setKeyword(Lexer.keywordType(w.getValue()));
            d.add(w);
        } while (multiWord && isIdent(peek()));
        if (atType(35)) {
            paren(d, () -> {
                do {
                    d.add(atType(75) ? take() : ident(null, "size"));
                } while (comma(d));
            });
        }
        return d;
    }

    private SQLFragment caseExpression() {
        SQLFragment c = SQLFragment.create(CASEEXPRESSION, kw("CASE"));
        boolean simple = !at("WHEN");
        if (simple) {
            c.add(expr());
        }
        do {
            c.add(kw("WHEN"));
            c.add(simple ? expr() : condition());
            c.add(kw("THEN"));
            c.add(expr());
        } while (at("WHEN"));
        if (at("ELSE")) {
            c.add(kw("ELSE"));
            c.add(expr());
        }
        c.add(kw("END"));
        return c;
    }

    // ---- trivia

    /**
     * Puts the whitespace and comments between two children of f into f: the lowest fragment holding both
     * neighbouring tokens. Returns the last token of f.
     */
    private Token weave(SQLFragment f) {
        List<IParserObject> children = new ArrayList<>(f.getChildren());
        f.getChildren().clear();
        Token last = null;
        for (IParserObject c : children) {
            Token first = c instanceof Token t ? t : firstToken((SQLFragment) c);
            for (int i = last == null || first == null ? 0 : rawIndex.get(last) + 1; first != null && last != null
                    && i < rawIndex.get(first); i++) {
                f.getChildren().add(raw.get(i));
                raw.get(i).setParentFragment(f);
            }
            f.getChildren().add(c);
            Token l = c instanceof Token t ? t : weave((SQLFragment) c);
            last = l == null ? last : l;
        }
        return last;
    }

    private static Token firstToken(SQLFragment f) {
        for (IParserObject c : f.getChildren()) {
            Token t = c instanceof Token tok ? tok : firstToken((SQLFragment) c);
            if (t != null) {
                return t;
            }
        }
        return null;
    }
}
