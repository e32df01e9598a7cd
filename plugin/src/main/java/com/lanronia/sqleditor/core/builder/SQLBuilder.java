package com.lanronia.sqleditor.core.builder;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.sqleditor.core.SQLEditorCorePlugin;
import com.lanronia.sqleditor.core.framework.SQLDefaultCatalogProvider;
import com.lanronia.sqleditor.core.framework.SQLProblemDetector;
import com.lanronia.sqleditor.core.framework.SQLProblemDetectorFactory;
import com.lanronia.sqleditor.core.framework.util.FileLineNumberProvider;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.framework.SQLProblem;
import com.lanronia.talon.core.support.resources.SQLFileUtil;
import com.lanronia.talon.core.utils.ETTalonCore;
import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.infrastructure.EnumCharacterSet;
import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.idera.sql.model.infrastructure.FragmentManagerFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;

/**
 * This class is responsible for building markers upon SQL code.
 * 
 */
public class SQLBuilder extends IncrementalProjectBuilder
{
    private static Log log = ETLogFactory.getLog(SQLEditorCorePlugin.getDefault(), SQLBuilder.class);
    
    /**
     * A Space is used to separate the file name and status message
     * in the progress dialog
     */
    public static final String SPACE = " "; //$NON-NLS-1$
    
    /**
     * This buffer is to hold the problem detector per the dependent resource
     */    
    private Map<IResource,List<SQLProblemDetector>> fProblemDetectors;

    protected IProject[] build( int kind, Map args, IProgressMonitor monitor )
        throws CoreException
    {
    	// Detectors are rebuilt on every build, so none from an earlier build are reused;
    	// getTotalWork and compileResource both read this map.
    	fProblemDetectors = new HashMap<IResource,List<SQLProblemDetector>>();
        if ( kind == FULL_BUILD )
        {
            fullBuild( monitor );            
        }
        else
        {
            IResourceDelta delta = getDelta( getProject() );
            // No delta means there is no previous built state to compare against, so everything is
            // rebuilt.
            if ( delta == null )
            {
                fullBuild( monitor );
            }
            else
            {
                incrementalBuild( delta, monitor );
            }
        }
        // Returning null asks for no deltas of other projects in the next build.
        return null;
    }
    
    /**
     * Remove all markers added by Talon for the project and its members at any depth.
     */
    protected void clean( IProgressMonitor monitor )
        throws CoreException
    {
        // Markers are removed at depth zero, on the project and each resource under it.
        getProject().accept( resource -> {
           deleteMarkers( resource );
           return true;
        } );
    }
    
    /**
     * This method is called when it is determined that an entire build needs to be done.
     * 
     * @param monitor   Progress monitor.
     */
    private void fullBuild( IProgressMonitor monitor )
        throws CoreException
    {
        // Detectors must exist before getTotalWork runs, so the monitor is given the whole amount
        // of work up front.
        getProject().accept( resource -> {
           if (SQLFileUtil.isSQLFile(resource)) {
        	   initializeProblemDetectors(resource);
           }
           return true;
        } );
        
        // The total is the sum of every detector's work units, and detectors report progress
        // against it through this same monitor.
        monitor.beginTask("", getTotalWork()); //$NON-NLS-1$
        try
        {
            getProject().accept( new FullSQLBuilderVisitor( monitor ) );
        }
        finally
        {
            monitor.done();
        }
    }
    
    /**
     * Visitor class that finds all sql files in the project.
     */
    private class FullSQLBuilderVisitor implements IResourceVisitor
    {
        private IProgressMonitor monitor;
        
        public FullSQLBuilderVisitor(IProgressMonitor monitor)
        {
            this.monitor = monitor;
        }
        
        @Override
		public boolean visit(IResource resource)
        {
            // Cancellation is checked once per visited resource.
            checkCancel( monitor );
            
            // Returning true keeps descending into folders and non-SQL resources.
            if (!SQLFileUtil.isSQLFile(resource))
              return true;
            
            monitor.subTask( Messages.SQLBuilder_0 + SPACE + resource.getFullPath() );
            try
            {
                compileResource( resource, monitor );
            }
            catch ( CoreException e )
            {
                log.error( e.getLocalizedMessage(), e );
            }
            return true;
        }
    }
    
