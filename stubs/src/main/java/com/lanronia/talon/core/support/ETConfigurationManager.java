/* Stand-in for the maker's Talon core library (com.lanronia.talon.core.support). */
package com.lanronia.talon.core.support;

import com.lanronia.common.datasource.core.support.ETDatasource;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.talon.core.contentproviders.ETDBContentProvider;
import com.lanronia.talon.core.support.resources.SQLEditorConfigModel;
import com.lanronia.talon.core.utils.ETTalonCore;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * The configuration of SQL folders: each project's settings (project-scope preferences of node
 * com.lanronia.talon.core, i.e. .settings/com.lanronia.talon.core.prefs) name its datasource with the keys
 * datasource (id), serverType, serverVersion, url, user, password, catalog, and its dialect (EnumParserVersion name).
 */
public final class ETConfigurationManager {
    private static final SQLEditorConfigModel MODEL = new SQLEditorConfigModel();
    private static final Map<String, ETDBContentProvider> PROVIDERS = new HashMap<>();

    private ETConfigurationManager() {}

    public static SQLEditorConfigModel getSQLEditorConfigModel() {
        return MODEL;
    }

    public static IEclipsePreferences getSettings(IProject project) {
        return new ProjectScope(project).getNode("com.lanronia.talon.core");
    }

    /** The project's datasource, null when its settings name none. */
    public static ETDatasource getDatasource(IProject project) {
        IEclipsePreferences s = getSettings(project);
        String id = s.get("datasource", null), version = s.get("serverVersion", null);
        return id == null ? null : new ETDatasource(id, EnumServerType.valueOf(s.get("serverType", "POSTGRESQL").toUpperCase()),
                version == null ? null : new ServerVersion(version), s.get("url", null), s.get("user", null),
                s.get("password", null), s.get("catalog", null));
    }

    public static IETDatasource getDatasourcebyID(String id) {
        for (IProject project : ETTalonCore.getOpenedProjects(ETTalonCore.getWorkspace().getRoot())) {
            ETDatasource ds = getDatasource(project);
            if (ds != null && ds.id().equals(id)) return ds;
        }
        return null;
    }

    /** One provider per datasource id, renewed when the datasource's settings change. */
    public static synchronized IETContentProvider getContentProviderforDatasource(String id) {
        IETDatasource ds = getDatasourcebyID(id);
        ETDBContentProvider provider = PROVIDERS.get(id);
        if (ds == null) return null;
        if (provider == null || !provider.getDatasource().equals(ds)) {
            if (provider != null) provider.close();
            PROVIDERS.put(id, provider = new ETDBContentProvider((ETDatasource) ds));
        }
        return provider;
    }
}
