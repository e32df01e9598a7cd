/* Stand-in for the maker's SQL parser library (com.idera.sql.model.commands.ifaces). */
package com.idera.sql.model.commands.ifaces;

import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;

public interface ICondition extends ISQLFragment {
    IConditionBody[] getConditionBodies();

    ITokenDescriptor[] getOperators();

    boolean hasOperator();
}
