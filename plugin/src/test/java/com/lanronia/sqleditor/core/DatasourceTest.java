/*
 * Tests what a folder's datasource settings change, against the live local PostgreSQL database:
 * semantic markers and their severity preference, which projects a datasource's build job
 * rebuilds, the default schema that a role's search path gives, and what the transformations
 * engine reports without a licence. Each test opens folders as SQL projects through SQLFolderBuild
 * and runs DDL through TestProjects.execute. In its finally block it deletes the projects and
 * restores any plugin preference or workspace setting it changed.
 */
package com.lanronia.sqleditor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.infrastructure.EnumCharacterSet;
import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.idera.sql.model.infrastructure.FragmentManagerFactory;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqleditor.core.builder.job.BuilderJobFactory;
import com.lanronia.sqleditor.core.framework.SQLDefaultCatalogProvider;
import com.lanronia.sqleditor.core.framework.impl.SQLTransformationProblemDetector;
import com.lanronia.sqleditor.core.transformations.EnumTransformationType;
import com.lanronia.sqleditor.core.transformations.SQLTransformationsEngine;
import com.lanronia.sqleditor.host.EclipseRunner;
import com.lanronia.talon.core.ETTalonCorePlugin;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.resources.SQLFileUtil;

/**
 * The jobs of the datasource issue against the local PostgreSQL database; each test makes and drops its own tables.
 */
@RunWith( EclipseRunner.class )
public class DatasourceTest
{
    private static final String URL = TestProjects.URL;
    private static final String SETTINGS = TestProjects.SETTINGS;
    /**
     * Preference key of the semantic severity in the talon core plugin; the first test sets it to
     * ERROR, then IGNORE, and resets it in its finally block.
     */
    private static final String SEVERITY = "SQLEDITOR_SEMANTIC_VALIDATION_SEVERITY_LEVEL";

    /**
     * Folder settings text for a datasource; unlike TestProjects.settings it takes the URL and
     * login and adds catalog=maindb, which the licence test reads back as the current catalog at
     * offset 0.
     */
    private static String settings( String id, String type, String url, String user, String password )
    {
        return "datasource=" + id + "\nserverType=" + type + "\nserverVersion=15\nurl=" + url + "\nuser=" + user
            + "\npassword=" + password + "\ncatalog=maindb\n";
    }

    private static String settings( String id, String type )
    {
        return settings( id, type, URL, "postgres", "postgres" );
    }

    /**
     * Builds the project with the job from BuilderJobFactory and waits for it, then returns its
     * markers as sorted text lines, so a test can compare the whole list at once.
     */
    private static List<String> build( IProject project ) throws Exception
    {
        SQLFolderBuild.build( project );
        return SQLFolderBuild.markers( project );
    }

    @Test
    public void semanticMarkersNameMissingTablesAndColumns() throws Exception
    {
        // Dropping first lets a run succeed after one that failed before its cleanup.
        TestProjects.execute( "DROP TABLE IF EXISTS ta_emp", "CREATE TABLE ta_emp(id int PRIMARY KEY, name varchar(20))" );
        // The first statement names an absent table, the second an absent column of ta_emp, the
        // third only real columns, so two semantic markers are expected.
        IProject project = SQLFolderBuild.open( TestProjects.folder( "semantic", SETTINGS, settings( "semantic", "POSTGRESQL" ),
            "a.sql", "SELECT * FROM missing_table;\nSELECT e.nosuch FROM ta_emp e;\nSELECT id, name FROM ta_emp;\n" ) );
        // No settings file is written, so this project has no datasource; the unterminated string
        // literal gives it a syntax problem.
        IProject plain = SQLFolderBuild.open( TestProjects.folder( "nodatasource",
            "a.sql", "SELECT * FROM missing_table;\nSELECT 'unterminated\n" ) );
        Preferences prefs = ETTalonCorePlugin.getDefault().getPluginPreferences();
        try
        {
            // At the default severity both semantic problems are warnings on the lines of their
            // statements, and the valid third statement gets none.
            assertEquals( List.of( "a.sql:1: WARNING org.eclipse.core.resources.problemmarker: Table or view missing_table does not exist in the search path (public, pg_catalog)",
                "a.sql:2: WARNING org.eclipse.core.resources.problemmarker: Column e.nosuch does not exist in public.ta_emp" ), build( project ) );
            // The severity is read at build time: ERROR keeps the same two markers but changes
            // their severity.
            prefs.setValue( SEVERITY, "ERROR" );
            List<String> errors = build( project );
            assertEquals( 2, errors.size() );
            assertTrue( errors.stream().allMatch( m -> m.contains( ": ERROR " ) ) );
            // IGNORE drops the semantic markers altogether, and the file has no syntax errors, so
            // nothing remains.
            prefs.setValue( SEVERITY, "IGNORE" );
            assertEquals( List.of(), build( project ) );
            // Without a datasource no semantic check runs even though the missing table is named,
            // yet the syntax error is still marked.
            List<String> syntaxOnly = build( plain );
            assertFalse( syntaxOnly.isEmpty() );
            assertTrue( syntaxOnly.toString(), syntaxOnly.stream().noneMatch( m -> m.contains( "does not exist" ) ) );
        }
        finally
        {
            // Restored before the cleanup steps that can throw, so a failed delete does not leave
            // ERROR or IGNORE set for later tests.
            prefs.setToDefault( SEVERITY );
            project.delete( true, true, null );
            plain.delete( true, true, null );
            TestProjects.execute( "DROP TABLE ta_emp" );
        }
    }

