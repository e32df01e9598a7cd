/* Stand-in for the maker's Talon core library (com.lanronia.talon.core.utils). */
package com.lanronia.talon.core.utils;

import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;

public final class ETParserVersionSupport {
    private ETParserVersionSupport() {}

    public static EnumParserVersion getParserVersion(IETDBContentProvider provider) {
        return getParserVersionByDatasource(provider.getDatasource());
    }

    /** The dialect of the datasource's server type (GENERIC for JDBC); null without a datasource. */
    public static EnumParserVersion getParserVersionByDatasource(IETDatasource ds) {
        if (ds == null) return null;
        return ds.getServerType() == EnumServerType.JDBC ? EnumParserVersion.GENERIC
                : EnumParserVersion.valueOf(ds.getServerType().name());
    }
}
