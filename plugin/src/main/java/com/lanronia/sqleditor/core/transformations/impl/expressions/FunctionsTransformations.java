/*
 * Turns a comparison of a built-in function call with an integer, or a BETWEEN of two integers,
 * into comparisons on one of the function's arguments. isValidFunction accepts either a single
 * integer operand or, when no operand is given, an enclosing BETWEEN whose two bounds are
 * integers. fixProblem takes the call from populateFunctionsMap, picks the argument through
 * getLeftExpression and parses the numbers with getNumber. It then builds one or two condition
 * bodies with bounds from the subclass's getValueOfNumber. These replace the original body in its
 * parent condition, nested in a condition of their own when that parent has an operator.
 */
package com.lanronia.sqleditor.core.transformations.impl.expressions;

import com.lanronia.sqleditor.core.transformations.ITransformationInfoProvider;
import com.lanronia.sqleditor.core.transformations.NoTransformationPossibleException;
import com.lanronia.sqleditor.core.transformations.impl.TransformationsUtils;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.idera.sql.facilities.clone.CloneUtil;
import com.idera.sql.facilities.editor.FragmentCreator;
import com.idera.sql.facilities.editor.FragmentCreatorFactory;
import com.idera.sql.facilities.editor.FragmentModifier;
import com.idera.sql.model.commands.ifaces.ICondition;
import com.idera.sql.model.commands.ifaces.IConditionBody;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.parsingframework.ifaces.IParserObject;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;

import java.util.List;
import java.util.Map;

/**
 * Replaces a comparison of a built-in function call with an integer literal, or with a
 * BETWEEN range of integer literals, by comparisons of the function's argument with
 * values computed by {@link #getValueOfNumber(int, boolean)}.
 */

abstract public class FunctionsTransformations extends BuiltInFunctionsTransformation {

	public FunctionsTransformations(ITransformationInfoProvider provider, Map<ISQLFragment,SQLStatementAnalyzer> softCache) {
		super(provider, softCache);
	}

	@Override
	protected boolean isValidOperator(ITokenDescriptor operator) {
		return TransformationsUtils.isComparisonOperator(operator);
	}

	@Override
	protected boolean canUseBetweenAnd() {
		return true;
	}
	
	@Override
	public boolean isValidFunction(ISQLFragment function, ISQLFragment expression, SQLStatementAnalyzer analyzer, String currentCatalog) {
		
		boolean isValid = false;
		// without a compared expression the function must be part of a BETWEEN range
		if (expression == null)
			isValid = hasBetweenAnd(function);
		else			
			isValid = hasOneInteger(expression);
		
		return isValid;
	}
	

	private boolean hasBetweenAnd(ISQLFragment function) {
		ISQLFragment parent = function.getParent();
		boolean hasBetween = true;
		// Climbs to the nearest enclosing CONDITIONBODY; with none there is no range, and the
		// check fails.
		while (parent != null && parent.getType() !=EnumFragmentType.CONDITIONBODY) {
			parent = parent.getParent();
		}
		
		if (parent == null) {
			hasBetween = false;
		}
		
		else {

			ISQLFragment[] rangeConditions = parent.getFragments(EnumFragmentType.SIMPLERANGECONDITION);
			if (rangeConditions.length > 0) {
				// Takes the expression fragments one level below the first range condition;
				// exactly two are required and both must be single integers, so BETWEEN 1 AND 10
				// passes while BETWEEN 1 AND x fails.
				ISQLFragment[] expr = rangeConditions[0].getFragments(EnumFragmentType.EXPRESSION, 1);
				if (!(expr.length == 2 && hasOneInteger(expr[0]) && hasOneInteger(expr[1]))) {
					hasBetween = false;
				}
			} else {
				hasBetween = false;
			}
		}
		
		return hasBetween;
		
	}

	private boolean hasOneInteger(ISQLFragment expression) {
		
		boolean isValid = false;
		// Accepts one token of type 75, or two objects whose second is a token of type 75; three
		// or more objects give false.
		List<IParserObject> objs = getSingleTokenFromExpression(expression);
		if (objs.size() == 0)
			return isValid;
	
		IParserObject obj;
		// 75 is the token type of an integer literal
		switch (objs.size()) {
		case 2:
			obj = objs.get(1);
			/*
			 * Could also be sign and an integer
			 */
			
			if (obj.getObjectType() == IParserObject.EnumParserObject.TOKEN) {
				int tokenType = (((ITokenDescriptor)obj).getType());
				
				if (tokenType == 75)
					isValid = true;
				
			}
			break;
			
		case 1:
			obj = objs.get(0);
			if (obj.getObjectType() == IParserObject.EnumParserObject.TOKEN) {
				int tokenType = (((ITokenDescriptor)obj).getType());
				if (tokenType == 75)
					isValid = true;
			}
			break;
		}
		
		return isValid;
	}

