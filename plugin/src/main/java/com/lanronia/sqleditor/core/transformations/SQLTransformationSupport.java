package com.lanronia.sqleditor.core.transformations;

/**
 * Common constants for SQL transformations.
 * 
 *
 */
public interface SQLTransformationSupport
{
	/**
	 * The id of the SQL transformation marker.
	 */
	public static final String TRANSFORMATIONS_MARKER = "com.lanronia.sqleditor.transformations.marker";

	/**
	 * Marker attribute for the transformation type.
	 */
	public static final String TRANSFORMATION_TYPE_ATTRIBUTE = "TRANSFORMATION_TYPE";
}
