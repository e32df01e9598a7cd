/*
 * Launches an OSGi framework in this JVM, installs every bundle whose manifest is on the class
 * path and starts them. The framework is kept in a static field, so later calls get the same one.
 * start is synchronized, and both bundle and main go through it, so any of them can be the first
 * to launch the framework. main loads a class from the plug-in bundle, calls its static run method
 * with an absolute folder path, and then stops the framework.
 */
package com.lanronia.sqleditor.host;

import java.io.File;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.Manifest;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Starts a headless Eclipse (Equinox) in this JVM with every bundle found on the class path: the platform
 * bundles, the stand-in bundle, the plug-in and its test fragment. One framework per JVM.
 */
public final class EclipseHost
{
    public static final String PLUGIN = "com.lanronia.sqleditor.core";

    /**
     * These bundles are started first, in this order, with options 0, so they activate at once
     * whatever their activation policy.
     */
    private static final String[] EAGER = { "org.apache.felix.scr", "org.eclipse.equinox.common",
        "org.eclipse.core.runtime" };

    private static Framework framework;

    private EclipseHost() {}

    public static synchronized Framework start() throws Exception
    {
        if ( framework != null )
            return framework;
        // Each launch gets a new temporary directory, and the install, configuration, user and
        // instance areas are subfolders of it given as file URIs.
        File area = Files.createTempDirectory( "eclipse" ).toFile();
        Map<String, String> props = new HashMap<>();
        for ( String name : new String[] { "install", "configuration", "user", "instance" } )
            props.put( "osgi." + name + ".area", new File( area, name ).toURI().toString() );
        props.put( Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT );
        // Together with osgi.parentClassloader set to fwk, these packages come from the loader
        // outside the framework, so tests inside bundles share JUnit and Hamcrest classes with the
        // runner.
        props.put( Constants.FRAMEWORK_BOOTDELEGATION, "org.junit,org.junit.*,junit.*,org.hamcrest,org.hamcrest.*" );
        props.put( "osgi.parentClassloader", "fwk" );
        props.put( "osgi.compatibility.bootdelegation", "false" );
        // Uses the first FrameworkFactory the ServiceLoader finds, and the iterator throws if
        // there is none.
        Framework fw = ServiceLoader.load( FrameworkFactory.class ).iterator().next().newFramework( props );
        fw.start();
        List<Bundle> bundles = new ArrayList<>();
        Enumeration<URL> manifests = EclipseHost.class.getClassLoader().getResources( "META-INF/MANIFEST.MF" );
        while ( manifests.hasMoreElements() )
        {
            URL url = manifests.nextElement();
            String name;
            try ( InputStream in = url.openStream() )
            {
                name = new Manifest( in ).getMainAttributes().getValue( Constants.BUNDLE_SYMBOLICNAME );
            }
            // The framework's own bundle is already running as the system bundle. startsWith
            // catches a name that carries directives after a semicolon.
            if ( name == null || name.startsWith( "org.eclipse.osgi;" ) || name.equals( "org.eclipse.osgi" ) )
                continue;
            // For a jar URL the location is the jar file. For a folder such as
            // classes/META-INF/MANIFEST.MF, two parents up gives the classes folder.
            File location = "jar".equals( url.getProtocol() )
                ? new File( ( (JarURLConnection) url.openConnection() ).getJarFileURL().toURI() )
                : new File( url.toURI() ).getParentFile().getParentFile();
            bundles.add( fw.getBundleContext().installBundle( "reference:" + location.toURI() ) );
        }
        StringBuilder problems = new StringBuilder();
        for ( String eager : EAGER )
            for ( Bundle bundle : bundles )
                if ( bundle.getSymbolicName().equals( eager ) )
                    startBundle( bundle, 0, problems );
        // Fragments have a Fragment-Host header and cannot be started. START_ACTIVATION_POLICY
        // lets lazily activated bundles wait for their first class load.
        for ( Bundle bundle : bundles )
            if ( bundle.getHeaders().get( Constants.FRAGMENT_HOST ) == null )
                startBundle( bundle, Bundle.START_ACTIVATION_POLICY, problems );
        // Failures are gathered and printed rather than thrown, so one failing bundle does not
        // stop the others.
        if ( problems.length() > 0 )
            System.err.println( "Bundles that did not start:" + problems );
        framework = fw;
        return fw;
    }

    private static void startBundle( Bundle bundle, int options, StringBuilder problems )
    {
        try
        {
            bundle.start( options );
        }
        catch ( BundleException e )
        {
            problems.append( "\n  " ).append( bundle.getSymbolicName() ).append( ": " ).append( e.getMessage() );
        }
    }

    /**
     * The first call also launches the framework, and a name with no installed bundle throws.
     */
    public static Bundle bundle( String symbolicName ) throws Exception
    {
        for ( Bundle bundle : start().getBundleContext().getBundles() )
            if ( symbolicName.equals( bundle.getSymbolicName() ) )
                return bundle;
        throw new IllegalStateException( "No bundle " + symbolicName );
    }

    /**
     * The start command: builds the folder of .sql files named by the first argument as an SQL project and prints
     * its markers (see SQLFolderBuild in the plug-in's test fragment).
     */
    public static void main( String[] args ) throws Exception
    {
        if ( args.length != 1 || !new File( args[0] ).isDirectory() )
        {
            System.err.println( "usage: EclipseHost <folder of .sql files>" );
            System.exit( 2 );
        }
        int status = 1;
        try
        {
            Class<?> build = bundle( PLUGIN ).loadClass( "com.lanronia.sqleditor.core.SQLFolderBuild" );
            build.getMethod( "run", String.class ).invoke( null, new File( args[0] ).getAbsolutePath() );
            status = 0;
        }
        finally
        {
            // Runs even when run throws, and waits at most 10000 ms for the framework to stop.
            framework.stop();
            framework.waitForStop( 10000 );
        }
        System.exit( status );
    }
}
