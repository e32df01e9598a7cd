/* Stand-in for the maker's Talon core library (com.lanronia.talon.core.support.resources). */
package com.lanronia.talon.core.support.resources;

import com.lanronia.common.datasource.core.support.ETDatasource;
import com.lanronia.talon.core.support.ETConfigurationManager;

import org.eclipse.core.resources.IFile;

public class SQLEditorConfigModel {
    /** The file's configuration from its project's settings; null when they name no datasource. */
    public SQLEditorConfigElement getConfigElement(IFile file) {
        ETDatasource ds = ETConfigurationManager.getDatasource(file.getProject());
        return ds == null ? null : new SQLEditorConfigElement(ds);
    }
}
