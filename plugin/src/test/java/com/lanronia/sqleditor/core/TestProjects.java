package com.lanronia.sqleditor.core;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Test folders of .sql files under the build's temporary directory, opened as SQL projects, and the local
 * PostgreSQL database the tests' datasources point at.
 */
public final class TestProjects
{
    public static final String URL = "jdbc:postgresql://localhost:5432/sqleditor";
    public static final String SETTINGS = ".settings/com.lanronia.talon.core.prefs";

    private TestProjects() {}

    /** A new folder named {@code name} holding the given files: name, content, name, content... */
    public static File folder( String name, String... files ) throws IOException
    {
        File folder = new File( System.getProperty( "java.io.tmpdir" ), "projects/" + name );
        folder.mkdirs();
        for ( int i = 0; i < files.length; i += 2 )
            write( new File( folder, files[i] ), files[i + 1] );
        return folder;
    }

    /**
     * An SQL project named {@code name} with the given files and, for a non-null server type, a datasource of that
     * type (one datasource id per type, so the projects of a type share one connection).
     */
    public static IProject project( String name, String serverType, String... files ) throws IOException, CoreException
    {
        File folder = folder( name, files );
        if ( serverType != null )
            write( new File( folder, SETTINGS ), settings( serverType.toLowerCase(), serverType ) );
        return SQLFolderBuild.open( folder );
    }

    /** The folder settings of a datasource of the given server type backed by the local PostgreSQL database. */
    public static String settings( String id, String serverType )
    {
        return "datasource=" + id + "\nserverType=" + serverType + "\nserverVersion=15\nurl=" + URL
            + "\nuser=postgres\npassword=postgres\n";
    }

    public static void write( File file, String content ) throws IOException
    {
        file.getParentFile().mkdirs();
        Files.writeString( file.toPath(), content );
    }

    /** Runs DDL (or any statements without results) on the local PostgreSQL database. */
    public static void execute( String... statements ) throws SQLException
    {
        Properties login = new Properties();
        login.setProperty( "user", "postgres" );
        login.setProperty( "password", "postgres" );
        try ( Connection connection = new org.postgresql.Driver().connect( URL, login );
              Statement statement = connection.createStatement() )
        {
            for ( String sql : statements )
                statement.execute( sql );
        }
    }
}
