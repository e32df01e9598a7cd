package com.lanronia.sqleditor.core;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Test folders of .sql files under the build's temporary directory.
 */
public final class TestProjects
{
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

    public static void write( File file, String content ) throws IOException
    {
        file.getParentFile().mkdirs();
        Files.writeString( file.toPath(), content );
    }
}
