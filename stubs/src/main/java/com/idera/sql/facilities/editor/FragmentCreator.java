/* Stand-in for the maker's SQL editing facilities library (com.idera.sql.facilities.editor). */
package com.idera.sql.facilities.editor;

import static com.idera.sql.facilities.editor.FragmentModifier.append;
import static com.idera.sql.model.infrastructure.EnumFragmentType.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import com.idera.sql.model.commands.ifaces.ICondition;
import com.idera.sql.model.commands.ifaces.IConditionBody;
import com.idera.sql.model.commands.ifaces.ITableReference;
import com.idera.sql.model.commands.ifaces.dml.IColumnName;
import com.idera.sql.model.commands.ifaces.dml.ISelectClause;
import com.idera.sql.model.commands.ifaces.dml.ISelectStatement;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.impl.SQLFragment;
import com.idera.sql.model.impl.Token;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.idera.sql.model.infrastructure.EnumSQLTypes;
import com.idera.sql.model.infrastructure.EnumTokenClass;
import com.idera.sql.parser.Lexer;
import com.idera.sql.parsingframework.ifaces.IParserObject;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;

/** Builds new fragments in the parsed shapes; fragments and tokens passed in are moved into them. */
public class FragmentCreator {
    private final EnumParserVersion version;

    FragmentCreator(EnumParserVersion version) {
        this.version = version;
    }

    /** E over the objects; with two or more, compound expressions are put in parentheses (D6). */
    public ISQLFragment createExpression(IParserObject... objs) {
        SQLFragment e = SQLFragment.create(EXPRESSION);
        for (IParserObject o : objs) {
            append(e, objs.length > 1 && isCompound(o) ? SQLFragment.create(EXPRESSION, paren(35), o, paren(36)) : o);
        }
        return e;
    }

    /** Two or more significant children, a sign followed by one operand not counting. */
    private static boolean isCompound(IParserObject o) {
        if (!(o instanceof SQLFragment f) || f.getType() != EXPRESSION) {
            return false;
        }
        List<IParserObject> sig = f.getChildren().stream().filter(c -> !(c instanceof Token t && t.isTrivia())).toList();
        return sig.size() > 2 || sig.size() == 2 && !(sig.get(0) instanceof Token t && (t.getType() == 48 || t.getType() == 52));
    }

    /** E over the given tokens (left listed by their old owners, D15); column-name runs become CNs. */
    public ISQLFragment createExpression(List<ITokenDescriptor> tokens) {
        SQLFragment e = SQLFragment.create(EXPRESSION);
        for (int i = 0; i < tokens.size(); i++) {
            int j = i;
            while (j + 2 < tokens.size() && tokens.get(j).getType() == 11 && tokens.get(j + 1).getType() == 39
                    && tokens.get(j + 2).getType() == 11) {
                j += 2;
            }
            if (tokens.get(j).getType() == 11 && tokens.get(j).getTokenType() == EnumSQLTypes.COLUMN) {
                SQLFragment cn = SQLFragment.create(COLUMNNAME);
                for (; i <= j; i++) {
                    adopt(cn, tokens.get(i));
                }
                i = j;
                append(e, cn);
            } else {
                if (FragmentModifier.space(e.getLastToken(), tokens.get(i))) {
                    e.add(TokenCreator.createWS());
                }
                adopt(e, tokens.get(i));
            }
        }
        return e;
    }

    private static void adopt(SQLFragment f, ITokenDescriptor t) {
        f.getChildren().add(t);
        t.setParentFragment(f);
    }

    public ISQLFragment createExpressionBasedOnNumber(Number n) {
        boolean decimal = n instanceof Double || n instanceof Float || n instanceof BigDecimal;
        String text = decimal ? BigDecimal.valueOf(Math.abs(n.doubleValue())).stripTrailingZeros().toPlainString()
                : String.valueOf(Math.abs(n.longValue()));
        Token num = new Token(decimal ? 76 : 75, EnumTokenClass.NUMBER, null, text);
        return n.doubleValue() < 0 ? SQLFragment.create(EXPRESSION, operator(48), num)
                : SQLFragment.create(EXPRESSION, num);
    }

