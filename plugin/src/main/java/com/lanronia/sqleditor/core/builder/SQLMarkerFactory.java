/*
 * Turns SQL problems into Eclipse markers on one resource. For each problem, createMarker picks
 * the marker type, adds a transformation attribute when the problem is fixable, then sets the
 * message, character range, line number and severity. SQLBuilder computes the provider's line ends
 * before building this factory.
 */
package com.lanronia.sqleditor.core.builder;

import com.lanronia.sqleditor.core.framework.util.FileLineNumberProvider;
import com.lanronia.talon.core.framework.SQLProblem;
import com.lanronia.talon.core.framework.SQLProblem.EnumSQLProblemType;
import com.lanronia.talon.core.semantics.EnumSeverityLevel;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * The SQLMarkerFactory aggregates the steps required to create a marker
 */
public class SQLMarkerFactory {
	
	private IResource fResource;
	private FileLineNumberProvider fLineNumberProvider;

	public SQLMarkerFactory(IResource resource, FileLineNumberProvider lineProvider) {
		this.fResource = resource;
		this.fLineNumberProvider = lineProvider;
	}

	/**
	 * Create the appropriate marker for the given problem.
	 */
	public void createMarker(SQLProblem problem) throws CoreException {
		IMarker marker = fResource.createMarker(getMarkerType(problem.getType()));
		addAdditionalAttributes(problem, marker);

		
		// Only semantic problems use the contextual message, falling back to the plain message
		// when it is null or empty.
		if (problem.getType() == EnumSQLProblemType.SEMANTIC) {
			if (StringUtils.isNotEmpty(problem.getMessageWithContext()))
				marker.setAttribute(IMarker.MESSAGE, problem.getMessageWithContext());
			else
				marker.setAttribute(IMarker.MESSAGE, problem.getMessage());
		} else
			marker.setAttribute(IMarker.MESSAGE, problem.getMessage());

		int offset = problem.getOffset();
		int length = problem.getLength();
		EnumSeverityLevel severity = problem.getSeverity();
		
		// Offsets of zero or less are clamped to 0: offset -1 with length 5 gives range 0 to 5,
		// while offset 10 with length 5 gives 10 to 15.
		marker.setAttribute(IMarker.CHAR_START, offset > 0 ? offset : 0);
		marker.setAttribute(IMarker.CHAR_END, offset > 0 ? offset + length : length);
		// The line is looked up from the raw offset, not the clamped one.
		marker.setAttribute(IMarker.LINE_NUMBER, fLineNumberProvider.getLineNumber(offset));
		marker.setAttribute(IMarker.SEVERITY, translateSeverityLevel(severity));

	}

	/**
	 * Can return either the problem marker or transformation marker id.
	 * 
	 */
	private static String getMarkerType(EnumSQLProblemType type) {
		String markerType = IMarker.PROBLEM;
		// Transformation problems get the custom marker type that SQLBuilder.deleteMarkers also
		// removes; all other types are plain problem markers.
		if (type == EnumSQLProblemType.TRANSFORMATION_OPTIMIZATION)
			markerType = "com.lanronia.sqleditor.transformations.marker"; //$NON-NLS-1$

		return markerType;
	}

	/**
	 * Sets the transform type on the marker.
	 * 
	 */
	private static void addAdditionalAttributes(SQLProblem problem,IMarker marker) throws CoreException {
		// The attribute is set only for fixable transformation problems, using the subtype's
		// string form.
		if ((problem.getType() == EnumSQLProblemType.TRANSFORMATION_OPTIMIZATION) && problem.isFixable())
			marker.setAttribute("TRANSFORMATION_TYPE", problem.getSubType().toString()); //$NON-NLS-1$
	}

	/**
	 * Translate the internal severity level to a value that Eclipse understands
	 * 
	 * @return an Integer to set the severity level to.
	 */
	private static int translateSeverityLevel(EnumSeverityLevel severity) {
		int translatedSeverity;
		// Any severity other than ERROR, WARNING or INFO raises IllegalArgumentException, which
		// aborts createMarker after the marker was already created.
		switch (severity) {
		case ERROR:
			translatedSeverity = IMarker.SEVERITY_ERROR;
			break;
		case WARNING:
			translatedSeverity = IMarker.SEVERITY_WARNING;
			break;
		case INFO:
			translatedSeverity = IMarker.SEVERITY_INFO;
			break;
		default:
			throw new IllegalArgumentException();
		}

		return translatedSeverity;
	}

}