    @Test
    public void buildJobOfADatasourceRebuildsOnlyItsFiles() throws Exception
    {
        IProject mine = SQLFolderBuild.open( TestProjects.folder( "jobmine", SETTINGS, settings( "jobmine", "POSTGRESQL" ),
            "a.sql", "SELECT * FROM missing_table;" ) );
        IProject other = SQLFolderBuild.open( TestProjects.folder( "jobother", SETTINGS, settings( "jobother", "POSTGRESQL" ),
            "a.sql", "SELECT * FROM missing_table;" ) );
        IWorkspaceDescription workspace = ResourcesPlugin.getWorkspace().getDescription();
        try
        {
            build( mine );
            build( other );
            // Marker ids are unique, so a new id shows the marker was removed and created again by
            // a rebuild.
            long mineId = marker( mine ).getId(), otherId = marker( other ).getId();
            // The assertions expect the datasource job to touch the files of its projects, which
            // changes their modification stamps.
            long mineStamp = mine.getFile( "a.sql" ).getModificationStamp(), otherStamp = other.getFile( "a.sql" ).getModificationStamp();
            // SQLFolderBuild.open switched auto-building off; it must be on here so touching the
            // files starts a rebuild, and the changed description copy only takes effect through
            // setDescription.
            workspace.setAutoBuilding( true );
            ResourcesPlugin.getWorkspace().setDescription( workspace );
            BuilderJobFactory.createBuildJob( ETConfigurationManager.getContentProviderforDatasource( "jobmine" ) ).schedule();
            // Waits for the job's own family, then for any auto-build the touched files started,
            // before the results are inspected.
            Job.getJobManager().join( ResourcesPlugin.FAMILY_MANUAL_BUILD, null );
            Job.getJobManager().join( ResourcesPlugin.FAMILY_AUTO_BUILD, null );
            assertNotEquals( mineStamp, mine.getFile( "a.sql" ).getModificationStamp() );
            assertNotEquals( mineId, marker( mine ).getId() );
            assertEquals( otherStamp, other.getFile( "a.sql" ).getModificationStamp() );
            assertEquals( otherId, marker( other ).getId() );
        }
        finally
        {
            workspace.setAutoBuilding( false );
            ResourcesPlugin.getWorkspace().setDescription( workspace );
            mine.delete( true, true, null );
            other.delete( true, true, null );
        }
    }

    private static IMarker marker( IProject project ) throws Exception
    {
        IMarker[] markers = project.findMarkers( IMarker.PROBLEM, true, IResource.DEPTH_INFINITE );
        assertEquals( 1, markers.length );
        return markers[0];
    }

    @Test
    public void defaultSchemaIsTheFirstOfTheSearchPath() throws Exception
    {
        // ta_role logs in with its own search path, ta_schema first; the schema is dropped before
        // the role because the role owns it.
        TestProjects.execute( "DROP SCHEMA IF EXISTS ta_schema", "DROP ROLE IF EXISTS ta_role", "CREATE ROLE ta_role LOGIN PASSWORD 'ta'",
            "CREATE SCHEMA ta_schema AUTHORIZATION ta_role", "ALTER ROLE ta_role SET search_path = ta_schema, public" );
        IProject project = SQLFolderBuild.open( TestProjects.folder( "schemas" ) );
        try
        {
            // Each call uses a new datasource id with its own login; the postgres login resolves
            // to public.
            assertEquals( "public", defaultSchema( project, settings( "schemadefault", "POSTGRESQL" ) ) );
            // ta_role's search path puts ta_schema first, so it becomes the default schema.
            assertEquals( "ta_schema", defaultSchema( project, settings( "schemarole", "POSTGRESQL", URL, "ta_role", "ta" ) ) );
            // Port 1 on localhost is expected to refuse the connection; with no connection the
            // default schema is null.
            assertNull( defaultSchema( project, settings( "schemadown", "POSTGRESQL", "jdbc:postgresql://localhost:1/sqleditor", "postgres", "postgres" ) ) );
        }
        finally
        {
            project.delete( true, true, null );
            TestProjects.execute( "DROP SCHEMA ta_schema", "DROP ROLE ta_role" );
        }
    }

