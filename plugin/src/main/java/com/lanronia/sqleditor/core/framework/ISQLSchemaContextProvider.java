package com.lanronia.sqleditor.core.framework;

/**
 * Implementations may return null when no schema can be determined.
 */
public interface ISQLSchemaContextProvider {

	/**
	 * Gets the name of schema context at the given position
	 * @param offset Offset within document
	 * @return qualified name of scheme, 
	 */
	public String getSchemaForOffset(int offset);
	
}
