/* Stand-in for the maker's Talon commons library (com.lanronia.talon.commons.utils). */
package com.lanronia.talon.commons.utils;

import com.lanronia.talon.commons.beans.IETSemanticProblemsSeverityLevel;

public final class SQLPreferences {
    private SQLPreferences() {}

    public static final String SEMANTIC_VALIDATION_DEFAULT = IETSemanticProblemsSeverityLevel.WARNING;
}
