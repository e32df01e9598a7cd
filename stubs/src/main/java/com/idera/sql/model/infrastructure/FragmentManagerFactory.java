/* Stand-in for the maker's SQL parser library (com.idera.sql.model.infrastructure). */
package com.idera.sql.model.infrastructure;

import com.idera.sql.model.ifaces.IFragmentManager;

public final class FragmentManagerFactory {
    private FragmentManagerFactory() {
    }

    public static IFragmentManager createFragmentManager(EnumParserVersion version) {
        throw new UnsupportedOperationException();
    }
}