	protected ISQLFragment getLeftExpression(List<ISQLFragment> params) throws NoTransformationPossibleException {
		// Protected so that a subclass can choose another argument; by default the first argument
		// is the side rewritten, and a call with no arguments is refused.
		if (params.size() == 0) 
			throw new NoTransformationPossibleException();
		
		return params.get(0);
	}

	@Override
	protected ISQLFragment fixProblem(IConditionBody conditionBody, String currentCatalog)	throws NoTransformationPossibleException {

		
		Map<ISQLFragment,ISQLFragment> functionMap = populateFunctionsMap(conditionBody);
		if (functionMap.isEmpty())
			throw new NoTransformationPossibleException();
		
		// Only the first call in the map is rewritten, and a null compared value sends the rewrite
		// down the range branch below.
		ISQLFragment function = functionMap.keySet().iterator().next();
		
		List<ISQLFragment> params = getFunctionParams(function);
		ISQLFragment leftExpression = getLeftExpression(params);
		ISQLFragment funcValue = functionMap.get(function);
		
		FragmentCreator creator = FragmentCreatorFactory.getFragmentCreator(provider.getParserVersion());
		if (funcValue != null) {
			
			int number = 0;
			try {
				// A literal outside the int range, such as 3000000000, makes parseInt fail, and
				// the rewrite is refused.
				number =  getNumber(funcValue);
			} catch (NumberFormatException e) {
				throw new NoTransformationPossibleException();
			}
			
			IConditionBody condBdy2 = null;
			String conditionOp = null;
			
			boolean hasToAdd = false;
			ITokenDescriptor operator = conditionBody.getOperator();
			
			// Worked with getValueOfNumber adding one and the value 5. Types 59 and 70 give 61
			// against 6, and 62 and 94 give 69 against 6. Type 51 gives 61 against 5 AND 69
			// against 6, and 58 and 72 give 69 against 5 OR 61 against 6. Any other operator keeps
			// its own type against 5. With the function on the right the operator is mirrored first.
			int opType = operator.getType();
			// This is a reference comparison: when the literal is the condition's left operand the
			// function sits on the right, so the operator is mirrored to read as if the function
			// were on the left.
			if (funcValue == conditionBody.getLeftExpression())
				opType = TransformationsUtils.getMirroredOperator(opType);
			int opValue = opType;
			// operator token types of the filter grammar
			switch(opType) {
			case 59:
			case 70:
				opValue = 61;
				hasToAdd = true;
				break;
			case 62:
			case 94:
				opValue = 69;
				hasToAdd = true;
				break;
			case 51:
				opValue = 61;
				Number number1 = getValueOfNumber( number, true);
				ISQLFragment rightExpression = creator.createExpressionBasedOnNumber(number1);
				condBdy2 = creator.createConditionBodyBasedOnExpressions(leftExpression, rightExpression, 69);
				conditionOp = "AND";
				break;
			case 58:
			case 72:
				opValue = 69;
				number1 = getValueOfNumber(number, true);
				rightExpression = creator.createExpressionBasedOnNumber(number1);
				condBdy2 = creator.createConditionBodyBasedOnExpressions(leftExpression, rightExpression, 61);
				conditionOp = "OR";
				break;
			}
			
			Number noVal = getValueOfNumber(number, hasToAdd);
			ISQLFragment expression = creator.createExpressionBasedOnNumber(noVal);
			// condBdy1 gets a clone while condBdy2 uses leftExpression itself, so the two new
			// bodies never share one fragment instance.
			ISQLFragment cloneFrag = CloneUtil.cloneFragment(leftExpression);
			IConditionBody condBdy1 = creator.createConditionBodyBasedOnExpressions(cloneFrag, expression, opValue);
			ICondition condition = (ICondition) conditionBody.getParent();
			
			if (condBdy2 != null) {
				// When the parent condition already has an operator, the pair is nested in its own
				// condition and wrapped as one body, so its AND or OR stays grouped rather than
				// joining the parent's chain. Otherwise the original body is replaced in place and
				// the second body is appended to the same parent.
				if (condition.hasOperator()) {
					ICondition newCond = creator.createCondition(condBdy1);
					FragmentModifier.addConditionBodyToCondition(condBdy2, newCond, conditionOp);
					
					IConditionBody condBody = creator.createConditionBodyBasedOnCondition(newCond);
					FragmentModifier.replaceFirst(condition, conditionBody, condBody);
					return condBody;

					
				} else {
					FragmentModifier.replaceFirst(condition, conditionBody, condBdy1);
					FragmentModifier.addConditionBodyToCondition(condBdy2, condition, conditionOp);
					return condition;
				}
				
			} else {
				FragmentModifier.replaceFirst(condition, conditionBody, condBdy1);
				return condBdy1;
			} 
		} else {
			ISQLFragment[] rangeConditions = conditionBody.getFragments(EnumFragmentType.SIMPLERANGECONDITION);
			// Range case: the bounds come from the first range condition, or from the condition
			// body's own expressions when it has none.
			ISQLFragment[] exprFrags = rangeConditions.length > 0 ? rangeConditions[0].getFragments(EnumFragmentType.EXPRESSION, 1) : conditionBody.getFragments(EnumFragmentType.EXPRESSION, 1); // you can also have a range condition : between x and y
			if (exprFrags.length == 2) {
				int number1;
				int number2;
				try {
					number1 = getNumber(exprFrags[0]);
					number2 = getNumber(exprFrags[1]);
				} catch (NumberFormatException e) {
					throw new NoTransformationPossibleException();
				}
				// With a subclass that adds one, BETWEEN 3 AND 7 becomes the argument with type 61
				// against 3 AND type 69 against 8, the upper bound moved past 7.
				ISQLFragment expression1 = creator.createExpressionBasedOnNumber(getValueOfNumber(number1, false));
				IConditionBody condBody1 = creator.createConditionBodyBasedOnExpressions(leftExpression, expression1, 61);
				ISQLFragment expression2 = creator.createExpressionBasedOnNumber(getValueOfNumber(number2, true));
				ISQLFragment cloneFrag = CloneUtil.cloneFragment(leftExpression);
				IConditionBody condBody2 = creator.createConditionBodyBasedOnExpressions(cloneFrag, expression2, 69);
				ICondition condition = (ICondition) conditionBody.getParent();

				
				if (condition.hasOperator()) {
					ICondition newCond = creator.createCondition(condBody1);
					FragmentModifier.addConditionBodyToCondition(condBody2, newCond, "AND");
					
					IConditionBody condBody = creator.createConditionBodyBasedOnCondition(newCond);
					FragmentModifier.replaceFirst(condition, conditionBody, condBody);
					return condBody;

				} else {
					FragmentModifier.replaceFirst(condition, conditionBody, condBody1);
					FragmentModifier.addConditionBodyToCondition(condBody2, condition, "AND");
					return condition;
				}
			}
		}
		// Reached when the range case does not yield exactly two expressions.
		throw new NoTransformationPossibleException();
	}
	
