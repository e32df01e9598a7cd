/*
 * Defines the preference keys and default severity levels for nine SQL transformation validations,
 * plus a shared counter of preference changes. The keys are gathered once into a sorted, read-only
 * set exposed by getTransformationsPreferences, and the initializer in this package registers each
 * key with its default. preferenceChanged increments the counter, resetChanges starts it over at
 * zero, and getNumberOfChanges reports the count since the last reset, so a caller can tell
 * whether settings changed since it last checked.
 */
package com.lanronia.sqleditor.core.transformations.preferences;

import com.lanronia.talon.commons.beans.IETSemanticProblemsSeverityLevel;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holder for the plugin transformations preferences.
 */
public final class SQLTransformationsPreferences {
	
	/**
	 * Each key is paired with a _DEFAULT constant naming its initial severity; a new validation
	 * needs both constants, an entry in initPreferences and a setDefault call in the initializer.
	 */
	public static final String CARTESIAN_PRODUCT_VALIDATION = "TRANS_CARTESIAN_PRODUCT_VALIDATION_SEVERITY_LEVEL"; //$NON-NLS-1$
	public static final String CARTESIAN_PRODUCT_VALIDATION_DEFAULT = IETSemanticProblemsSeverityLevel.WARNING;
	  
	public static final String OUTER_JOINS_VALIDATION = "TRANS_OUTER_JOINS_VALIDATION_SEVERITY_LEVEL"; //$NON-NLS-1$
	public static final String OUTER_JOINS_VALIDATION_DEFAULT = IETSemanticProblemsSeverityLevel.WARNING;

	public static final String TRANSITIVITY_VALIDATION = "TRANS_TRANSITIVITY_VALIDATION_SEVERITY_LEVEL"; //$NON-NLS-1$
	public static final String TRANSITIVITY_VALIDATION_DEFAULT = IETSemanticProblemsSeverityLevel.WARNING;

	public static final String PUSH_SUBQUERY_VALIDATION = "TRANS_PUSH_SUBQUERY_SEVERITY_LEVEL"; //$NON-NLS-1$
	public static final String PUSH_SUBQUERY_VALIDATION_DEFAULT = IETSemanticProblemsSeverityLevel.WARNING;

	public static final String HAVING_EXPRESSIONS_VALIDATION = "TRANS_HAVING_EXPRESSIONS_VALIDATION_SEVERITY_LEVEL"; //$NON-NLS-1$
	public static final String HAVING_EXPRESSIONS_VALIDATION_DEFAULT = IETSemanticProblemsSeverityLevel.WARNING;
    
	public static final String ARITHMETIC_FUNCTION_VALIDATION = "TRANS_ARITHMETIC_FUNCTION_SEVERITY_LEVEL"; //$NON-NLS-1$
	public static final String ARITHMETIC_FUNCTION_VALIDATION_DEFAULT = IETSemanticProblemsSeverityLevel.WARNING;

	public static final String MISMATCHED_INCOMPATIBLE_TYPES_VALIDATION = "TRANS_MISMATCHED_INCOMPATIBLE_TYPES_SEVERITY_LEVEL"; //$NON-NLS-1$
	public static final String MISMATCHED_INCOMPATIBLE_TYPES_VALIDATION_DEFAULT = IETSemanticProblemsSeverityLevel.WARNING;
	
	public static final String NULL_COMPARISON_VALIDATION = "TRANS_NULL_COMPARISON_VALIDATION_SEVERITY_LEVEL"; //$NON-NLS-1$
	public static final String NULL_COMPARISON_VALIDATION_DEFAULT = IETSemanticProblemsSeverityLevel.WARNING;

	public static final String NULLABLE_EXPRESSIONS_VALIDATION = "TRANS_NULLABLE_EXPRESSIONS_VALIDATION_SEVERITY_LEVEL"; //$NON-NLS-1$
	/**
	 * This is the only validation whose default is IGNORE; the other eight default to WARNING.
	 */
	public static final String NULLABLE_EXPRESSIONS_VALIDATION_DEFAULT = IETSemanticProblemsSeverityLevel.IGNORE;
	
	/**
	 * Built once when the class loads; the key constants are string literals, so they already hold
	 * their values at this point.
	 */
	private static final Set<String> PREFERENCES = initPreferences();
	/**
	 * Counts preferenceChanged calls since the last resetChanges; the field is reassigned on
	 * reset, so it is not final.
	 */
	private static AtomicInteger noOfChanges = new AtomicInteger();
	
	private SQLTransformationsPreferences() { }
	
	/**
	 * Initialize preferences
	 * @return unmodifiable set of preferences 
	 */
	private static Set<String> initPreferences() {
		// A TreeSet keeps the keys in alphabetical order and would collapse any duplicate key into
		// one entry.
		Set<String> prefs = new TreeSet<String>();
		prefs.add(CARTESIAN_PRODUCT_VALIDATION);
		prefs.add(OUTER_JOINS_VALIDATION);
		prefs.add(TRANSITIVITY_VALIDATION);
		prefs.add(PUSH_SUBQUERY_VALIDATION);
		prefs.add(HAVING_EXPRESSIONS_VALIDATION);
		prefs.add(ARITHMETIC_FUNCTION_VALIDATION);
		prefs.add(MISMATCHED_INCOMPATIBLE_TYPES_VALIDATION);
		prefs.add(NULL_COMPARISON_VALIDATION);
		prefs.add(NULLABLE_EXPRESSIONS_VALIDATION);
		
		// Every caller shares this one set; an attempt to add or remove keys throws
		// UnsupportedOperationException.
		return Collections.unmodifiableSet(prefs);
	}

	/**
	 * Returns transformation preferences 
	 * @return transformations preferences
	 */
	public static Collection<String> getTransformationsPreferences() {
		return PREFERENCES;
	}

	/**
	 * sets number of changes to 0
	 */
	public static void resetChanges(){
		synchronized(noOfChanges){
			// Replaces the counter with a fresh one at zero instead of clearing the old one, so
			// later increments count from this point.
			noOfChanges = new AtomicInteger(0);
		}
	}

	/**
	 * returns number of changes from last reset 
	 * @return number of configuration  changes
	 */
	public static int getNumberOfChanges(){
		synchronized(noOfChanges){
			// For example, after resetChanges and then three preferenceChanged calls, this returns
			// 3.
			return noOfChanges.intValue();
		}
	}

	/**
	 * increments number of changes
	 */
	public static synchronized void preferenceChanged(){
		if(noOfChanges == null){
			noOfChanges = new AtomicInteger();
		}
		synchronized(noOfChanges){
			noOfChanges.incrementAndGet();
		}

	}

}
