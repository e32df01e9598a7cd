/* Stand-in for the maker's Talon core library (com.lanronia.talon.core.utils). */
package com.lanronia.talon.core.utils;

import com.lanronia.talon.core.support.resources.SQLFileUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

public final class ETTalonCore {
    /** Files larger than this are not parsed. */
    public static final long MAX_PARSED_FILE_SIZE = 5 * 1024 * 1024;

    private ETTalonCore() {}

    public static boolean isParsingEnabledForFile(long size) {
        return size <= MAX_PARSED_FILE_SIZE;
    }

    public static IWorkspace getWorkspace() {
        return ResourcesPlugin.getWorkspace();
    }

    public static IProject[] getOpenedProjects(IWorkspaceRoot root) {
        return Arrays.stream(root.getProjects()).filter(IProject::isOpen).toArray(IProject[]::new);
    }

    /** The .sql files of the project, in every folder. */
    public static IFile[] getSQLFiles(IProject project) throws CoreException {
        List<IFile> files = new ArrayList<>();
        project.accept(r -> {
            if (SQLFileUtil.isSQLFile(r)) files.add((IFile) r);
            return true;
        });
        return files.toArray(new IFile[0]);
    }
}
