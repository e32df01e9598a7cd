/* Stand-in for the maker's Talon core library (com.lanronia.talon.core). */
package com.lanronia.talon.core;

import com.lanronia.talon.commons.utils.SQLPreferences;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/** The stand-in bundle's activator; its preferences hold SQLEDITOR_SEMANTIC_VALIDATION_SEVERITY_LEVEL (default WARNING). */
public class ETTalonCorePlugin extends Plugin {
    private static ETTalonCorePlugin plugin;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
        getPluginPreferences().setDefault("SQLEDITOR_SEMANTIC_VALIDATION_SEVERITY_LEVEL", SQLPreferences.SEMANTIC_VALIDATION_DEFAULT);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    public static ETTalonCorePlugin getDefault() {
        return plugin;
    }
}
