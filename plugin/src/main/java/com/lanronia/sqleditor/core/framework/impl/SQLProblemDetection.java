/*
 * Static checks shared by the detectors: whether a datasource's content provider can be used at
 * all, how a severity preference string maps to a level, and whether that level triggers
 * detection.
 */
package com.lanronia.sqleditor.core.framework.impl;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.talon.commons.beans.IETSemanticProblemsSeverityLevel;
import com.lanronia.talon.core.ETTalonContributorsProvider;
import com.lanronia.talon.core.cachemanager.IETCacheManager;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.semantics.EnumSeverityLevel;

public final class SQLProblemDetection {
	private SQLProblemDetection() {
		// No need to create instances of this class, utility methods only.
	}
	
	/**
	 * Every condition must hold: a provider with a datasource, a cache manager that exists and is
	 * enabled, and a server type other than JDBC. The null checks come first, so short-circuiting
	 * keeps the later calls from running on null.
	 */
	public static boolean isValidDBContentProvider(IETDBContentProvider contentProvider) {
		IETCacheManager cacheManager = ETTalonContributorsProvider.getContributorsProvider().getCacheManager();
		
		return contentProvider != null &&
				contentProvider.getDatasource() != null &&
				cacheManager != null &&
				cacheManager.isEnabled() &&
				isServerTypeSupported(contentProvider.getDatasource().getServerType()) ;
	}
	
	private static boolean isServerTypeSupported(EnumServerType serverType) {
		if (serverType != EnumServerType.JDBC) {
			return true;
		}
		return false;
	}
	
	/**
	 * Any string other than the ERROR or WARNING constants, including null or an unset preference,
	 * maps to INFO, which shouldDetectProblems then rejects.
	 */
	public static EnumSeverityLevel getSeverityLevel(String severity) {
		EnumSeverityLevel severityLevel = null;
		
		if (IETSemanticProblemsSeverityLevel.ERROR.equals(severity)) {
			severityLevel = EnumSeverityLevel.ERROR;
		} else if (IETSemanticProblemsSeverityLevel.WARNING.equals(severity)) {
			severityLevel = EnumSeverityLevel.WARNING;
		} else {
			severityLevel = EnumSeverityLevel.INFO;
		}
		
		return severityLevel;
	}
	
	//Only Error and Warning Levels are considered for detection
	public static boolean shouldDetectProblems(EnumSeverityLevel severity) {
		boolean shouldDetect = false;
		
		if (severity == EnumSeverityLevel.ERROR || severity == EnumSeverityLevel.WARNING) {
			shouldDetect = true;
		}
		
		return shouldDetect;
	}
}
