/* Stand-in for the maker's datasource library (com.lanronia.common.datasource.core.support). */
package com.lanronia.common.datasource.core.support;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;

public interface IETDatasource {
    EnumServerType getServerType();

    ServerVersion getServerVersionNumber();
}
