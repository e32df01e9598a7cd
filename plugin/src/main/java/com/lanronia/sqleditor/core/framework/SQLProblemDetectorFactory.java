package com.lanronia.sqleditor.core.framework;

import com.lanronia.sqleditor.core.framework.impl.SQLSemanticProblemDetector;
import com.lanronia.sqleditor.core.framework.impl.SQLSyntaxProblemDetector;
import com.lanronia.sqleditor.core.framework.impl.SQLTransformationProblemDetector;
import com.lanronia.talon.core.framework.SQLProblem;

/** 
 * Factory for getting problem detectors that can detect different kinds of problems against a SQL document
 */
public final class SQLProblemDetectorFactory {
	
	private static SQLProblemDetectorFactory instance;
	
	private SQLProblemDetectorFactory() {}
	
	/**
	 * The instance is created on the first call and holds no state.
	 */
	public static SQLProblemDetectorFactory getInstance() {
		if (instance == null) {
			instance = new SQLProblemDetectorFactory();
		}
		return instance;
	}
	
	
	/**
	 * Gets a problem detector
	 * @param problemType Type of problem being detected
	 * @param datasourceID Datasource ID for getting catalog information for semantic and transformation problem detectors
	 * @return problem detector
	 * @throws IllegalArgumentException If problem type is not known
	 */
	public SQLProblemDetector createProblemDetector(SQLProblem.EnumSQLProblemType problemType, String datasourceID) {
		// Syntax detectors do not receive the datasource ID; semantic and transformation detectors
		// do.
		if (problemType == SQLProblem.EnumSQLProblemType.SYNTACTIC) { 
			return new SQLSyntaxProblemDetector();
		} else if (problemType == SQLProblem.EnumSQLProblemType.SEMANTIC) {
			return new SQLSemanticProblemDetector(datasourceID);
		} else if (problemType == SQLProblem.EnumSQLProblemType.TRANSFORMATION_OPTIMIZATION) {
			return new SQLTransformationProblemDetector(datasourceID);
		}
		// Any other value, including null, throws IllegalArgumentException with the type appended
		// to the message.
		throw new IllegalArgumentException(Messages.SQLProblemDetectorFactory_0 + problemType);
	}

}
