package com.lanronia.sqleditor.core.transformations.impl.expressions;

import com.lanronia.sqleditor.core.transformations.ITransformationInfoProvider;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.idera.sql.model.commands.ifaces.IConditionBody;
import com.idera.sql.model.commands.ifaces.dml.IColumnName;
import com.idera.sql.model.ifaces.IBuiltinFunctionFragment;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.model.infrastructure.EnumSQLTypes;
import com.idera.sql.model.infrastructure.EnumTokenClass;
import com.idera.sql.parsingframework.ifaces.IParserObject;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;
import com.idera.sql.utils.TokenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * Transformations that involve built-in functions which can be transformed into
 * an optimal between-and expression should extend this class.
 *
 */
public abstract class BuiltInFunctionsTransformation extends BaseExpressionsTransformation {

	/**
	 * Filled as a side effect of canFunctionBeOptimized with the columns of the first parameter of
	 * the last function checked; hasProblems reads it after populateFunctionsMap.
	 */
	protected List<IColumnName> columnsParam;

	public BuiltInFunctionsTransformation(ITransformationInfoProvider provider, Map<ISQLFragment, SQLStatementAnalyzer> softCache) {
		super(provider, softCache);
	}

	@Override
	protected boolean hasProblems(IConditionBody conditionBody, SQLStatementAnalyzer analyzer, String currentCatalog) {
		boolean hasPbs = false;
		// The operator check is skipped when canUseBetweenAnd returns true.
		if(isValidOperator(conditionBody.getOperator()) || canUseBetweenAnd()){
			Map<ISQLFragment, ISQLFragment> functionsMap = populateFunctionsMap(conditionBody);
			if (!functionsMap.isEmpty()){
				ISQLFragment func = functionsMap.keySet().iterator().next();
				ISQLFragment funcValue = functionsMap.get(func);
				if (func != null && isValidFunction(func, funcValue, analyzer, currentCatalog)){
					// Reported only if at least one column in the first parameter is indexed.
					for (IColumnName col : columnsParam){
						if (isColumnIndexed(col, analyzer, currentCatalog)){
							hasPbs = true;
							break;
						}
					}
				}
			}
		}
		return hasPbs;
	}

	/**
	 * Ignores subqueries and nested function fragments. The first function is taken that is the
	 * sole direct function child of a fragment owning at most one fragment, and nothing else on
	 * that side turns it into a larger expression.
	 */
	protected ISQLFragment getFirstLevelBuildInFunction(ISQLFragment[] fragments){
		ISQLFragment function = null;
		for (ISQLFragment frag : fragments){
			if (frag.getType() != EnumFragmentType.SELECTSTATEMENT && frag.getType() != EnumFragmentType.BUILTINFUNCTION){
				ISQLFragment[] firstLevelFunc = frag.getFragments(EnumFragmentType.BUILTINFUNCTION, 1);
				int noFunctions = firstLevelFunc.length;
				if (noFunctions == 0){
					function = getFirstLevelBuildInFunction(frag.getOwnedFragments());
				}
				else if (noFunctions == 1 && frag.getOwnedFragments().length <= 1){
					boolean isComplexExpression = false;
					// An operator or ROUTINE token belonging to a fragment that starts where this
					// side starts means the function is only part of the expression.
					for (ITokenDescriptor tok : frag.getParent().getTokens()){
						if ((TokenUtils.isOperator(tok) || tok.getTokenType() == EnumSQLTypes.ROUTINE)
								&& tok.getParentFragment().getStart() == frag.getParent().getStart()){
							isComplexExpression = true;
							break;
						}
					}
					if (!isComplexExpression){
						ISQLFragment func = firstLevelFunc[0];
						if (canFunctionBeOptimized(func)){
							function = func;
						}
					}
				}
			}
			// The first function found is kept, with the columns it set in columnsParam.
			if (function != null){
				break;
			}
		}
		return function;
	}

	/**
	 * Needs the function keyword to belong to a fragment that starts where the function starts,
	 * plus at least one column in the first parameter. columnsParam is replaced on every call that
	 * gets that far.
	 */
	protected boolean canFunctionBeOptimized(ISQLFragment func){
		boolean isOptimizable = false;
		ITokenDescriptor tok = getFunctionName(func);
		if (tok != null && tok.getParentFragment().getStart() == func.getStart()){
			List<ISQLFragment> funcParams = getFunctionParams(func);
			if (funcParams.size() > 0){
				columnsParam = new ArrayList<IColumnName>();
				for (ISQLFragment frag : funcParams.get(0).getFragments(EnumFragmentType.COLUMNNAME)){
					columnsParam.add((IColumnName) frag);
				}
				isOptimizable = !columnsParam.isEmpty();
			}
		}
		return isOptimizable;
	}

