/* Stand-in for the maker's SQL editing facilities library (com.idera.sql.facilities.editor). */
package com.idera.sql.facilities.editor;

import java.util.List;

import com.idera.sql.model.commands.ifaces.ICondition;
import com.idera.sql.model.commands.ifaces.IConditionBody;
import com.idera.sql.model.commands.ifaces.ITableReference;
import com.idera.sql.model.commands.ifaces.dml.IColumnName;
import com.idera.sql.model.commands.ifaces.dml.IFromClause;
import com.idera.sql.model.commands.ifaces.dml.ISelectClause;
import com.idera.sql.model.commands.ifaces.dml.ISelectColumn;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.impl.SQLFragment;
import com.idera.sql.model.impl.Token;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.model.infrastructure.EnumSQLTypes;
import com.idera.sql.parsingframework.ifaces.IParserObject;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;
import com.idera.sql.utils.TokenUtils;

/** Edits fragment trees in place; objects put somewhere are moved out of their old owners. */
public class FragmentModifier {
    /** Replaces old (looked up by identity under parent) by neu; old is detached. */
    public static void replaceFirst(ISQLFragment parent, IParserObject old, IParserObject neu) {
        if (old == neu) {
            return;
        }
        SQLFragment owner = find((SQLFragment) parent, old);
        if (owner == null) {
            throw new IllegalArgumentException("Not found under the parent: " + old);
        }
        owner.replace(old, neu);
    }

