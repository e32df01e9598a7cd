/*
 * Writes the text to a temporary file, parses it with a fragment manager of the given dialect and
 * deletes the file, returning the manager for the tests to query.
 */
package com.lanronia.sqleditor.core;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.infrastructure.EnumCharacterSet;
import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.idera.sql.model.infrastructure.FragmentManagerFactory;

/**
 * Parses SQL text as SQLBuilder does: written to a file, read back by a fragment manager of the dialect.
 */
public final class TestParsing
{
    private TestParsing() {}

    public static IFragmentManager parse( EnumParserVersion version, String text ) throws IOException
    {
        File file = File.createTempFile( "parse", ".sql" );
        Files.writeString( file.toPath(), text );
        IFragmentManager fragmentManager = FragmentManagerFactory.createFragmentManager( version );
        // Files.writeString writes UTF-8, so the manager is told to read UTF-8.
        fragmentManager.parse( file, EnumCharacterSet.valueFromCharset( StandardCharsets.UTF_8 ) );
        file.delete();
        return fragmentManager;
    }
}