    /**
     * This method is called when it is determined that an incremental build needs to be done.
     * 
     * @param delta     The resource delta changes.
     * @param monitor   Progress monitor.
     */
    protected void incrementalBuild( IResourceDelta delta, IProgressMonitor monitor ) throws CoreException
    {
        for ( IResourceDelta resourceDelta : delta.getAffectedChildren() )
        {
            // Affected children at any depth need detectors before the visitor below reaches them.
            if ( resourceDelta.getAffectedChildren().length > 0 )
            {
                incrementalBuild( resourceDelta, monitor );
            }
            IResource resource = resourceDelta.getResource();
            if (SQLFileUtil.isSQLFile(resource))
              initializeProblemDetectors(resource);
        }
        
        monitor.beginTask("", getTotalWork()); //$NON-NLS-1$
        try
        {
            delta.accept( new IncrementalSQLBuilderVisitor( monitor ) );
        }
        finally
        {
            monitor.done();
        }
    }
    
    /**
     * Visitor class that is called by IResourceDelta when an incremental build is done.
     */
    private class IncrementalSQLBuilderVisitor implements IResourceDeltaVisitor
    {
        private IProgressMonitor monitor;
        
        public IncrementalSQLBuilderVisitor(IProgressMonitor monitor)
        {
            this.monitor = monitor;
        }
        
        @Override
		public boolean visit(IResourceDelta delta)
        {
            checkCancel( monitor );
            
            if (!SQLFileUtil.isSQLFile(delta.getResource()))
              return true;
            
            monitor.subTask( Messages.SQLBuilder_0 + SPACE + delta.getResource().getFullPath() );
            // Only added and changed files are compiled; removed resources and other delta kinds
            // are passed over.
            switch ( delta.getKind() )
            {
                case IResourceDelta.ADDED:
                case IResourceDelta.CHANGED:
                    try
                    {
                        compileResource( delta.getResource(), monitor );
                    }
                    catch ( CoreException e )
                    {
                        log.error( e.getLocalizedMessage(), e );
                    }
                    break;
            }
            
            return true;
        }
    }
    
    /**
     * Aborts the build when the monitor has been cancelled.
     */
    protected void checkCancel( IProgressMonitor monitor )
    {
        if ( monitor.isCanceled() )
        {
            // Dropping the saved state leaves no delta for the next build, so that build is a full
            // one.
            forgetLastBuiltState();
            throw new OperationCanceledException();
        }
    }
    
    /**
     * This method is for compiling/parsing resources and adding markers.
     * 
     * @param resource          The resource to compile.
     * @throws CoreException    Throws CoreException when there is an error compiling resources.
     */
    @SuppressWarnings("boxing")
    private void compileResource( IResource resource, IProgressMonitor monitor ) throws CoreException
    {
        // Folders and the project also reach here; only files carry SQL text.
        if (!(resource instanceof  IFile))
          return;
        
        IFile iFile = (IFile) resource;
        File file = SQLFileUtil.asFile(iFile);
        // The size limit comes from ETTalonCore, and markers are cleared so a file that is no
        // longer parsed keeps no stale problems.
        if (!ETTalonCore.isParsingEnabledForFile(file.length())) {
            // File too large to handle, exit now and remove all markers for it.
            deleteMarkers( resource );
            return;
        }

        // Cancellation here returns quietly and keeps the old markers; unlike checkCancel, it
        // neither throws nor forgets the built state.
        if (monitor.isCanceled())
          return;
        
		List<SQLProblemDetector> detectors = fProblemDetectors.get(resource);
		List<SQLProblem> problems = new LinkedList<SQLProblem>();
		for (SQLProblemDetector detector : detectors) {
			List<SQLProblem> subProblems = detector.detectProblems(monitor);
			problems.addAll(subProblems);
		}

        // Checked again after detection, so a cancelled run never replaces the existing markers
        // with a partial list.
        if (monitor.isCanceled())
          return;

        // Old markers are deleted only after all detectors have finished, so the file keeps its
        // previous markers until replacements are ready.
        deleteMarkers(resource);
        
        FileLineNumberProvider fileLineNumberProvider = new FileLineNumberProvider(iFile);
        // Line ends must be computed before the factory maps offsets to line numbers.
        fileLineNumberProvider.computeLineEnds();
        
        SQLMarkerFactory factory = new SQLMarkerFactory(iFile, fileLineNumberProvider);
        for (SQLProblem problem : problems)
        {
            factory.createMarker( problem );
        }
    }
    
