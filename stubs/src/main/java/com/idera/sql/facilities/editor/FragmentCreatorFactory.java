/* Stand-in for the maker's SQL editing facilities library (com.idera.sql.facilities.editor). */
package com.idera.sql.facilities.editor;

import com.idera.sql.model.infrastructure.EnumParserVersion;

public class FragmentCreatorFactory {
    public static FragmentCreator getFragmentCreator(EnumParserVersion version) {
        return new FragmentCreator(version);
    }
}
