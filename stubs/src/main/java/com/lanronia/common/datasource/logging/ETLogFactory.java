/* Stand-in for the maker's datasource library (com.lanronia.common.datasource.logging). */
package com.lanronia.common.datasource.logging;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Plugin;

public final class ETLogFactory {
    private ETLogFactory() {}

    /** The plug-in may be null: the log is named after the class only. */
    public static Log getLog(Plugin plugin, Class<?> c) {
        return LogFactory.getLog(c);
    }
}
