/* Stand-in for the maker's SQL parser library (com.idera.sql.model.impl). */
package com.idera.sql.model.impl;

import com.idera.sql.model.commands.ifaces.ICondition;
import com.idera.sql.model.commands.ifaces.IConditionBody;
import com.idera.sql.model.commands.ifaces.IJoinClause;
import com.idera.sql.model.commands.ifaces.IOnClause;
import com.idera.sql.model.commands.ifaces.ITableReference;
import com.idera.sql.model.commands.ifaces.IUseStatement;
import com.idera.sql.model.commands.ifaces.dml.IColumnName;
import com.idera.sql.model.commands.ifaces.dml.IDMLStatement;
import com.idera.sql.model.commands.ifaces.dml.IFromClause;
import com.idera.sql.model.commands.ifaces.dml.IGroupByClause;
import com.idera.sql.model.commands.ifaces.dml.IHavingClause;
import com.idera.sql.model.commands.ifaces.dml.ISelectClause;
import com.idera.sql.model.commands.ifaces.dml.ISelectColumn;
import com.idera.sql.model.commands.ifaces.dml.ISelectPreamble;
import com.idera.sql.model.commands.ifaces.dml.ISelectStatement;
import com.idera.sql.model.commands.ifaces.dml.IWhereClause;
import com.idera.sql.model.ifaces.IBuiltinFunctionFragment;
import com.idera.sql.model.ifaces.IDataTypeFragment;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.model.infrastructure.EnumSQLTypes;
import com.idera.sql.model.infrastructure.EnumTokenClass;
import com.idera.sql.parsingframework.ifaces.IParserObject;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A fragment: an ordered list of children (tokens and fragments) with a parent link. Everything the interfaces
 * answer is computed from the current children, so edits show at once.
 */
public class SQLFragment implements ISQLFragment {
    private static final Set<String> BODY_OPERATORS = Set.of("IS", "LIKE", "ILIKE", "IN", "EXISTS");

    private final EnumFragmentType type;
    private ISQLFragment parent;
    private final List<IParserObject> children = new ArrayList<>();

    protected SQLFragment(EnumFragmentType type) {
        this.type = type;
    }

    /** A new fragment of that type (of the class implementing its interface) holding the given children. */
    public static SQLFragment create(EnumFragmentType type, IParserObject... children) {
        SQLFragment f = switch (type) {
            case SELECTSTATEMENT -> new SelectStatement();
            case INSERTSTATEMENT, UPDATESTATEMENT, DELETESTATEMENT -> new DMLStatement(type);
            case USE -> new UseStatement();
            case SELECTCLAUSE -> new SelectClause();
            case SELECTCOLUMN -> new SelectColumn();
            case SELECTPREAMBLE -> new SelectPreamble();
            case FROMCLAUSE -> new FromClause();
            case TABLEREFERENCE -> new TableReference();
            case JOINCLAUSE -> new JoinClause();
            case ONCLAUSE -> new OnClause();
            case WHERECLAUSE -> new WhereClause();
            case HAVINGCLAUSE -> new HavingClause();
            case GROUPBYCLAUSE -> new GroupByClause();
            case CONDITION -> new Condition();
            case CONDITIONBODY -> new ConditionBody();
            case COLUMNNAME -> new ColumnName();
            case BUILTINFUNCTION -> new BuiltinFunction();
            case DATATYPE -> new DataType();
            default -> new SQLFragment(type);
        };
        for (IParserObject c : children) {
            f.add(c);
        }
        return f;
    }

    /** SELECT, INSERT, UPDATE, DELETE: the kinds getFragment does not search inside. */
    public static boolean isStatementType(EnumFragmentType t) {
        return t == EnumFragmentType.SELECTSTATEMENT || t == EnumFragmentType.INSERTSTATEMENT
                || t == EnumFragmentType.UPDATESTATEMENT || t == EnumFragmentType.DELETESTATEMENT;
    }

    /** The owner of a token or fragment, or null. */
    public static SQLFragment ownerOf(IParserObject o) {
        return (SQLFragment) (o instanceof ITokenDescriptor t ? t.getParentFragment() : ((ISQLFragment) o).getParent());
    }

    private static void setOwner(IParserObject o, SQLFragment owner) {
        if (o instanceof ITokenDescriptor t) {
            t.setParentFragment(owner);
        } else {
            ((SQLFragment) o).parent = owner;
        }
    }

