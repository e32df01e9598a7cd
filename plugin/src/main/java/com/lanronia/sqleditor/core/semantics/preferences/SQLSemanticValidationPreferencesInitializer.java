/*
 * Registers the default value of the semantic validation severity preference in the core plugin's
 * preference store. Any lookup of that key falls back to this default until a user stores a value.
 */
package com.lanronia.sqleditor.core.semantics.preferences;

import com.lanronia.talon.commons.utils.SQLPreferences;
import com.lanronia.talon.core.ETTalonCorePlugin;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * Sets the defaults of the semantic validation preferences
 * 
 */
public class SQLSemanticValidationPreferencesInitializer extends AbstractPreferenceInitializer
{
    /*
     *  (non-Javadoc)
     * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
     */
    public void initializeDefaultPreferences()
    {
        Preferences prefs = ETTalonCorePlugin.getDefault().getPluginPreferences();

        // setDefault changes only the fallback value and leaves in place any value the user has
        // already stored.
        prefs.setDefault("SQLEDITOR_SEMANTIC_VALIDATION_SEVERITY_LEVEL", SQLPreferences.SEMANTIC_VALIDATION_DEFAULT); //$NON-NLS-1$
    }
}
