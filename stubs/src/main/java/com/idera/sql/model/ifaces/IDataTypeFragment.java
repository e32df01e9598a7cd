/* Stand-in for the maker's SQL parser library (com.idera.sql.model.ifaces). */
package com.idera.sql.model.ifaces;

import java.util.List;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;

public interface IDataTypeFragment extends ISQLFragment {
    List<ITokenDescriptor> getDataTypeName();
}
