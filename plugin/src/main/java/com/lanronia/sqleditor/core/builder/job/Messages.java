/*
 * The static initializer fills each public String field from the bundle "<package>.messages"; each
 * field name must match a key.
 */
package com.lanronia.sqleditor.core.builder.job;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	private static final String BUNDLE_NAME = Messages.class.getPackage().getName() + ".messages"; //$NON-NLS-1$

	public static String BuilderJobFactory_0;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {}

}