    /** Takes o out of its owner's child list (if it is listed there) and clears its owner. */
    public static void detach(IParserObject o) {
        SQLFragment owner = ownerOf(o);
        if (owner != null) {
            owner.remove(o);
        }
        setOwner(o, null);
    }

    /** The live child list; changing it directly does not set parents. */
    public List<IParserObject> getChildren() {
        return children;
    }

    /** Index of o among the direct children (identity), or -1. */
    public int indexOf(IParserObject o) {
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) == o) {
                return i;
            }
        }
        return -1;
    }

    public void add(IParserObject o) {
        add(children.size(), o);
    }

    /** Inserts o at index i (tokens and fragments counted together), moving it out of its old owner. */
    public void add(int i, IParserObject o) {
        SQLFragment owner = ownerOf(o);
        int old = owner == null ? -1 : owner.remove(o);
        if (owner == this && old >= 0 && old < i) {
            i--;
        }
        children.add(i, o);
        setOwner(o, this);
    }

    /** Removes the direct child o; returns its former index or -1. o's owner is cleared when it was listed. */
    public int remove(IParserObject o) {
        int i = indexOf(o);
        if (i >= 0) {
            children.remove(i);
            setOwner(o, null);
        }
        return i;
    }

    /** Puts nw where the direct child old is; old is detached. */
    public void replace(IParserObject old, IParserObject nw) {
        if (old != nw) {
            add(indexOf(old), nw);
            remove(old);
        }
    }

    public void setParent(ISQLFragment parent) {
        this.parent = parent;
    }

    @Override
    public EnumParserObject getObjectType() {
        return EnumParserObject.FRAGMENT;
    }

    @Override
    public EnumFragmentType getType() {
        return type;
    }

    @Override
    public ISQLFragment getParent() {
        return parent;
    }

    @Override
    public ISQLFragment[] getOwnedFragments() {
        return children.stream().filter(c -> c instanceof ISQLFragment).toArray(ISQLFragment[]::new);
    }

    @Override
    public ISQLFragment getFragment(EnumFragmentType t) {
        for (ISQLFragment c : getOwnedFragments()) {
            if (c.getType() == t) {
                return c;
            }
            ISQLFragment f = isStatementType(c.getType()) ? null : c.getFragment(t);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    @Override
    public ISQLFragment[] getFragments(EnumFragmentType t) {
        return getFragments(t, 0);
    }

    @Override
    public ISQLFragment[] getFragments(EnumFragmentType t, int depth) {
        List<ISQLFragment> out = new ArrayList<>();
        collect(t, depth, out);
        return out.toArray(new ISQLFragment[0]);
    }

    private void collect(EnumFragmentType t, int depth, List<ISQLFragment> out) {
        for (ISQLFragment c : getOwnedFragments()) {
            if (c.getType() == t) {
                out.add(c);
            }
            if (depth != 1) {
                ((SQLFragment) c).collect(t, depth > 1 ? depth - 1 : depth, out);
            }
        }
    }

    @Override
    public ArrayList<ITokenDescriptor> getTokens() {
        ArrayList<ITokenDescriptor> out = new ArrayList<>();
        for (IParserObject c : children) {
            if (c instanceof ITokenDescriptor t) {
                out.add(t);
            } else {
                out.addAll(((ISQLFragment) c).getTokens());
            }
        }
        return out;
    }

    @Override
    public ITokenDescriptor getTokenAtIndex(int index) {
        List<ITokenDescriptor> tokens = getTokens();
        return index >= 0 && index < tokens.size() ? tokens.get(index) : null;
    }

    @Override
    public ITokenDescriptor getLastToken() {
        return edge(true, false);
    }

    @Override
    public String getTokenByTypeValue(EnumSQLTypes t) {
        for (ITokenDescriptor tok : getTokens()) {
            if (tok.getTokenType() == t) {
                return tok.getValue();
            }
        }
        return null;
    }

    @Override
    public ITokenDescriptor getTokenByTokenClassAndValue(EnumTokenClass c, String value) {
        for (ITokenDescriptor tok : getTokens()) {
            if (tok.getTokenClass() == c && tok.getValue().equalsIgnoreCase(value)) {
                return tok;
            }
        }
        return null;
    }

    /** The first (or last) token of the subtree, only whitespace and comments left out when significant. */
    private Token edge(boolean last, boolean significant) {
        for (int i = 0; i < children.size(); i++) {
            IParserObject c = children.get(last ? children.size() - 1 - i : i);
            Token t = c instanceof Token tok ? (significant && tok.isTrivia() ? null : tok)
                    : ((SQLFragment) c).edge(last, significant);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    @Override
    public int getStart() {
        Token t = edge(false, false);
        return t == null ? -1 : t.getStreamPosition();
    }

    @Override
    public int getSQLStart() {
        Token t = edge(false, true);
        return t == null ? -1 : t.getStreamPosition();
    }

    @Override
    public int getEnd() {
        Token t = edge(true, true);
        return t == null || t.getStreamPosition() < 0 ? -1 : t.getStreamPosition() + t.getLength() - 1;
    }

    @Override
    public int getLength() {
        return getSQL().length();
    }

    @Override
    public int getSQLLength() {
        return getLength() - (getSQLStart() - getStart());
    }

    @Override
    public String getSQL() {
        StringBuilder sb = new StringBuilder();
        for (ITokenDescriptor t : getTokens()) {
            sb.append(t.getValue());
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return type + "[" + getSQL() + "]";
    }

    /** The first direct child fragment of that type, or null. */
    protected <T> T child(EnumFragmentType t) {
        for (IParserObject c : children) {
            if (c instanceof ISQLFragment f && f.getType() == t) {
                @SuppressWarnings("unchecked")
                T r = (T) f;
                return r;
            }
        }
        return null;
    }

    /** The direct child fragments of that type. */
    protected <T> List<T> all(EnumFragmentType t) {
        List<T> out = new ArrayList<>();
        for (IParserObject c : children) {
            if (c instanceof ISQLFragment f && f.getType() == t) {
                @SuppressWarnings("unchecked")
                T r = (T) f;
                out.add(r);
            }
        }
        return out;
    }

    /** The direct tokens that are neither whitespace nor comments. */
    public List<Token> ownTokens() {
        List<Token> out = new ArrayList<>();
        for (IParserObject c : children) {
            if (c instanceof Token t && !t.isTrivia()) {
                out.add(t);
            }
        }
        return out;
    }

    /** The first direct token with that tokenType, or null. */
    protected ITokenDescriptor token(EnumSQLTypes tt) {
        return ownTokens().stream().filter(t -> t.getTokenType() == tt).findFirst().orElse(null);
    }

    public static class SelectStatement extends SQLFragment implements ISelectStatement {
        SelectStatement() {
            super(EnumFragmentType.SELECTSTATEMENT);
        }

        @Override
        public ISelectPreamble getPreamble() {
            SQLFragment sc = child(EnumFragmentType.SELECTCLAUSE);
            return sc == null ? null : sc.child(EnumFragmentType.SELECTPREAMBLE);
        }

        @Override
        public ISelectClause getSelectClause() {
            return child(EnumFragmentType.SELECTCLAUSE);
        }

        @Override
        public IFromClause getFromClause() {
            return child(EnumFragmentType.FROMCLAUSE);
        }

        @Override
        public IWhereClause getWhereClause() {
            return child(EnumFragmentType.WHERECLAUSE);
        }

        @Override
        public IGroupByClause getGroupByClause() {
            return child(EnumFragmentType.GROUPBYCLAUSE);
        }

        @Override
        public IHavingClause getHavingClause() {
            return child(EnumFragmentType.HAVINGCLAUSE);
        }
    }

    public static class DMLStatement extends SQLFragment implements IDMLStatement {
        DMLStatement(EnumFragmentType type) {
            super(type);
        }
    }

    public static class UseStatement extends SQLFragment implements IUseStatement {
        UseStatement() {
            super(EnumFragmentType.USE);
        }

        @Override
        public String getDatabaseName() {
            List<Token> toks = ownTokens();
            if (toks.size() < 2) {
                return null;
            }
            String v = toks.get(1).getValue();
            return v.length() > 1 && "\"[".indexOf(v.charAt(0)) >= 0 ? v.substring(1, v.length() - 1) : v;
        }
    }

    public static class SelectClause extends SQLFragment implements ISelectClause {
        SelectClause() {
            super(EnumFragmentType.SELECTCLAUSE);
        }

        @Override
        public ISelectColumn[] getColumns() {
            return this.<ISelectColumn>all(EnumFragmentType.SELECTCOLUMN).toArray(new ISelectColumn[0]);
        }
    }

    public static class SelectColumn extends SQLFragment implements ISelectColumn {
        SelectColumn() {
            super(EnumFragmentType.SELECTCOLUMN);
        }

        @Override
        public boolean isStar() {
            return token(EnumSQLTypes.STAR) != null;
        }

        @Override
        public ITokenDescriptor getAlias() {
            return token(EnumSQLTypes.ALIAS);
        }
    }

    public static class SelectPreamble extends SQLFragment implements ISelectPreamble {
        SelectPreamble() {
            super(EnumFragmentType.SELECTPREAMBLE);
        }

        @Override
        public boolean isAllPresent() {
            return ownTokens().stream().anyMatch(t -> t.getValue().equalsIgnoreCase("ALL"));
        }
    }

    public static class FromClause extends SQLFragment implements IFromClause {
        FromClause() {
            super(EnumFragmentType.FROMCLAUSE);
        }

        @Override
        public ITableReference[] getTablesReferences() {
            return this.<ITableReference>all(EnumFragmentType.TABLEREFERENCE).toArray(new ITableReference[0]);
        }
    }

    public static class TableReference extends SQLFragment implements ITableReference {
        private Object dbLink;

        TableReference() {
            super(EnumFragmentType.TABLEREFERENCE);
        }

        public void setDbLink(Object dbLink) {
            this.dbLink = dbLink;
        }

        @Override
        public boolean hasTableName() {
            return getTableName() != null;
        }

        @Override
        public ITokenDescriptor getTableName() {
            return token(EnumSQLTypes.TABLE);
        }

        @Override
        public boolean hasSchema() {
            return getSchema() != null;
        }

        @Override
        public ITokenDescriptor getSchema() {
            return token(EnumSQLTypes.SCHEMA);
        }

        @Override
        public boolean hasCatalog() {
            return getCatalog() != null;
        }

        @Override
        public ITokenDescriptor getCatalog() {
            return token(EnumSQLTypes.CATALOG);
        }

        @Override
        public ITokenDescriptor getAlias() {
            return token(EnumSQLTypes.ALIAS);
        }

        @Override
        public boolean hasJoinClause() {
            return getJoinClause() != null;
        }

        @Override
        public IJoinClause getJoinClause() {
            return child(EnumFragmentType.JOINCLAUSE);
        }

        @Override
        public Object getNestedTable() {
            return child(EnumFragmentType.SELECTSTATEMENT);
        }

        @Override
        public Object getDbLink() {
            return dbLink;
        }
    }

    public static class JoinClause extends SQLFragment implements IJoinClause {
        JoinClause() {
            super(EnumFragmentType.JOINCLAUSE);
        }

        @Override
        public ITableReference getLeftTableReference() {
            return child(EnumFragmentType.TABLEREFERENCE);
        }

        @Override
        public ITableReference[] getRightTableReferences() {
            List<ITableReference> refs = all(EnumFragmentType.TABLEREFERENCE);
            return refs.subList(Math.min(1, refs.size()), refs.size()).toArray(new ITableReference[0]);
        }

        @Override
        public IOnClause getOnClause() {
            return child(EnumFragmentType.ONCLAUSE);
        }
    }

    public static class OnClause extends SQLFragment implements IOnClause {
        OnClause() {
            super(EnumFragmentType.ONCLAUSE);
        }

        @Override
        public ICondition getCondition() {
            return child(EnumFragmentType.CONDITION);
        }
    }

    public static class WhereClause extends SQLFragment implements IWhereClause {
        WhereClause() {
            super(EnumFragmentType.WHERECLAUSE);
        }

        @Override
        public ICondition[] getConditions() {
            return this.<ICondition>all(EnumFragmentType.CONDITION).toArray(new ICondition[0]);
        }

        @Override
        public IConditionBody[] getConditionBodies() {
            ICondition c = child(EnumFragmentType.CONDITION);
            return c == null ? new IConditionBody[0] : c.getConditionBodies();
        }
    }

    public static class HavingClause extends SQLFragment implements IHavingClause {
        HavingClause() {
            super(EnumFragmentType.HAVINGCLAUSE);
        }

        @Override
        public ICondition[] getConditions() {
            return this.<ICondition>all(EnumFragmentType.CONDITION).toArray(new ICondition[0]);
        }
    }

    public static class GroupByClause extends SQLFragment implements IGroupByClause {
        GroupByClause() {
            super(EnumFragmentType.GROUPBYCLAUSE);
        }
    }

    public static class Condition extends SQLFragment implements ICondition {
        Condition() {
            super(EnumFragmentType.CONDITION);
        }

        @Override
        public IConditionBody[] getConditionBodies() {
            return this.<IConditionBody>all(EnumFragmentType.CONDITIONBODY).toArray(new IConditionBody[0]);
        }

        @Override
        public ITokenDescriptor[] getOperators() {
            return ownTokens().stream().filter(t -> t.getTokenType() == EnumSQLTypes.CONDITION_OPERATOR)
                    .toArray(ITokenDescriptor[]::new);
        }

        @Override
        public boolean hasOperator() {
            return getOperators().length > 0;
        }
    }

    public static class ConditionBody extends SQLFragment implements IConditionBody {
        ConditionBody() {
            super(EnumFragmentType.CONDITIONBODY);
        }

        @Override
        public ITokenDescriptor getOperator() {
            for (Token t : ownTokens()) {
                if (Token.isComparison(t.getType()) || t.getTokenClass() == EnumTokenClass.KEYWORD
                        && BODY_OPERATORS.contains(t.getValue().toUpperCase())) {
                    return t;
                }
            }
            return null;
        }

        @Override
        public ISQLFragment[] getExpressions() {
            List<ISQLFragment> out = new ArrayList<>();
            for (ISQLFragment side : new ISQLFragment[] {getLeftExpression(), getRightExpression()}) {
                while (side != null && side.getType() != EnumFragmentType.EXPRESSION) {
                    ISQLFragment[] owned = side.getOwnedFragments();
                    side = owned.length == 1 ? owned[0] : null;
                }
                if (side != null) {
                    out.add(side);
                }
            }
            out.addAll(all(EnumFragmentType.EXPRESSION));
            return out.toArray(new ISQLFragment[0]);
        }

        @Override
        public ISQLFragment getLeftExpression() {
            return child(EnumFragmentType.LEFTEXPRESSION);
        }

        @Override
        public ISQLFragment getRightExpression() {
            return child(EnumFragmentType.RIGHTEXPRESSION);
        }

        @Override
        public boolean hasLeftExpression() {
            return getLeftExpression() != null;
        }

        @Override
        public boolean hasRightExpression() {
            return getRightExpression() != null;
        }

        @Override
        public boolean hasConditions() {
            return getConditions().length > 0;
        }

        @Override
        public ICondition[] getConditions() {
            return this.<ICondition>all(EnumFragmentType.CONDITION).toArray(new ICondition[0]);
        }
    }

    public static class ColumnName extends SQLFragment implements IColumnName {
        ColumnName() {
            super(EnumFragmentType.COLUMNNAME);
        }

        /** The i-th name part counted from the end (0 = column), dots left out. */
        private ITokenDescriptor part(int i) {
            List<Token> parts = ownTokens().stream().filter(t -> t.getType() != 39).toList();
            return i < parts.size() ? parts.get(parts.size() - 1 - i) : null;
        }

        @Override
        public boolean hasName() {
            return getName() != null;
        }

        @Override
        public ITokenDescriptor getName() {
            return part(0);
        }

        @Override
        public boolean hasTable() {
            return getTable() != null;
        }

        @Override
        public ITokenDescriptor getTable() {
            return part(1);
        }

        @Override
        public boolean hasSchema() {
            return getSchema() != null;
        }

        @Override
        public ITokenDescriptor getSchema() {
            return part(2);
        }

        @Override
        public boolean hasCatalog() {
            return getCatalog() != null;
        }

        @Override
        public ITokenDescriptor getCatalog() {
            return part(3);
        }
    }

    public static class BuiltinFunction extends SQLFragment implements IBuiltinFunctionFragment {
        BuiltinFunction() {
            super(EnumFragmentType.BUILTINFUNCTION);
        }

        @Override
        public List<ISQLFragment> getParameters() {
            return all(EnumFragmentType.EXPRESSION);
        }
    }

    public static class DataType extends SQLFragment implements IDataTypeFragment {
        DataType() {
            super(EnumFragmentType.DATATYPE);
        }

        @Override
        public List<ITokenDescriptor> getDataTypeName() {
            List<ITokenDescriptor> out = new ArrayList<>();
            for (Token t : ownTokens()) {
                if (t.getType() == 35) {
                    break;
                }
                out.add(t);
            }
            return out;
        }
    }
}
