/* Stand-in for the maker's SQL parser library (com.idera.sql.model.commands.ifaces). */
package com.idera.sql.model.commands.ifaces;

import com.idera.sql.model.ifaces.ISQLFragment;

public interface IUseStatement extends ISQLFragment {
    String getDatabaseName();
}
