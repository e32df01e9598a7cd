/* Stand-in for the maker's SQL parser library (com.idera.sql.model.infrastructure). */
package com.idera.sql.model.infrastructure;

import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.parser.FragmentManager;

public final class FragmentManagerFactory {
    private FragmentManagerFactory() {
    }

    public static IFragmentManager createFragmentManager(EnumParserVersion version) {
        return new FragmentManager(version);
    }
}
