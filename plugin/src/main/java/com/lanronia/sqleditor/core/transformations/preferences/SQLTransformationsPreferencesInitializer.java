/*
 * Registers the default severity level for each of the nine transformation validation keys in the
 * core plugin's preference store. As an AbstractPreferenceInitializer it is the platform hook for
 * defaults, and every key and value it uses comes from SQLTransformationsPreferences, so changing
 * a default constant there changes what is registered here.
 */
package com.lanronia.sqleditor.core.transformations.preferences;

import com.lanronia.sqleditor.core.SQLEditorCorePlugin;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public class SQLTransformationsPreferencesInitializer extends AbstractPreferenceInitializer{

	@Override
	public void initializeDefaultPreferences() {
		// setDefault only sets the fallback value; a value the user has stored for a key still
		// takes precedence over it.
		Preferences store = SQLEditorCorePlugin.getDefault().getPluginPreferences();
		/*
		 * Set the default severity levels for the transformation validations
		 */
		store.setDefault(SQLTransformationsPreferences.NULL_COMPARISON_VALIDATION,
				SQLTransformationsPreferences.NULL_COMPARISON_VALIDATION_DEFAULT);
		// Each call covers one independent key, so the order of these calls has no effect.
		store.setDefault(SQLTransformationsPreferences.CARTESIAN_PRODUCT_VALIDATION,
				SQLTransformationsPreferences.CARTESIAN_PRODUCT_VALIDATION_DEFAULT);
		store.setDefault(SQLTransformationsPreferences.OUTER_JOINS_VALIDATION,
				SQLTransformationsPreferences.OUTER_JOINS_VALIDATION_DEFAULT);
		store.setDefault(SQLTransformationsPreferences.HAVING_EXPRESSIONS_VALIDATION,
				SQLTransformationsPreferences.HAVING_EXPRESSIONS_VALIDATION_DEFAULT);
		store.setDefault(SQLTransformationsPreferences.TRANSITIVITY_VALIDATION,
				SQLTransformationsPreferences.TRANSITIVITY_VALIDATION_DEFAULT);
		store.setDefault(SQLTransformationsPreferences.PUSH_SUBQUERY_VALIDATION,
				SQLTransformationsPreferences.PUSH_SUBQUERY_VALIDATION_DEFAULT);
		store.setDefault(SQLTransformationsPreferences.ARITHMETIC_FUNCTION_VALIDATION,
				SQLTransformationsPreferences.ARITHMETIC_FUNCTION_VALIDATION_DEFAULT);
		store.setDefault(SQLTransformationsPreferences.MISMATCHED_INCOMPATIBLE_TYPES_VALIDATION,
				SQLTransformationsPreferences.MISMATCHED_INCOMPATIBLE_TYPES_VALIDATION_DEFAULT);
		// This default is IGNORE, so the nullable-expressions check is not reported until a user
		// raises its severity.
		store.setDefault(SQLTransformationsPreferences.NULLABLE_EXPRESSIONS_VALIDATION,
				SQLTransformationsPreferences.NULLABLE_EXPRESSIONS_VALIDATION_DEFAULT);
	}
}
