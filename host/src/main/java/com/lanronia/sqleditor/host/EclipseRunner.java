package com.lanronia.sqleditor.host;

import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.manipulation.Filter;
import org.junit.runner.manipulation.Filterable;
import org.junit.runner.manipulation.NoTestsRemainException;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.osgi.framework.Bundle;
import org.osgi.framework.wiring.BundleWiring;

/**
 * Runs a test class inside the headless Eclipse: the class is loaded again through the plug-in's bundle (the tests
 * are its fragment) and run by JUnit's default runner with the bundle's class loader as context class loader.
 */
public class EclipseRunner extends Runner implements Filterable
{
    private final BlockJUnit4ClassRunner delegate;
    private final ClassLoader loader;

    public EclipseRunner( Class<?> testClass ) throws Exception
    {
        Bundle plugin = EclipseHost.bundle( EclipseHost.PLUGIN );
        delegate = new BlockJUnit4ClassRunner( plugin.loadClass( testClass.getName() ) );
        loader = plugin.adapt( BundleWiring.class ).getClassLoader();
    }

    @Override
    public Description getDescription()
    {
        return delegate.getDescription();
    }

    @Override
    public void run( RunNotifier notifier )
    {
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader( loader );
        try
        {
            delegate.run( notifier );
        }
        finally
        {
            thread.setContextClassLoader( previous );
        }
    }

    @Override
    public void filter( Filter filter ) throws NoTestsRemainException
    {
        delegate.filter( filter );
    }
}
