/* Stand-in for the maker's Talon core library (com.lanronia.talon.core). */
package com.lanronia.talon.core;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/** The stand-in bundle's activator; its preferences hold SQLEDITOR_SEMANTIC_VALIDATION_SEVERITY_LEVEL. */
public class ETTalonCorePlugin extends Plugin {
    private static ETTalonCorePlugin plugin;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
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