    /** E over one token of the kind the lexer gives the text: 'abc%' is a string literal. */
    public ISQLFragment createExpressionBasedOnToken(String text) {
        Token t = Lexer.lex(text, version, null).get(0);
        return SQLFragment.create(EXPRESSION, new Token(t.getType(), t.getTokenClass(), t.getTokenType(), text));
    }

    public ISQLFragment createExpressionBasedOnToken(int type) {
        return SQLFragment.create(EXPRESSION, operator(type));
    }

    public ISQLFragment createExpressionBasedOnKeyword(String kw) {
        return SQLFragment.create(EXPRESSION, TokenCreator.keyword(kw, null));
    }

    /** NAME(P1, P2, ...); the list is copied, parameters that are not expressions are wrapped in one. */
    public ISQLFragment createBuilInFunctionFragment(String name, List<ISQLFragment> params) {
        SQLFragment bf = SQLFragment.create(BUILTINFUNCTION, TokenCreator.keyword(name, null), paren(35));
        for (ISQLFragment p : new ArrayList<>(params)) {
            if (bf.getChildren().size() > 2) {
                append(bf, paren(40));
            }
            append(bf, expr(p));
        }
        return append(bf, paren(36));
    }

    /** CASE WHEN c THEN v ... [ELSE e] END from (condition, value) pairs and an optional last ELSE part. */
    public ISQLFragment createCaseExpression(List<ISQLFragment> parts) {
        SQLFragment c = SQLFragment.create(CASEEXPRESSION, TokenCreator.keyword("CASE", null));
        for (int i = 0; i < parts.size(); i += 2) {
            if (i + 1 < parts.size()) {
                append(c, TokenCreator.keyword("WHEN", null), parts.get(i), TokenCreator.keyword("THEN", null),
                        expr(parts.get(i + 1)));
            } else {
                append(c, TokenCreator.keyword("ELSE", null), expr(parts.get(i)));
            }
        }
        return append(c, TokenCreator.keyword("END", null));
    }

    /** [catalog.][schema.][table.]column from the given strings, null parts left out. */
    public IColumnName createColumnName(String catalog, String schema, String table, String column) {
        SQLFragment cn = SQLFragment.create(COLUMNNAME);
        String[] parts = {catalog, schema, table, column};
        EnumSQLTypes[] roles = {EnumSQLTypes.CATALOG, EnumSQLTypes.SCHEMA, EnumSQLTypes.TABLE, EnumSQLTypes.COLUMN};
        for (int i = 0; i < 4; i++) {
            if (parts[i] != null) {
                append(cn, TokenCreator.identifier(parts[i], roles[i]));
                if (i < 3) {
                    append(cn, paren(39));
                }
            }
        }
        return (IColumnName) cn;
    }

    public ICondition createCondition(IConditionBody body) {
        return (ICondition) SQLFragment.create(CONDITION, body);
    }

    /** (C) */
    public IConditionBody createConditionBodyBasedOnCondition(ICondition c) {
        return (IConditionBody) SQLFragment.create(CONDITIONBODY, paren(35), c, paren(36));
    }

    public IConditionBody createConditionBodyBasedOnColumns(IColumnName l, IColumnName r, int op) {
        return createConditionBodyBasedOnExpressions(l, r, op);
    }

    public IConditionBody createConditionBodyBasedOnExpressions(ISQLFragment l, ISQLFragment r, int op) {
        return createConditionBodyBasedOnExpressions(l, r, operator(op));
    }

    /** L op R with the given operator token moved in. */
    public IConditionBody createConditionBodyBasedOnExpressions(ISQLFragment l, ISQLFragment r, ITokenDescriptor op) {
        return (IConditionBody) append(SQLFragment.create(CONDITIONBODY), side(l, true), op, side(r, false));
    }

    public IConditionBody createConditionBodyBasedOnExpressionsAndLike(ISQLFragment l, ISQLFragment r) {
        return createConditionBodyBasedOnExpressions(l, r, TokenCreator.keyword("LIKE", null));
    }