	protected int getNumber(ISQLFragment expression) throws NumberFormatException, NoTransformationPossibleException {
		// Parse failures surface as NumberFormatException, which fixProblem turns into
		// NoTransformationPossibleException; an empty expression is refused at once.
		List<IParserObject> objs = getSingleTokenFromExpression(expression);
		if (objs.size() == 0)
			throw new NoTransformationPossibleException();
		ITokenDescriptor tok1, tok2;
		switch(objs.size()) {
		case 1:
			IParserObject obj = objs.get(0);
			if (obj.getObjectType() == IParserObject.EnumParserObject.TOKEN)
				return Integer.parseInt(((ITokenDescriptor)obj).getValue());
			break;
		case 2:
			obj = objs.get(1);
			// With two objects the second holds the digits, and a first token of type 48 negates
			// them, so type 48 followed by 12 gives -12; any other first token leaves the value
			// positive.
			if (obj.getObjectType() == IParserObject.EnumParserObject.TOKEN) {
				tok1 = (ITokenDescriptor) objs.get(0);
				tok2 = (ITokenDescriptor) objs.get(1);
				// 48 is the token type of the sign in front of the number
				if (tok1.getType() == 48)
					return -Integer.parseInt(tok2.getValue());
				else
					return Integer.parseInt(tok2.getValue());
			}
			break;
		}
		// Three or more objects, or a non-token where a token is needed, end here.
		throw new NoTransformationPossibleException();
	}
	
	/**
	 * hasToAdd is true where the bound must move past number: the 59, 70, 62 and 94 cases, the
	 * second body of 51, 58 and 72, and the upper end of a range.
	 */
	protected abstract Number getValueOfNumber(int number, boolean hasToAdd);
}
