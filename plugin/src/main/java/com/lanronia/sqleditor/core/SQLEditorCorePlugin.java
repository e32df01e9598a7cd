/*
 * Bundle activator that holds the running instance in a static field, set after super.start and
 * cleared before super.stop, so getDefault returns null while the plug-in is not started.
 */
package com.lanronia.sqleditor.core;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the SQL editor core plug-in.
 */
public class SQLEditorCorePlugin extends Plugin
{
    private static SQLEditorCorePlugin plugin;

    public void start( BundleContext context ) throws Exception
    {
        super.start( context );
        plugin = this;
    }

    public void stop( BundleContext context ) throws Exception
    {
        plugin = null;
        super.stop( context );
    }

    public static SQLEditorCorePlugin getDefault()
    {
        return plugin;
    }
}
