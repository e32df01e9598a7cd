/* Stand-in for the maker's SQL editing facilities library (com.idera.sql.facilities.editor). */
package com.idera.sql.facilities.editor;

import com.idera.sql.model.commands.ifaces.ICondition;
import com.idera.sql.model.commands.ifaces.IConditionBody;
import com.idera.sql.model.commands.ifaces.ITableReference;
import com.idera.sql.model.commands.ifaces.dml.IColumnName;
import com.idera.sql.model.commands.ifaces.dml.IFromClause;
import com.idera.sql.model.commands.ifaces.dml.ISelectClause;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.parsingframework.ifaces.IParserObject;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;

public class FragmentModifier {
    public static void replaceFirst(ISQLFragment parent, IParserObject old, IParserObject neu) { throw new UnsupportedOperationException(); }
    public static void addConditionBodyToCondition(IConditionBody b, ICondition c, String op) { throw new UnsupportedOperationException(); }
    public static void removeConditionBodyFromCondition(IConditionBody b, ICondition c) { throw new UnsupportedOperationException(); }
    public static void removeConditionFromFragment(ISQLFragment f, ICondition c) { throw new UnsupportedOperationException(); }
    public static void addTokenToFragment(ISQLFragment f, ITokenDescriptor tok, int index) { throw new UnsupportedOperationException(); }
    public static void assurePreviousTokenIsDelimiter(ISQLFragment f) { throw new UnsupportedOperationException(); }
    public static IParserObject walkFragment(ISQLFragment f) { throw new UnsupportedOperationException(); }
    public static void addOuterJoinOperatorToColumn(IColumnName c) { throw new UnsupportedOperationException(); }
    public static void changeOperatorToOuterJoinOperator(ISQLFragment column, IConditionBody b) { throw new UnsupportedOperationException(); }
    public static void qualifyColumn(ISQLFragment x, ITableReference t) { throw new UnsupportedOperationException(); }
    public static void addTableReferenceToFromClause(IFromClause f, ITableReference t) { throw new UnsupportedOperationException(); }
    public static void addAliasesToAllSelectClauseColumns(ISelectClause sc, String prefix) { throw new UnsupportedOperationException(); }
}
