package com.lanronia.sqleditor.core.framework.impl;

import com.lanronia.sqleditor.core.framework.SQLProblemDetector;
import com.lanronia.talon.core.framework.SQLProblem;
import com.lanronia.talon.core.semantics.EnumSeverityLevel;
import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.parsingframework.ifaces.IErrorEvent;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;
import com.idera.sql.utils.TokenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * 
 * SQLSyntaxProblemDetector - Implementation of the SQL Problem Detection framework
 * to identify the Syntax problems from the SQL text.
 *
 */
public class SQLSyntaxProblemDetector extends SQLProblemDetector {

	@Override
	public List<SQLProblem> detectProblems(IProgressMonitor monitor) {
		if(monitor.isCanceled()) {
			return Collections.emptyList();
		}
		
		List<SQLProblem> problems = new LinkedList<SQLProblem>();
		
		// Iterates while holding the lock on the error list itself. This keeps code that
		// synchronizes on the same list from changing it during the loop.
		synchronized (fragmentManager.getErrors()) {
			for(IErrorEvent error : fragmentManager.getErrors()) {
				// Always ERROR for syntax problems.
				EnumSeverityLevel severityLevel = getSeverityLevel();
				SQLProblem.EnumSQLProblemType type = getProblemType();
				int offset = error.getStartStreamPos();
				int length = error.getLength();
				if (length == 0) {
					//The error has no length; use the position of the last visible token instead,
					// if there is one
					ITokenDescriptor token = getDefaultErrorToken(fragmentManager);
					if (token != null) {
						offset = token.getStreamPosition();
						length = token.getLength();
					}
				}
				// One problem and one unit of work per error event, matching getTotalWork.
				problems.add(new SQLProblem(type, severityLevel, error.getMessage(), offset, length));
				monitor.worked(1);
				// On cancel, the problems built so far are returned.
				if (monitor.isCanceled()) { break; }
			}
			return problems;
		}
	}
		
	@Override
	public SQLProblem.EnumSQLProblemType getProblemType() {
		return SQLProblem.EnumSQLProblemType.SYNTACTIC;
	}

	@Override
	public EnumSeverityLevel getSeverityLevel() {
		return EnumSeverityLevel.ERROR;
	}
	
	
	// Returns the last visible token of the last statement, or the first token
	// examined last if none is visible.
	protected ITokenDescriptor getDefaultErrorToken(IFragmentManager fragmentManager) {
		ITokenDescriptor lastToken = null;
		// Returns null when there is no last statement or it has no fragment.
		if ((fragmentManager.getLastStatement() != null) && (fragmentManager.getLastStatement().getStatement() != null) ){
			ISQLFragment lastFrag = fragmentManager.getLastStatement().getStatement();
			ArrayList<ITokenDescriptor> tokens = lastFrag.getTokens();
			
			// Walks backward from the end. With an empty token list the loop body never runs and
			// null is returned.
			for(int j = tokens.size(); j > 0; j--) {
				lastToken = tokens.get(j - 1);
				//A user can't really get an error on a token they can't see, so skip bad
				// tokens (type -1), comments, whitespace and EOF.
				if (lastToken.getType() != -1 && !TokenUtils.isComment(lastToken) && !TokenUtils.isWS(lastToken) && !TokenUtils.isEOF(lastToken))
					break;
			}
		}
		
		return lastToken;
	}

	@Override
	public int getTotalWork() {
		// One unit of work per error, as reported in detectProblems.
		return fragmentManager.getErrors().size();
	}
}
