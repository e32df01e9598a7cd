/* Stand-in for the maker's Talon core library (com.lanronia.talon.core). */
package com.lanronia.talon.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/** The nature com.lanronia.talon.core.sqlnature that every SQL project carries. */
public class SQLNature implements IProjectNature {
    private IProject project;

    public void configure() {}
    public void deconfigure() {}
    public IProject getProject() { return project; }
    public void setProject(IProject project) { this.project = project; }
}