    /**
     * Calls markers to be deleted in SQL resources.
     * 
     * @param resource The resource to delete markers.
     */
    private void deleteMarkers( IResource resource )
    {
        try
        {
            resource.deleteMarkers( IMarker.PROBLEM, false, IResource.DEPTH_ZERO );
            resource.deleteMarkers( "com.lanronia.sqleditor.transformations.marker", false, IResource.DEPTH_ZERO); //$NON-NLS-1$
        }
        catch ( CoreException e )
        {
            log.error( e.getLocalizedMessage(), e );
        }
    }
    
    /**
     * For an SQL resource, create an aggregation of problem detectors
     *  for the resource.
     */
    private void initializeProblemDetectors(IResource iResource) throws CoreException {
		if (!(iResource instanceof IFile))
			return;
		
		IFile iFile = (IFile) iResource;
		File file = SQLFileUtil.asFile(iFile);
		// A resource removed in a delta no longer exists on disk, so it gets no detectors.
		if (!file.exists())
			return;

		// Parse and get fragment manager, we need it to create the detectors from all datasource related detectors
		EnumParserVersion version = SQLFileUtil.getParserVersion(iFile);
		// One fragment manager, parsed once, is shared by every detector created for this file.
		IFragmentManager fragmentManager = FragmentManagerFactory.createFragmentManager(version);
		try {
			// The charset comes from the workspace setting of the file, and the file is read from
			// disk in that encoding.
			Charset charset = Charset.forName(iFile.getCharset());
			fragmentManager.parse(file, EnumCharacterSet.valueFromCharset(charset));
		} catch (IOException e) {
			// Cannot parse
			IStatus status = new Status(IStatus.ERROR,
					"com.lanronia.sqleditor.core", Status.OK, //$NON-NLS-1$
					Messages.SQLBuilder_2 + iResource.getName(), e);
			// An unparsable file stops detector creation, and this exception propagates out of the
			// build.
			throw new CoreException(status);
		}

		IETDBContentProvider contentProvider = SQLFileUtil.getContentProvider(iFile);
		List<SQLProblemDetector> detectors = new ArrayList<SQLProblemDetector>();
		
		SQLProblem.EnumSQLProblemType[] allTypes = SQLProblem.EnumSQLProblemType.values();
		for (SQLProblem.EnumSQLProblemType curType : allTypes) {
			// Without a content provider the id is null, so only datasource-independent detectors
			// are created.
			String uniqueDataSourceID = (contentProvider != null) ? contentProvider.getUniqueIdentifier() : null;
			// If this detector is datasource independent or if it is datasource dependent and a datasource is defined, create the detector
			if (!curType.isDatasourceDependent() || (uniqueDataSourceID != null) ) {
				SQLProblemDetector problemDetector = SQLProblemDetectorFactory.getInstance().createProblemDetector(curType, uniqueDataSourceID);
				// Each detector gets its own catalog provider, but all of them share the same
				// parsed fragment manager.
				problemDetector.setCatalogProvider(new SQLDefaultCatalogProvider(fragmentManager, iFile));
				problemDetector.setFragmentManager(fragmentManager);
				detectors.add(problemDetector);
			}
		}

		// This replaces any detectors stored earlier for the same resource.
		fProblemDetectors.put(iResource, detectors);
	}

	/**
	 * Sums the work of every detector across all files; the result is 0 when no SQL file has
	 * detectors.
	 */
	private int getTotalWork() {
		int totalWork = 0;
		for (List<SQLProblemDetector> detectors : fProblemDetectors.values()) {
			for (SQLProblemDetector problemDetector : detectors) {
				totalWork += problemDetector.getTotalWork();
			}
		}
		return totalWork;
	}

}
