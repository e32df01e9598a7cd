package com.lanronia.sqleditor.core;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.Job;

import com.lanronia.sqleditor.core.builder.job.BuilderJobFactory;

/**
 * The start command's work inside Eclipse, also used by the tests: a folder of .sql files is opened as an SQL
 * project (the SQL nature and the SQL builder), built by the job of BuilderJobFactory, and its markers are listed.
 */
public final class SQLFolderBuild
{
    public static final String NATURE = "com.lanronia.talon.core.sqlnature";
    public static final String BUILDER = "com.lanronia.sqleditor.core.sqlbuilder";

    private SQLFolderBuild() {}

    public static void run( String folder ) throws Exception
    {
        IProject project = open( new File( folder ) );
        build( project );
        for ( String marker : markers( project ) )
            System.out.println( marker );
        ResourcesPlugin.getWorkspace().save( true, null );
    }

    /**
     * Opens the folder as an SQL project whose location is the folder itself (UTF-8 unless the folder's settings
     * say otherwise); auto-building is off.
     */
    public static IProject open( File folder ) throws CoreException
    {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IWorkspaceDescription settings = workspace.getDescription();
        settings.setAutoBuilding( false );
        workspace.setDescription( settings );
        IProject project = workspace.getRoot().getProject( folder.getName() );
        IProjectDescription description = workspace.newProjectDescription( project.getName() );
        description.setLocation( new Path( folder.getAbsolutePath() ) );
        description.setNatureIds( new String[] { NATURE } );
        ICommand command = description.newCommand();
        command.setBuilderName( BUILDER );
        description.setBuildSpec( new ICommand[] { command } );
        if ( !project.exists() )
            project.create( description, null );
        project.open( null );
        project.setDescription( description, null );
        if ( project.getDefaultCharset( false ) == null )
            project.setDefaultCharset( "UTF-8", null );
        project.refreshLocal( IResource.DEPTH_INFINITE, null );
        return project;
    }

    /** Runs the build job that BuilderJobFactory makes for the project and waits for it. */
    public static void build( IProject project ) throws InterruptedException
    {
        Job job = BuilderJobFactory.createBuildJob( project );
        job.schedule();
        Job.getJobManager().join( ResourcesPlugin.FAMILY_MANUAL_BUILD, null );
    }

    /** The project's problem markers, one a line: file, line, severity, marker type, message. */
    public static List<String> markers( IProject project ) throws CoreException
    {
        IMarker[] markers = project.findMarkers( IMarker.PROBLEM, true, IResource.DEPTH_INFINITE );
        Arrays.sort( markers, Comparator.comparing( ( IMarker m ) -> m.getResource().getProjectRelativePath().toString() )
            .thenComparingInt( m -> m.getAttribute( IMarker.LINE_NUMBER, 0 ) ) );
        List<String> lines = new ArrayList<>();
        for ( IMarker marker : markers )
            lines.add( marker.getResource().getProjectRelativePath() + ":" + marker.getAttribute( IMarker.LINE_NUMBER, 0 )
                + ": " + new String[] { "INFO", "WARNING", "ERROR" }[marker.getAttribute( IMarker.SEVERITY, 0 )]
                + " " + marker.getType() + ": " + marker.getAttribute( IMarker.MESSAGE, "" ) );
        return lines;
    }
}