    /** The default schema that the transformations engine gets for a file of the project with these settings. */
    private static String defaultSchema( IProject project, String settings ) throws Exception
    {
        // The refresh lets the workspace see the settings file written straight to disk.
        TestProjects.write( project.getLocation().append( SETTINGS ).toFile(), settings );
        project.refreshLocal( IResource.DEPTH_INFINITE, null );
        // Only a handle: the folder has no a.sql, and the engine is asked only about offset 0 of
        // it.
        IFile file = project.getFile( "a.sql" );
        IFragmentManager manager = FragmentManagerFactory.createFragmentManager( EnumParserVersion.POSTGRESQL );
        return new SQLTransformationsEngine( manager, SQLFileUtil.getContentProvider( file ),
            new SQLDefaultCatalogProvider( manager, file ) ).getDefaultSchema( 0 );
    }

    @Test
    public void transformationsAreRefusedWithoutALicence() throws Exception
    {
        TestProjects.execute( "DROP TABLE IF EXISTS ta_emp", "CREATE TABLE ta_emp(id int PRIMARY KEY, name varchar(20))" );
        // The comparison name = NULL is what a NULL_COMPARISON transformation targets, and USE
        // salesdb changes the catalog for the statement after it.
        String text = "SELECT * FROM ta_emp WHERE name = NULL;\nUSE salesdb;\nSELECT id FROM ta_emp;\n";
        // A SQLSERVER datasource on the PostgreSQL connection, so the SQL Server parser and its
        // USE statements apply.
        IProject project = SQLFolderBuild.open( TestProjects.folder( "licence", SETTINGS, settings( "licence", "SQLSERVER" ), "a.sql", text ) );
        try
        {
            // Without a licence neither the build nor the transformation detector reports the NULL
            // comparison.
            assertEquals( List.of(), build( project ) );
            IFile file = project.getFile( "a.sql" );
            IFragmentManager manager = FragmentManagerFactory.createFragmentManager( SQLFileUtil.getParserVersion( file ) );
            // The manager must hold a parse of the file before the detector and the engine query
            // it.
            manager.parse( SQLFileUtil.asFile( file ), EnumCharacterSet.UTF_8 );
            IETDBContentProvider provider = SQLFileUtil.getContentProvider( file );
            SQLDefaultCatalogProvider catalogs = new SQLDefaultCatalogProvider( manager, file );
            SQLTransformationProblemDetector detector = new SQLTransformationProblemDetector( "licence" );
            detector.setFragmentManager( manager );
            detector.setCatalogProvider( catalogs );
            assertEquals( List.of(), detector.detectProblems( new NullProgressMonitor() ) );
            SQLTransformationsEngine engine = new SQLTransformationsEngine( manager, provider, catalogs );
            assertNull( engine.getTransformer( EnumTransformationType.NULL_COMPARISON ) );
            assertFalse( engine.getAvailableTransformations().iterator().hasNext() );
            // Parser version, server type and server version still come from the folder settings.
            assertEquals( EnumParserVersion.SQLSERVER, engine.getParserVersion() );
            assertEquals( EnumServerType.SQLSERVER, engine.getServerType() );
            assertEquals( "15", engine.getServerVersion().toString() );
            // No USE precedes offset 0, so the settings' catalog=maindb applies; from the last
            // SELECT on, USE salesdb has switched it.
            assertEquals( "maindb", engine.getCurrentCatalog( 0 ) );
            assertEquals( "salesdb", engine.getCurrentCatalog( text.lastIndexOf( "SELECT" ) ) );
            assertEquals( "public", engine.getDefaultSchema( 0 ) );
        }
        finally
        {
            project.delete( true, true, null );
            TestProjects.execute( "DROP TABLE ta_emp" );
        }
    }
}
