/* Stand-in for the maker's SQL parser library (com.idera.sql.model.commands.ifaces). */
package com.idera.sql.model.commands.ifaces;

import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;

public interface IConditionBody extends ISQLFragment {
    ITokenDescriptor getOperator();

    ISQLFragment[] getExpressions();

    ISQLFragment getLeftExpression();

    ISQLFragment getRightExpression();

    boolean hasLeftExpression();

    boolean hasRightExpression();

    boolean hasConditions();

    ICondition[] getConditions();
}
