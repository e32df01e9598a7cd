/*
 * Creates workspace jobs that rebuild either one project with a full build or every SQL file whose
 * configuration names a content provider's datasource, which it does by touching those files. Both
 * kinds of job belong to the manual-build family and hold the workspace build rule. The project
 * job is a user job; the provider job runs in the background. On start, a job cancels the other
 * queued build jobs it covers, so one broad rebuild replaces narrower pending ones.
 */
package com.lanronia.sqleditor.core.builder.job;

import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.IETContentProvider;
import com.lanronia.talon.core.support.resources.SQLEditorConfigElement;
import com.lanronia.talon.core.support.resources.SQLEditorConfigModel;
import com.lanronia.talon.core.utils.ETTalonCore;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public final class BuilderJobFactory {

    // no public constructor
    private BuilderJobFactory() {}
    
    private static final class BuildJob extends Job {

        /**
         * Each constructor sets exactly one of these two fields and leaves the other null; run
         * uses whichever is non-null to pick the kind of build.
         */
        private final IProject fProject;
        private final IETContentProvider fProvider;

        private BuildJob(String name, IProject project) {
            super(name);
            fProject = project;
            fProvider = null;
        }
        
        private BuildJob(String name, IETContentProvider provider) {
            super(name);
            fProject = null;
            fProvider = provider;
        }
        
        /**
         * A provider job (null project) covers every build job, while a project job covers only
         * jobs for an equal project; a provider job is never covered by a project job.
         */
        public boolean isCoveredBy(BuildJob other) {
        	if (other.fProject == null) {
		        return true;
	        } else if (fProject != null && fProject.equals(other.fProject)) {
		        return true;
	        }
	        
	        return false;
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            // The lock is on the shared BuildJob class object, so two starting jobs cannot cancel
            // each other at the same moment.
            synchronized (getClass()) {
                if (monitor.isCanceled()) {
                    return Status.CANCEL_STATUS;
                }
                Job[] newjobs = Job.getJobManager().find(ResourcesPlugin.FAMILY_MANUAL_BUILD);
                for (int i = 0, len = newjobs.length; i < len; i++) {
                    Job curr = newjobs[i];
                    // Skipping this job itself keeps it from cancelling its own run.
                    if (curr != this && curr instanceof BuildJob) {
                        BuildJob job = (BuildJob) curr;
                        if (job.isCoveredBy(this)) {
                            curr.cancel();
                        }
                    }
                }
            }
            try {
	            if (fProject != null) { 
		            fProject.build(IncrementalProjectBuilder.FULL_BUILD, monitor);
	            } else if (fProvider != null) {
		            buildResourcesForProvider(monitor);
	            }
            } 
            catch (CoreException e) {
                // A build failure is reported through the job's own status rather than thrown.
                return e.getStatus();
            } 
            catch (OperationCanceledException e) {
                return Status.CANCEL_STATUS;
            } 
            finally {
                // Runs on success, failure and cancel alike, so the monitor is always closed.
                monitor.done();
            }
            return Status.OK_STATUS;
        }

        //this job belongs to the family <code>ResourcesPlugin.FAMILY_MANUAL_BUILD</code>
        @Override
        public boolean belongsTo(Object family) {
            // Identity comparison is enough because the family is a single shared constant.
            if (ResourcesPlugin.FAMILY_MANUAL_BUILD == family) {
	            return true;
            }
            
            return false;
        }
        
        // touches every SQL file of the open SQL projects that is configured for the provider's datasource
        private void buildResourcesForProvider(IProgressMonitor monitor) throws CoreException {
	        String providerId = fProvider.getUniqueIdentifier();
	        IProject[] allProjects = ETTalonCore.getOpenedProjects(ETTalonCore.getWorkspace().getRoot());
	        
	        for (IProject project : allProjects) {
	            if (project == null || !isSQLProject(project))
	            	continue;
	            IFile[] sqlFiles = ETTalonCore.getSQLFiles(project);
	            for (IFile sqlFile : sqlFiles) {
					if (sqlFile != null) {
						// The configuration model is looked up again for each file; files with no
						// configuration element are skipped.
						SQLEditorConfigModel configModel = ETConfigurationManager.getSQLEditorConfigModel();
						SQLEditorConfigElement configElement = configModel.getConfigElement(sqlFile);
						if (configElement != null && configElement.getDatasourceID().equals(providerId)) {
							// Touching marks the file as changed, so the workspace builders pick
							// it up on the next build.
							sqlFile.touch(monitor);
						}
					}
				}
			}
        }
        
        private static boolean isSQLProject(IProject project) {
        	IProjectNature nature = null;
	        try {
	        	// A CoreException from getNature, for example on a closed project, is swallowed
	        	// and the project counts as non-SQL.
	        	nature = project.getNature("com.lanronia.talon.core.sqlnature");
	        }
	        catch (CoreException e) {
	        	
	        }
	        if (nature != null) {
	        	return true;
	        }
	        
	        return false;
        }
    }
    
    public static Job createBuildJob(IProject project) {
	    Job buildJob= new BuildJob(Messages.BuilderJobFactory_0, project);  
	    // The build rule serializes this job with other workspace builds.
	    buildJob.setRule(ResourcesPlugin.getWorkspace().getRuleFactory().buildRule());
	    // As a user job, it shows progress to the user.
	    buildJob.setUser(true);
	    
	    return buildJob;
    }

	/**
	 * @param provider the content provider whose SQL files have to be rebuilt
	 */
	public static Job createBuildJob(IETContentProvider provider) {
		Job buildJob = new BuildJob(Messages.BuilderJobFactory_0, provider);
		buildJob.setRule(ResourcesPlugin.getWorkspace().getRuleFactory().buildRule());
		// This runs quietly in the background, unlike the project job.
		buildJob.setUser(false);
		
		return buildJob;
	}
}
