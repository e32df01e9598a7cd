/*
 * The bundle name is the fully qualified class name, so keys load from a properties file named
 * after this class.
 */
package com.lanronia.sqleditor.core.framework;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = Messages.class.getName();

	public static String SQLProblemDetectorFactory_0;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

}
