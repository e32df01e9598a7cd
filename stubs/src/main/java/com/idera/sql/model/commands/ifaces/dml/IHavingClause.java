/* Stand-in for the maker's SQL parser library (com.idera.sql.model.commands.ifaces.dml). */
package com.idera.sql.model.commands.ifaces.dml;

import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.commands.ifaces.ICondition;

public interface IHavingClause extends ISQLFragment {
    ICondition[] getConditions();
}
