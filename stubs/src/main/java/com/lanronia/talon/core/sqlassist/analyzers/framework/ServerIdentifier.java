/* Stand-in for the maker's Talon core library (com.lanronia.talon.core.sqlassist.analyzers.framework). */
package com.lanronia.talon.core.sqlassist.analyzers.framework;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;

/** The server an analyzer reads: its type and version and the content provider that reaches it. */
public record ServerIdentifier(EnumServerType serverType, ServerVersion version, IETDBContentProvider provider) {
    public ServerVersion getServerVersion() {
        return version;
    }
}
