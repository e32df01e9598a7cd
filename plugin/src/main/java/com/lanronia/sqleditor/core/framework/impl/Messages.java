/*
 * Holds the localized message and display-name strings used by the problem detectors. The static
 * block has Eclipse NLS load the properties bundle named after this class and assign each public
 * static String field from the key with the same name.
 */
package com.lanronia.sqleditor.core.framework.impl;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS {
	/**
	 * The fully qualified class name, so NLS looks for Messages.properties in this same package.
	 */
	private static final String BUNDLE_NAME = Messages.class.getName();
	
	/**
	 * Each field name must match a bundle key exactly, since NLS binds by name; renaming a field
	 * means renaming its key too.
	 */
	public static String CoalesceFunction_Message;
	public static String ConvertFunction_Message;
	public static String IsNullFunction_Message;
	public static String NullComparison_Message;
	public static String CartesianProduct_Message;
	public static String OuterJoin_Message;
	public static String HavingExpr_Message;
	public static String Transitivity_Message;
	public static String PushSubquery_Message;
	public static String NullColumn_Message;
	public static String AbsFunction_Message;
	public static String SubstrFunction_Message;
	public static String SubstringFunction_Message;
	public static String LengthFunction_Message;
	public static String LenFunction_Message;
	public static String RoundFunction_Message;
	public static String TruncFunction_Message;
	public static String ToCharFunction_Message;
	public static String NvlFunction_Message;
	public static String ArithmetocalReduction_Message;
	public static String IncompatibleTypes_Message;
	public static String Mismatched_Message;

	public static String NullComparison_Name;
	public static String CartesianProduct_Name;
	public static String OuterJoin_Name;
	public static String HavingExpr_Name;
	public static String Transitivity_Name;
	public static String PushSubquery_Name;
	public static String Expression_Name;
	public static String Mismatched_Name;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