    private static SQLFragment find(SQLFragment f, IParserObject o) {
        if (f.indexOf(o) >= 0) {
            return f;
        }
        for (ISQLFragment c : f.getOwnedFragments()) {
            SQLFragment r = find((SQLFragment) c, o);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    /** Appends " op b" to c; an OR condition getting an AND is first put in parentheses (D7). */
    public static void addConditionBodyToCondition(IConditionBody b, ICondition c, String op) {
        SQLFragment cond = (SQLFragment) c;
        if (op.equalsIgnoreCase("AND")) {
            for (ITokenDescriptor o : c.getOperators()) {
                if (o.getValue().equalsIgnoreCase("OR")) {
                    SQLFragment inner = SQLFragment.create(EnumFragmentType.CONDITION,
                            cond.getChildren().toArray(new IParserObject[0]));
                    cond.add(SQLFragment.create(EnumFragmentType.CONDITIONBODY,
                            TokenCreator.createToken(null, 35), inner, TokenCreator.createToken(null, 36)));
                    break;
                }
            }
        }
        append(cond, TokenCreator.keyword(op, EnumSQLTypes.CONDITION_OPERATOR), b);
    }

    /** Removes b from the condition owning it (c or one nested in c, D20). */
    public static void removeConditionBodyFromCondition(IConditionBody b, ICondition c) {
        drop(b);
    }

    public static void removeConditionFromFragment(ISQLFragment f, ICondition c) {
        drop(c);
    }

    /**
     * Takes x out of its owner. From a condition it goes with one adjacent operator; a condition, nested body or
     * clause left empty goes too (a clause with the whitespace before it).
     */
    private static void drop(IParserObject x) {
        SQLFragment p = SQLFragment.ownerOf(x);
        if (p == null) {
            return;
        }
        List<IParserObject> ch = p.getChildren();
        int i = p.indexOf(x);
        if (p.getType() == EnumFragmentType.CONDITION) {
            int prev = i - 1;
            while (prev >= 0 && !(ch.get(prev) instanceof IConditionBody)) {
                prev--;
            }
            int next = i + 1;
            while (next < ch.size() && !(ch.get(next) instanceof IConditionBody)) {
                next++;
            }
            int from = prev >= 0 ? prev + 1 : i;
            int to = i;
            if (prev < 0 && next < ch.size()) {
                // The first body goes with the AND/OR after it and the whitespace around it; a NOT stays with the next.
                while (ch.get(to + 1) instanceof Token t && t.isTrivia()) {
                    to++;
                }
                to++;
                while (ch.get(to + 1) instanceof Token t && t.isTrivia()) {
                    to++;
                }
            }
            for (int k = to; k >= from; k--) {
                p.remove(ch.get(k));
            }
            if (((ICondition) p).getConditionBodies().length == 0) {
                drop(p);
            }
        } else if (p.getType() == EnumFragmentType.CONDITIONBODY) {
            p.remove(x);
            drop(p);
        } else {
            p.remove(x);
            SQLFragment s = SQLFragment.ownerOf(p);
            if (s != null) {
                int k = s.indexOf(p);
                s.remove(p);
                while (--k >= 0 && s.getChildren().get(k) instanceof Token t && t.isTrivia()) {
                    s.remove(t);
                }
            }
        }
    }

    /** Inserts tok at index i of f's direct children (tokens and fragments counted together). */
    public static void addTokenToFragment(ISQLFragment f, ITokenDescriptor tok, int index) {
        ((SQLFragment) f).add(index, tok);
    }

    /** Puts a space before f when the token before it in the whole tree would run into it. */
    public static void assurePreviousTokenIsDelimiter(ISQLFragment f) {
        ISQLFragment root = f;
        while (root.getParent() != null) {
            root = root.getParent();
        }
        List<ITokenDescriptor> tokens = root.getTokens();
        ITokenDescriptor first = f.getTokenAtIndex(0);
        int i = 0;
        while (i < tokens.size() && tokens.get(i) != first) {
            i++;
        }
        if (i == 0 || i == tokens.size()) {
            return;
        }
        ITokenDescriptor prev = tokens.get(i - 1);
        int t = prev.getType();
        if (!((Token) prev).isTrivia() && t != 35 && t != 39 && t != 40 && !TokenUtils.isOperator(prev)) {
            SQLFragment p = (SQLFragment) f.getParent();
            p.add(p.indexOf(f), TokenCreator.createWS());
        }
    }

    public static IParserObject walkFragment(ISQLFragment f) {
        return f == null ? null : new FragmentWalker(f);
    }

    /** column -> column(+), the marker owned by the column's expression. */
    public static void addOuterJoinOperatorToColumn(IColumnName c) {
        SQLFragment e = (SQLFragment) c.getParent();
        int i = e.indexOf(c);
        e.add(i + 1, TokenCreator.createToken(null, 35));
        e.add(i + 2, TokenCreator.createToken(EnumSQLTypes.OUTER_JOIN_OPERATOR, 52));
        e.add(i + 3, TokenCreator.createToken(null, 36));
    }

    /** The column's side is the null-supplying one (D16): column on the right gives *=, on the left =*. */
    public static void changeOperatorToOuterJoinOperator(ISQLFragment column, IConditionBody b) {
        ISQLFragment a = column;
        while (a != null && a != b.getRightExpression()) {
            a = a.getParent();
        }
        replaceFirst(b, b.getOperator(), TokenCreator.createToken(EnumSQLTypes.EXPRESSION_OPERATOR, a != null ? 101 : 102));
    }

    /** Qualifies a column name or star column with t's alias, else its written [catalog.][schema.]table. */
    public static void qualifyColumn(ISQLFragment x, ITableReference t) {
        SQLFragment f = (SQLFragment) x;
        List<Token> own = f.ownTokens();
        Token name = own.get(own.size() - 1);
        for (Token o : own) {
            if (o != name) {
                f.remove(o);
            }
        }
        int i = f.indexOf(name);
        ITokenDescriptor[] parts = t.getAlias() != null ? new ITokenDescriptor[] {t.getAlias()}
                : new ITokenDescriptor[] {t.getCatalog(), t.getSchema(), t.getTableName()};
        EnumSQLTypes[] roles = {EnumSQLTypes.CATALOG, EnumSQLTypes.SCHEMA, EnumSQLTypes.TABLE};
        for (int k = 0; k < parts.length; k++) {
            if (parts[k] != null) {
                f.add(i++, TokenCreator.identifier(parts[k].getValue(), roles[k + 3 - parts.length]));
                f.add(i++, TokenCreator.createToken(null, 39));
            }
        }
    }

    /** FROM a -> FROM a, t */
    public static void addTableReferenceToFromClause(IFromClause f, ITableReference t) {
        append((SQLFragment) f, TokenCreator.createToken(null, 40), t);
    }

    /** Every column without an alias gets " AS " + prefix + its 1-based position. */
    public static void addAliasesToAllSelectClauseColumns(ISelectClause sc, String prefix) {
        ISelectColumn[] cols = sc.getColumns();
        for (int i = 0; i < cols.length; i++) {
            if (cols[i].getAlias() == null) {
                append((SQLFragment) cols[i], TokenCreator.keyword("AS", null),
                        TokenCreator.identifier(prefix + (i + 1), EnumSQLTypes.ALIAS));
            }
        }
    }

    /** Appends the objects to f (moving them), with a space between neighbours that need one. */
    static SQLFragment append(SQLFragment f, IParserObject... objs) {
        for (IParserObject o : objs) {
            if (space(f.getLastToken(), o instanceof ITokenDescriptor t ? t : ((ISQLFragment) o).getTokenAtIndex(0))) {
                f.add(TokenCreator.createWS());
            }
            f.add(o);
        }
        return f;
    }

    /** Whether a space goes between a and b: not next to whitespace, after "(" or ".", before ")", "." or ",". */
    static boolean space(ITokenDescriptor a, ITokenDescriptor b) {
        return a != null && b != null && !((Token) a).isTrivia() && !((Token) b).isTrivia() && a.getType() != 35
                && a.getType() != 39 && b.getType() != 36 && b.getType() != 39 && b.getType() != 40;
    }
}
