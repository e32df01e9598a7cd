package com.lanronia.sqleditor.core.transformations;

/** Represents all supported transformation types. 
 *  Each type knows whether it alters the result set and the key of its severity preference.
 */
public enum EnumTransformationType
{		
	/**
	 * NONE has a null preference key, so callers of getPreferenceKey must handle null.
	 */
	NONE(false, null),
	
	NULL_COLUMN(true, "TRANS_NULLABLE_EXPRESSIONS_VALIDATION_SEVERITY_LEVEL"), 	 //$NON-NLS-1$
	NULL_COMPARISON(true, "TRANS_NULL_COMPARISON_VALIDATION_SEVERITY_LEVEL"),		 //$NON-NLS-1$
	CARTESIAN_PRODUCT(true, "TRANS_CARTESIAN_PRODUCT_VALIDATION_SEVERITY_LEVEL"), //$NON-NLS-1$
	INVALID_OUTER_JOIN(true, "TRANS_OUTER_JOINS_VALIDATION_SEVERITY_LEVEL"), //$NON-NLS-1$
	HAVING_EXPRESSIONS(false, "TRANS_HAVING_EXPRESSIONS_VALIDATION_SEVERITY_LEVEL"), //$NON-NLS-1$
	TRANSITIVITY_CORRECTION(true, "TRANS_TRANSITIVITY_VALIDATION_SEVERITY_LEVEL"), //$NON-NLS-1$
	PUSH_SUBQUERY(false, "TRANS_PUSH_SUBQUERY_SEVERITY_LEVEL"),	 //$NON-NLS-1$
	
	/**
	 * All arithmetic and function optimizations share one preference key, so one severity setting
	 * controls them together.
	 */
	ABS_FUNCTION_OPTIMIZATION(true, "TRANS_ARITHMETIC_FUNCTION_SEVERITY_LEVEL"), //$NON-NLS-1$
	SUBSTR_FUNCTION_OPTIMIZATION(true, "TRANS_ARITHMETIC_FUNCTION_SEVERITY_LEVEL"), //$NON-NLS-1$
	LENGTH_FUNCTION_OPTIMIZATION(true, "TRANS_ARITHMETIC_FUNCTION_SEVERITY_LEVEL"), //$NON-NLS-1$
	ROUND_FUNCTION_OPTIMIZATION(true, "TRANS_ARITHMETIC_FUNCTION_SEVERITY_LEVEL"), //$NON-NLS-1$
	TRUNC_FUNCTION_OPTIMIZATION(true, "TRANS_ARITHMETIC_FUNCTION_SEVERITY_LEVEL"), //$NON-NLS-1$
	TO_CHAR_FUNCTION(true, "TRANS_ARITHMETIC_FUNCTION_SEVERITY_LEVEL"), //$NON-NLS-1$
	ISNULL_FUNCTIONS_OPTIMIZATION(true, "TRANS_ARITHMETIC_FUNCTION_SEVERITY_LEVEL"), //$NON-NLS-1$
	INCOMPATIBLE_TYPES(true, "TRANS_MISMATCHED_INCOMPATIBLE_TYPES_SEVERITY_LEVEL"), //$NON-NLS-1$
	ARITHMETICAL_OPTIMIZATION(true, "TRANS_ARITHMETIC_FUNCTION_SEVERITY_LEVEL"), //$NON-NLS-1$
		
	/**
	 * Shares its key with INCOMPATIBLE_TYPES but is marked as not altering the result set. Its UI
	 * counterpart is MISMATCHED_TYPES, not a constant of the same name.
	 */
	MISMATCHED_COLUMNS(false, "TRANS_MISMATCHED_INCOMPATIBLE_TYPES_SEVERITY_LEVEL") //$NON-NLS-1$
	;		

	private boolean alteringResultSet ; 
	private String preferenceKey;
	
	/**
	 * transformation type-scoped constructor
	 * @param alteringResultsSet boolean determining is this transformation type altering resultset
	 * @param preferenceKey the key of the severity preference of this transformation type
	 */
	EnumTransformationType(boolean alteringResultsSet, String preferenceKey)
	{
		this.alteringResultSet = alteringResultsSet;
		this.preferenceKey = preferenceKey;
	}

	/**
	 * Returns whether this transformation type alters the result set.
	 */
	public boolean isAlteringResultSet(){
		return this.alteringResultSet;
	}

	/**
	 * @return the preferenceKey
	 */
	public String getPreferenceKey()
	{
		return preferenceKey;
	}	
}
