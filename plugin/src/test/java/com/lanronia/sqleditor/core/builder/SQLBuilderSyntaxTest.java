/*
 * Checks the SQL builder's syntax markers: one error per broken file, removed by an incremental
 * build once the file is fixed or by a clean build, and none for a file over the parsing size
 * limit.
 */
package com.lanronia.sqleditor.core.builder;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.lanronia.sqleditor.core.SQLFolderBuild;
import com.lanronia.sqleditor.core.TestProjects;
import com.lanronia.sqleditor.host.EclipseRunner;
import com.lanronia.talon.core.utils.ETTalonCore;

/**
 * Syntax markers as the start command makes them: a folder of .sql files built by the builder job.
 */
@RunWith( EclipseRunner.class )
public class SQLBuilderSyntaxTest
{
    /**
     * The WHERE on the third line has no expression, so the marker is on that line at the ';'.
     */
    private static final String BROKEN = "SELECT a\nFROM t\nWHERE ;\n";

    private static final String MARKER =
        "bad.sql:3: ERROR org.eclipse.core.resources.problemmarker: Syntax error: expected expression, found ';'";

    @Test
    public void brokenFileGetsOneErrorMarkerUntilItIsFixed() throws Exception
    {
        // good.sql puts a parenthesised function call and a cast in its condition and must get no
        // marker.
        IProject project = SQLFolderBuild.open( TestProjects.folder( "syntax", "good.sql",
            "SELECT a FROM t WHERE (UPPER(a)) = 'X' AND (a::int) > 3;\n",
            "bad.sql", BROKEN ) );
        SQLFolderBuild.build( project );
        assertEquals( List.of( MARKER ), SQLFolderBuild.markers( project ) );
        // Writing new contents marks the file changed, so the incremental build checks it again
        // and drops its marker.
        project.getFile( "bad.sql" ).setContents( new ByteArrayInputStream( "SELECT a FROM t;\n".getBytes() ), true,
            false, null );
        project.build( IncrementalProjectBuilder.INCREMENTAL_BUILD, null );
        assertEquals( List.of(), SQLFolderBuild.markers( project ) );
        project.delete( true, true, null );
    }

    @Test
    public void cleanRemovesTheMarkers() throws Exception
    {
        IProject project = SQLFolderBuild.open( TestProjects.folder( "syntaxclean", "bad.sql", BROKEN, "sub/bad.sql",
            BROKEN ) );
        SQLFolderBuild.build( project );
        // Markers are sorted by path, so bad.sql comes before sub/bad.sql.
        assertEquals( List.of( MARKER, "sub/" + MARKER ), SQLFolderBuild.markers( project ) );
        project.build( IncrementalProjectBuilder.CLEAN_BUILD, null );
        assertEquals( List.of(), SQLFolderBuild.markers( project ) );
        project.delete( true, true, null );
    }

    @Test
    public void fileOverTheParsingLimitGetsNoMarker() throws Exception
    {
        // The same broken text padded with a comment of MAX_PARSED_FILE_SIZE characters, so the
        // file exceeds the limit; only the small bad.sql keeps its marker.
        String large = BROKEN + "-- " + "x".repeat( (int) ETTalonCore.MAX_PARSED_FILE_SIZE );
        IProject project = SQLFolderBuild.open( TestProjects.folder( "syntaxlarge", "bad.sql", BROKEN, "large.sql",
            large ) );
        SQLFolderBuild.build( project );
        assertEquals( List.of( MARKER ), SQLFolderBuild.markers( project ) );
        project.delete( true, true, null );
    }
}
