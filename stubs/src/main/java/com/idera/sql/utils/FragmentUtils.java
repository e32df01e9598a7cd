/* Stand-in for the maker's SQL parser library (com.idera.sql.utils). */
package com.idera.sql.utils;

import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;

public class FragmentUtils {
    public static ISQLFragment getAncestorFragment(ISQLFragment f, EnumFragmentType type, boolean includeSelf) { throw new UnsupportedOperationException(); }
    public static ITokenDescriptor getFirstNonWSToken(ISQLFragment f) { throw new UnsupportedOperationException(); }
}
