/* Stand-in for the maker's SQL parser library (com.idera.sql.utils). */
package com.idera.sql.utils;

import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;

public class FragmentUtils {
    /** The nearest ancestor of that type, starting at f itself when includeSelf; null if none. */
    public static ISQLFragment getAncestorFragment(ISQLFragment f, EnumFragmentType type, boolean includeSelf) {
        ISQLFragment a = includeSelf ? f : f.getParent();
        while (a != null && a.getType() != type) {
            a = a.getParent();
        }
        return a;
    }

    public static ITokenDescriptor getFirstNonWSToken(ISQLFragment f) {
        for (ITokenDescriptor t : f.getTokens()) {
            if (!TokenUtils.isWS(t)) {
                return t;
            }
        }
        return null;
    }
}
