/* Stand-in for the maker's SQL parser library (com.idera.sql.model.commands.ifaces.dml). */
package com.idera.sql.model.commands.ifaces.dml;

import com.idera.sql.model.ifaces.ISQLFragment;

public interface ISelectClause extends ISQLFragment {
    ISelectColumn[] getColumns();
}
