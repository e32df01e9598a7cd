/*
 * Holds localized builder strings that NLS fills from a bundle when the class loads.
 */
package com.lanronia.sqleditor.core.builder;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Bundle named messages, found in this class's own package.
	 */
	private static final String BUNDLE_NAME = Messages.class.getPackage().getName() + ".messages"; //$NON-NLS-1$ 
 
	public static String SQLBuilder_0;
	public static String SQLBuilder_1;
	public static String SQLBuilder_2;
	static {
		//initializing locale from messages file
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	private Messages() {}

}
