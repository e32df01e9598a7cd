/* Stand-in for the maker's SQL parser library (com.idera.sql.model.ifaces). */
package com.idera.sql.model.ifaces;

import java.util.List;

public interface IBuiltinFunctionFragment extends ISQLFragment {
    List<ISQLFragment> getParameters();
}