	/**
	 * Returns the first keyword found, in the order of getFunctionType; null if none.
	 */
	protected ITokenDescriptor getFunctionName(ISQLFragment func){
		List<String> tokTypes = getFunctionType();
		ITokenDescriptor tok = null;
		for (String tokType : tokTypes){
			tok = func.getTokenByTokenClassAndValue(EnumTokenClass.KEYWORD, tokType);
			if (tok != null){
				break;
			}
		}
		return tok;
	}

	/**
	 * By default only operator type 51 is accepted; a null operator is not.
	 */
	protected boolean isValidOperator(ITokenDescriptor operator){
		if (operator != null && operator.getType() == 51){
			return true;
		}
		return false;
	}

	/**
	 * Override to return true if the function expression can be transformed into
	 * a between-and expression without an operator.
	 */
	protected boolean canUseBetweenAnd(){
		return false;
	}

	protected static List<ITokenDescriptor> filterWSTokens(List<ITokenDescriptor> toks){
        List<ITokenDescriptor> noWSToks = new ArrayList<ITokenDescriptor>();
        for (ITokenDescriptor tok : toks){
            if (!TokenUtils.isWS(tok)){
                noWSToks.add(tok);
            }
        }
        return noWSToks;
    }

	/**
	 * @param conditionBody the condition body on which the search is made
	 * @return a map containing one entry - the function and corresponding non-function
	 * expression; if no function as described above is found then the resulting map is empty
	 */
	protected Map<ISQLFragment, ISQLFragment> populateFunctionsMap(IConditionBody conditionBody){
		// The left side is searched first, so a function on both sides resolves to the left one. A
		// missing other side is allowed only when canUseBetweenAnd returns true. The empty result
		// cannot be modified.
		Map<ISQLFragment, ISQLFragment> functionMap = Collections.emptyMap();
		ISQLFragment leftExpression = conditionBody.getLeftExpression();
		ISQLFragment rightExpression = conditionBody.getRightExpression();
		if (leftExpression != null){
			ISQLFragment funcValue = null;
			ISQLFragment function = getFirstLevelBuildInFunction(leftExpression.getOwnedFragments());
			if (function != null){
				funcValue = rightExpression;
			}
			else if (rightExpression != null){
				function = getFirstLevelBuildInFunction(rightExpression.getOwnedFragments());
				if (function != null){
					funcValue = leftExpression;
				}
			}
			if (function != null && (funcValue != null || canUseBetweenAnd())){
				functionMap = new HashMap<ISQLFragment, ISQLFragment>();
				functionMap.put(function, funcValue);
			}
		}
		return functionMap;
	}

	/**
	 * @param expression the expression on which the search is performed
	 * @return a column name or a single token, optionally preceded by its sign token;
	 * an empty result means that no such single token or leading column name was found
	 */
	protected List<IParserObject> getSingleTokenFromExpression(ISQLFragment expression){
		List<IParserObject> fragList = new ArrayList<IParserObject>();
		List<ITokenDescriptor> toks = filterWSTokens(expression.getTokens());
		// Two tokens count only when the first has type 52 or 48; other pairs give an empty list.
		// With three or more tokens only a leading column name is returned.
		switch (toks.size()){
			case 1:
				ISQLFragment parent = toks.get(0).getParentFragment();
				if(parent != null && parent.getType() == EnumFragmentType.COLUMNNAME){
					fragList.add(parent);
				}else{
					fragList.add(toks.get(0));
				}
				break;
			case 2:
				ITokenDescriptor signTok = toks.get(0);
				if (signTok.getType() == 52 || signTok.getType() == 48){
					fragList.add(signTok);
					parent = toks.get(1).getParentFragment();
					if(parent != null && parent.getType() == EnumFragmentType.COLUMNNAME){
						fragList.add(parent);
					}else{
						fragList.add(toks.get(1));
					}
				}				
				break;
			default:
				parent = toks.get(0).getParentFragment();
				if(parent != null && parent.getType() == EnumFragmentType.COLUMNNAME){
					fragList.add(parent);
				}
		}
		return fragList;
	}

	/**
	 * Anything that is not a built-in function gives an empty list that cannot be modified.
	 */
	protected List<ISQLFragment> getFunctionParams(ISQLFragment function){
		if (function.getType() == EnumFragmentType.BUILTINFUNCTION){
			return ((IBuiltinFunctionFragment)function).getParameters();
		}
		return Collections.emptyList();
	}

	public abstract List<String> getFunctionType();

	/**
	 * Accepts every function by default; subclasses override to restrict.
	 */
	public boolean isValidFunction(ISQLFragment function, ISQLFragment expression, SQLStatementAnalyzer analyzer, String currentCatalog){
		return true;
	}
}
