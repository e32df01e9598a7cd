package com.lanronia.sqleditor.core.framework;

/**
 * Implementations may return null when no catalog applies at the offset.
 */
public interface ISQLCatalogContextProvider {

	/**
	 * Gets the name of catalog context at the given position
	 * @param offset Offset within document
	 * @return qualified name of catalog, 
	 */
	public String getCatalogForOffset(int offset);
	
}
