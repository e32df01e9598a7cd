/*
 * Checks the plugins' preference defaults, and that a full build of an SQL project checks each
 * .sql file in its folders.
 */
package com.lanronia.sqleditor.core;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Preferences;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.lanronia.sqleditor.core.transformations.preferences.SQLTransformationsPreferences;
import com.lanronia.sqleditor.host.EclipseRunner;
import com.lanronia.talon.core.ETTalonCorePlugin;

@RunWith( EclipseRunner.class )
public class PluginTest
{
    @Test
    public void preferenceInitializersSetTheDefaults()
    {
        Preferences prefs = SQLEditorCorePlugin.getDefault().getPluginPreferences();
        // Every transformation preference defaults to WARNING except those whose key starts with
        // TRANS_NULLABLE, which default to IGNORE; the key is the assertion message, naming the
        // one that fails.
        for ( String key : SQLTransformationsPreferences.getTransformationsPreferences() )
            assertEquals( key, key.startsWith( "TRANS_NULLABLE" ) ? "IGNORE" : "WARNING", prefs.getDefaultString( key ) );
        assertEquals( "WARNING", ETTalonCorePlugin.getDefault().getPluginPreferences()
            .getDefaultString( "SQLEDITOR_SEMANTIC_VALIDATION_SEVERITY_LEVEL" ) );
    }

    @Test
    public void fullBuildChecksEverySQLFile() throws Exception
    {
        // notes.txt must not be checked, and sub/b.sql shows that the build walks into subfolders.
        File folder = TestProjects.folder( "fullbuild", "a.sql", "SELECT 1;", "sub/b.sql", "SELECT 2;", "notes.txt", "x" );
        IProject project = SQLFolderBuild.open( folder );
        List<String> checked = new ArrayList<>();
        // A monitor that records only the Checking sub-tasks, one per file the builder checks.
        project.build( IncrementalProjectBuilder.FULL_BUILD, new NullProgressMonitor()
        {
            @Override
            public void subTask( String name )
            {
                if ( name.startsWith( "Checking" ) )
                    checked.add( name );
            }
        } );
        // Names are workspace paths that start with the project name, a.sql before sub/b.sql.
        assertEquals( List.of( "Checking /fullbuild/a.sql", "Checking /fullbuild/sub/b.sql" ), checked );
        project.delete( true, true, null );
    }
}
