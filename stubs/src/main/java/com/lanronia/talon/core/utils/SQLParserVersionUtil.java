/* Stand-in for the maker's Talon core library (com.lanronia.talon.core.utils). */
package com.lanronia.talon.core.utils;

import com.idera.sql.model.infrastructure.EnumParserVersion;

public final class SQLParserVersionUtil {
    private SQLParserVersionUtil() {}

    /** SQL Server and Sybase have catalogs (databases named by USE). */
    public static boolean hasCatalogs(EnumParserVersion version) {
        return version == EnumParserVersion.SQLSERVER || version == EnumParserVersion.SYBASE;
    }
}
