/* Stand-in for the maker's SQL parser library (com.idera.sql.parsingframework.ifaces). */
package com.idera.sql.parsingframework.ifaces;

import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumSQLTypes;
import com.idera.sql.model.infrastructure.EnumTokenClass;

public interface ITokenDescriptor extends IParserObject {
    int getType();

    EnumSQLTypes getTokenType();

    EnumTokenClass getTokenClass();

    String getValue();

    void setValue(String value);

    ISQLFragment getParentFragment();

    void setParentFragment(ISQLFragment parent);

    int getStreamPosition();

    int getLength();
}
