/*
 * Opens a folder project of four files holding the same four-line statement, builds it, reads back
 * the problem markers and expects them in file-name order. Only the line ends (LF, CRLF, CR) and a
 * leading byte order mark differ between the files, and the project is deleted at the end.
 */
package com.lanronia.sqleditor.core.framework.util;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.lanronia.sqleditor.core.SQLFolderBuild;
import com.lanronia.sqleditor.core.TestProjects;
import com.lanronia.sqleditor.host.EclipseRunner;

/**
 * Markers of an error at the start of line 4 land on line 4 whatever the line ends (the builder maps offsets to
 * lines with FileLineNumberProvider).
 */
@RunWith( EclipseRunner.class )
public class FileLineNumberProviderTest
{
    private static String text( String end )
    {
        // Four lines with the fourth starting at '=', so WHERE has no expression. Every line, the
        // last included, is followed by end.
        return "SELECT a" + end + "FROM t" + end + "WHERE" + end + "= 1" + end;
    }

    @Test
    public void markersLandOnTheirLineWithEveryLineEnd() throws Exception
    {
        IProject project = SQLFolderBuild.open( TestProjects.folder( "lines", "lf.sql", text( "\n" ), "crlf.sql",
            text( "\r\n" ), "cr.sql", text( "\r" ), "bom.sql", "\uFEFF" + text( "\n" ) ) );
        SQLFolderBuild.build( project );
        String marker = ":4: ERROR org.eclipse.core.resources.problemmarker: Syntax error: expected expression, found '='";
        assertEquals( List.of( "bom.sql" + marker, "cr.sql" + marker, "crlf.sql" + marker, "lf.sql" + marker ),
            SQLFolderBuild.markers( project ) );
        // Deletes the project with force, removing its files from disk as well.
        project.delete( true, true, null );
    }
}
