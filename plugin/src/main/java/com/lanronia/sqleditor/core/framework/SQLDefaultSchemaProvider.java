package com.lanronia.sqleditor.core.framework;

import com.lanronia.talon.core.contentproviders.IETDBContentProvider;

/**
 * 
 * Offers ability to determine default schema at the cursor position
 */
public class SQLDefaultSchemaProvider implements ISQLSchemaContextProvider {

	private IETDBContentProvider provider;
	
	private ISQLCatalogContextProvider catalogProvider;
	
	public SQLDefaultSchemaProvider(IETDBContentProvider provider, ISQLCatalogContextProvider catalogProvider) {
		this.provider = provider;
		this.catalogProvider = catalogProvider;
	}
	
	@Override
	public String getSchemaForOffset(int startOffset) {
		// Without a connected provider, no schema is resolved.
		if (provider == null || !provider.isConnected()) {
			return null;
		}
		// Note: search path may return multiple schema names, 
		// for now just getting first one for simplicity in code assist
		String[] schemaPath = provider.getSchemaPath(catalogProvider.getCatalogForOffset(startOffset));
		// A null or empty search path gives null.
		if (schemaPath != null && schemaPath.length > 0) {
			return schemaPath[0];
		}
		return null;
	}
}