    public IConditionBody createIsNullFragment(ISQLFragment x) {
        return (IConditionBody) append(SQLFragment.create(CONDITIONBODY), side(x, true),
                TokenCreator.keyword("IS", null), TokenCreator.keyword("NULL", null));
    }

    public IConditionBody createIsNotNullFragment(ISQLFragment x) {
        return (IConditionBody) append(SQLFragment.create(CONDITIONBODY), side(x, true),
                TokenCreator.keyword("IS", null), TokenCreator.keyword("NOT", null), TokenCreator.keyword("NULL", null));
    }

    /** Inserts " WHERE b1 op b2 ..." after the FROM clause (after the select clause without one). */
    public void createWhereClause(ISelectStatement s, IConditionBody[] bodies, String op) {
        ICondition c = createCondition(bodies[0]);
        for (int i = 1; i < bodies.length; i++) {
            FragmentModifier.addConditionBodyToCondition(bodies[i], c, op);
        }
        createWhereClause(s, c);
    }

    public void createWhereClause(ISelectStatement s, ICondition c) {
        SQLFragment st = (SQLFragment) s;
        ISQLFragment after = s.getFromClause() != null ? s.getFromClause() : s.getSelectClause();
        st.add(st.indexOf(after) + 1, append(SQLFragment.create(WHERECLAUSE, TokenCreator.createWS(),
                TokenCreator.keyword("WHERE", null)), c));
    }

    /** SELECT x -> SELECT kw x; an existing preamble is kept. */
    public void createPreamble(ISelectStatement s, String kw) {
        if (s.getPreamble() == null) {
            SQLFragment sc = (SQLFragment) s.getSelectClause();
            sc.add(1, TokenCreator.createWS());
            sc.add(2, SQLFragment.create(SELECTPREAMBLE, TokenCreator.keyword(kw, null)));
        }
    }

    /** Appends ", [catalog.][schema.]table.column" to the select clause; column "*" gives a star column. */
    public void createSelectColumn(String catalog, String schema, String table, String column, ISelectClause sc) {
        SQLFragment col;
        if (column.equals("*")) {
            SQLFragment q = (SQLFragment) createColumnName(catalog, schema, table, null);
            col = SQLFragment.create(SELECTCOLUMN, q.getChildren().toArray(new IParserObject[0]));
            col.add(TokenCreator.createToken(EnumSQLTypes.STAR, 50));
        } else {
            col = SQLFragment.create(SELECTCOLUMN, expr(createColumnName(catalog, schema, table, column)));
        }
        append((SQLFragment) sc, paren(40), col);
    }

    /** (sub) alias */
    public ITableReference createTableReference(ISelectStatement sub, String alias) {
        return (ITableReference) append(SQLFragment.create(TABLEREFERENCE, paren(35), sub, paren(36)),
                TokenCreator.identifier(alias, EnumSQLTypes.ALIAS));
    }

    private static ITokenDescriptor paren(int type) {
        return TokenCreator.createToken(null, type);
    }

    private static ITokenDescriptor operator(int type) {
        return TokenCreator.createToken(EnumSQLTypes.EXPRESSION_OPERATOR, type);
    }

    private static ISQLFragment expr(ISQLFragment x) {
        return x.getType() == EXPRESSION ? x : SQLFragment.create(EXPRESSION, x);
    }

    /** The operand as a side wrapper: LE[E] on the left, RE[LE[E]] on the right; wrappers of that side kept (D11). */
    private static ISQLFragment side(ISQLFragment x, boolean left) {
        EnumFragmentType t = x.getType();
        if (t == (left ? LEFTEXPRESSION : RIGHTEXPRESSION)) {
            return x;
        }
        if (left) {
            return t == RIGHTEXPRESSION ? side(x.getOwnedFragments()[0], true) : SQLFragment.create(LEFTEXPRESSION, expr(x));
        }
        return SQLFragment.create(RIGHTEXPRESSION, t == LEFTEXPRESSION ? x : SQLFragment.create(LEFTEXPRESSION, expr(x)));
    }
}
