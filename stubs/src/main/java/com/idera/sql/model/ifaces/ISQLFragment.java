/* Stand-in for the maker's SQL parser library (com.idera.sql.model.ifaces). */
package com.idera.sql.model.ifaces;

import java.util.ArrayList;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.model.infrastructure.EnumSQLTypes;
import com.idera.sql.model.infrastructure.EnumTokenClass;
import com.idera.sql.parsingframework.ifaces.IParserObject;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;

public interface ISQLFragment extends IParserObject {
    EnumFragmentType getType();

    ISQLFragment getParent();

    ISQLFragment[] getOwnedFragments();

    ISQLFragment getFragment(EnumFragmentType type);

    ISQLFragment[] getFragments(EnumFragmentType type);

    ISQLFragment[] getFragments(EnumFragmentType type, int depth);

    ArrayList<ITokenDescriptor> getTokens();

    ITokenDescriptor getTokenAtIndex(int index);

    ITokenDescriptor getLastToken();

    String getTokenByTypeValue(EnumSQLTypes type);

    ITokenDescriptor getTokenByTokenClassAndValue(EnumTokenClass tokenClass, String value);

    int getStart();

    int getEnd();

    int getLength();

    int getSQLStart();

    int getSQLLength();

    String getSQL();
}
