/* Stand-in for the maker's Talon core library (com.lanronia.talon.core.support.resources). */
package com.lanronia.talon.core.support.resources;

import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.lanronia.common.datasource.core.support.ETDatasource;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.utils.ETParserVersionSupport;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

public final class SQLFileUtil {
    private SQLFileUtil() {}

    public static boolean isSQLFile(IResource resource) {
        return resource instanceof IFile && "sql".equalsIgnoreCase(resource.getFileExtension());
    }

    public static File asFile(IFile file) {
        return file.getLocation().toFile();
    }

    /** The settings' dialect, else the datasource's, else GENERIC. */
    public static EnumParserVersion getParserVersion(IFile file) {
        String dialect = ETConfigurationManager.getSettings(file.getProject()).get("dialect", null);
        ETDatasource ds = ETConfigurationManager.getDatasource(file.getProject());
        return dialect != null ? EnumParserVersion.valueOf(dialect.toUpperCase())
                : ds != null ? ETParserVersionSupport.getParserVersionByDatasource(ds) : EnumParserVersion.GENERIC;
    }

    public static IETDBContentProvider getContentProvider(IFile file) {
        ETDatasource ds = ETConfigurationManager.getDatasource(file.getProject());
        return ds == null ? null : (IETDBContentProvider) ETConfigurationManager.getContentProviderforDatasource(ds.id());
    }

    public static String getConfigurationCatalog(IFile file) {
        ETDatasource ds = ETConfigurationManager.getDatasource(file.getProject());
        return ds == null ? null : ds.catalog();
    }
}
