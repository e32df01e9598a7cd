/* Stand-in for the maker's SQL editing facilities library (com.idera.sql.facilities.editor). */
package com.idera.sql.facilities.editor;

import java.util.List;

import com.idera.sql.model.commands.ifaces.ICondition;
import com.idera.sql.model.commands.ifaces.IConditionBody;
import com.idera.sql.model.commands.ifaces.ITableReference;
import com.idera.sql.model.commands.ifaces.dml.IColumnName;
import com.idera.sql.model.commands.ifaces.dml.ISelectClause;
import com.idera.sql.model.commands.ifaces.dml.ISelectStatement;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.parsingframework.ifaces.IParserObject;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;

public class FragmentCreator {
    public ISQLFragment createExpression(IParserObject... objs) { throw new UnsupportedOperationException(); }
    public ISQLFragment createExpression(List<ITokenDescriptor> tokens) { throw new UnsupportedOperationException(); }
    public ISQLFragment createExpressionBasedOnNumber(Number n) { throw new UnsupportedOperationException(); }
    public ISQLFragment createExpressionBasedOnToken(String text) { throw new UnsupportedOperationException(); }
    public ISQLFragment createExpressionBasedOnToken(int type) { throw new UnsupportedOperationException(); }
    public ISQLFragment createExpressionBasedOnKeyword(String kw) { throw new UnsupportedOperationException(); }
    public ISQLFragment createBuilInFunctionFragment(String name, List<ISQLFragment> params) { throw new UnsupportedOperationException(); }
    public ISQLFragment createCaseExpression(List<ISQLFragment> parts) { throw new UnsupportedOperationException(); }
    public IColumnName createColumnName(String catalog, String schema, String table, String column) { throw new UnsupportedOperationException(); }
    public ICondition createCondition(IConditionBody body) { throw new UnsupportedOperationException(); }
    public IConditionBody createConditionBodyBasedOnCondition(ICondition c) { throw new UnsupportedOperationException(); }
    public IConditionBody createConditionBodyBasedOnColumns(IColumnName l, IColumnName r, int op) { throw new UnsupportedOperationException(); }
    public IConditionBody createConditionBodyBasedOnExpressions(ISQLFragment l, ISQLFragment r, int op) { throw new UnsupportedOperationException(); }
    public IConditionBody createConditionBodyBasedOnExpressions(ISQLFragment l, ISQLFragment r, ITokenDescriptor op) { throw new UnsupportedOperationException(); }
    public IConditionBody createConditionBodyBasedOnExpressionsAndLike(ISQLFragment l, ISQLFragment r) { throw new UnsupportedOperationException(); }
    public IConditionBody createIsNullFragment(ISQLFragment x) { throw new UnsupportedOperationException(); }
    public IConditionBody createIsNotNullFragment(ISQLFragment x) { throw new UnsupportedOperationException(); }
    public void createWhereClause(ISelectStatement s, IConditionBody[] bodies, String op) { throw new UnsupportedOperationException(); }
    public void createWhereClause(ISelectStatement s, ICondition c) { throw new UnsupportedOperationException(); }
    public void createPreamble(ISelectStatement s, String kw) { throw new UnsupportedOperationException(); }
    public void createSelectColumn(String catalog, String schema, String table, String column, ISelectClause sc) { throw new UnsupportedOperationException(); }
    public ITableReference createTableReference(ISelectStatement sub, String alias) { throw new UnsupportedOperationException(); }
}
