/* Stand-in for the maker's Talon core library (com.lanronia.talon.core.contentproviders). */
package com.lanronia.talon.core.contentproviders;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.talon.core.support.IETContentProvider;

public interface IETDBContentProvider extends IETContentProvider {
    IETDatasource getDatasource();

    /** True when a connection to the datasource is open or can be opened. */
    boolean isConnected();

    /** The existing schemas of the connection's search path, in order; null when not connected. */
    String[] getSchemaPath(String catalog);
}
