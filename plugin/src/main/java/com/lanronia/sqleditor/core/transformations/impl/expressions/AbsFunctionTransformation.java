/*
 * Rewrites a condition body that compares an ABS call over an indexed column with a value into
 * comparisons on the bare first argument of ABS. The inherited scan selects the body and
 * performTransformation passes it to fixProblem. fixProblem finds the function and the value on
 * the other side through populateFunctionsMap. It builds one comparison against that value and one
 * against a sign-prefixed copy, then splices them into the parent condition in place of the
 * original body.
 */
package com.lanronia.sqleditor.core.transformations.impl.expressions;

import com.lanronia.sqleditor.core.transformations.EnumTransformationType;
import com.lanronia.sqleditor.core.transformations.ITransformationInfoProvider;
import com.lanronia.sqleditor.core.transformations.NoTransformationPossibleException;
import com.lanronia.sqleditor.core.transformations.impl.TransformationsUtils;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.idera.sql.facilities.clone.CloneUtil;
import com.idera.sql.facilities.editor.FragmentCreator;
import com.idera.sql.facilities.editor.FragmentCreatorFactory;
import com.idera.sql.facilities.editor.FragmentModifier;
import com.idera.sql.facilities.editor.TokenCreator;
import com.idera.sql.model.commands.ifaces.ICondition;
import com.idera.sql.model.commands.ifaces.IConditionBody;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.model.infrastructure.EnumSQLTypes;
import com.idera.sql.parsingframework.ifaces.IParserObject;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;
import com.idera.sql.utils.TokenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AbsFunctionTransformation extends BuiltInFunctionsTransformation {

	public AbsFunctionTransformation(ITransformationInfoProvider provider, Map<ISQLFragment, SQLStatementAnalyzer> softCache) {
		super(provider, softCache);
	}

	/**
	 * Accepts any comparison operator as judged by TransformationsUtils, a wider check than the
	 * inherited one, which accepts only type 51.
	 */
	@Override
	protected boolean isValidOperator(ITokenDescriptor operator) {
		return TransformationsUtils.isComparisonOperator(operator);
	}

	@Override
	protected ISQLFragment fixProblem(IConditionBody conditionBody, String currentCatalog) throws NoTransformationPossibleException {
		// condOperator joins the two generated comparisons, and addZeroComparison adds sign guards
		// against zero to each; the switch below can change both defaults.
		String condOperator = "OR";
		boolean addZeroComparison = true;
		ITokenDescriptor exprOperator = conditionBody.getOperator();
		// exprOp starts as the original operator type and becomes the operator used against the
		// sign-prefixed value; for example 59 or 70 maps to 69, and 61 or 93 maps to 62, while
		// unlisted types keep their own type.
		int exprOp = exprOperator.getType(); 
		// choose the operator used against the negated expression and how both comparisons are joined
		switch(exprOperator.getType()){
			case 51:
				addZeroComparison = false;
				break;
			case 58:
			case 72:
				condOperator = "AND";
				addZeroComparison = false;
				break;
			case 59:
			case 70:
				exprOp = 69;
				break;
			case 60:
			case 69:
				exprOp = 70;
				break;
			case 61:
			case 93:
				exprOp = 62;
				break;
			case 62:
			case 94:
				exprOp = 61;
				break;
			default:
				break;
		}
		// An empty map means no optimizable ABS call was found on either side, so there is nothing
		// to rewrite.
		Map<ISQLFragment, ISQLFragment> functionMap = populateFunctionsMap(conditionBody);
		if (functionMap.isEmpty()){
			throw new NoTransformationPossibleException();
		}
		// populateFunctionsMap puts at most one entry in the map, so the first key is the function
		// and its value is the opposite side; getExpression then takes the first EXPRESSION
		// fragment found beneath that side.
		ISQLFragment function = functionMap.keySet().iterator().next();
		ISQLFragment expression = getExpression(functionMap.get(function).getOwnedFragments());
		FragmentCreator creator = FragmentCreatorFactory.getFragmentCreator(provider.getParserVersion());
		// An empty result means the value is not a single or signed token and does not start with
		// a column name. In that case the clone is wrapped in a new expression: tokens 35 and 48
		// are both inserted at position 0, so 48 ends up before 35, and token 36 then goes in at
		// position 3.
		List<IParserObject> objs = getSingleTokenFromExpression(expression);
		ISQLFragment minusExpr = null;
		if (objs.size() == 0){
			ISQLFragment expr = CloneUtil.cloneFragment(expression);
			minusExpr = creator.createExpression(new IParserObject[]{expr});
			ITokenDescriptor tok1 = TokenCreator.createToken(null, 35);
			FragmentModifier.addTokenToFragment(minusExpr, tok1, 0);
			ITokenDescriptor tok2 = TokenCreator.createToken(EnumSQLTypes.EXPRESSION_OPERATOR, 48);
			FragmentModifier.addTokenToFragment(minusExpr, tok2, 0);
			ITokenDescriptor tok3 = TokenCreator.createToken(null, 36);
			FragmentModifier.addTokenToFragment(minusExpr, tok3, 3);			
		}
		else{
			// A simple value is cloned, given leading whitespace, and then operator token 48 is
			// inserted at position 1, after that whitespace.
			minusExpr = CloneUtil.cloneFragment(expression);
			ITokenDescriptor tok1 = TokenCreator.createWS();
			FragmentModifier.addTokenToFragment(minusExpr, tok1, 0);
			ITokenDescriptor tok2 = TokenCreator.createToken(EnumSQLTypes.EXPRESSION_OPERATOR, 48);
			FragmentModifier.addTokenToFragment(minusExpr, tok2, 1);
		}
		// The map is non-empty only if canFunctionBeOptimized saw at least one parameter holding a
		// column name, so index 0 exists here.
		ISQLFragment colExpr =  getFunctionParams(function).get(0);
		
		if(!TokenUtils.isWS(colExpr.getTokenAtIndex(0))){
			ITokenDescriptor token = TokenCreator.createWS();
			FragmentModifier.addTokenToFragment(colExpr, token, 0);
		}		
		// Walks up to the nearest RIGHTEXPRESSION or CONDITIONBODY; reaching the condition body
		// first means ABS sits on the left side.
		ISQLFragment parent = function.getParent();
		while(parent!=null && parent.getType() != EnumFragmentType.RIGHTEXPRESSION
				&& parent.getType() != EnumFragmentType.CONDITIONBODY){
			parent = parent.getParent();
		}
		int op = exprOperator.getType(); 
		// the function sits on the right side, so the operators are swapped
		if(parent != null && parent.getType() == EnumFragmentType.RIGHTEXPRESSION){
			int tempOp = op;
			op = exprOp;
			exprOp = tempOp;			
		}
		// colExpr itself is placed only in condBody1, and every other use gets a clone, so no
		// fragment is attached to two parents.
		IConditionBody condBody1 = creator.createConditionBodyBasedOnExpressions(colExpr, expression, op);
		IConditionBody condBody4 = creator.createConditionBodyBasedOnExpressions(CloneUtil.cloneFragment(colExpr), minusExpr, exprOp);
		// Operators that the switch left unchanged keep the original operator's text in both new
		// comparisons.
		if(op == exprOp){
			condBody1.getOperator().setValue(exprOperator.getValue());
			condBody4.getOperator().setValue(exprOperator.getValue());
		}
		
		ICondition condition = (ICondition) conditionBody.getParent();		
		// With guards the result is (arg op value AND arg 61 0) condOperator (arg exprOp signed
		// value AND arg 69 0), with each parenthesised pair built as its own nested condition
		// body.
		if (addZeroComparison){
			ICondition cond1 = creator.createCondition(condBody1);
			ISQLFragment zeroExpr1 = creator.createExpressionBasedOnNumber(0);
			IConditionBody condBody2 = creator.createConditionBodyBasedOnExpressions(CloneUtil.cloneFragment(colExpr),
							zeroExpr1, 61);
			FragmentModifier.addConditionBodyToCondition(condBody2, cond1, "AND");
			IConditionBody condBody3 = creator.createConditionBodyBasedOnCondition(cond1);
			ICondition cond2 = creator.createCondition(condBody4);
			IConditionBody condBody5 = creator.createConditionBodyBasedOnExpressions(CloneUtil.cloneFragment(colExpr),
							CloneUtil.cloneFragment(zeroExpr1), 69);
			FragmentModifier.addConditionBodyToCondition(condBody5, cond2, "AND");
			IConditionBody condBody6 = creator.createConditionBodyBasedOnCondition(cond2);
			// When the condition also joins other bodies, the whole rewrite is nested in one body
			// that replaces the original, and that body is returned. Otherwise the parts go
			// straight into the condition, which is returned.
			if (condition.hasOperator()){
				ICondition cond3 = creator.createCondition(condBody3);
				FragmentModifier.addConditionBodyToCondition(condBody6, cond3, condOperator);
				IConditionBody condBody7 = creator.createConditionBodyBasedOnCondition(cond3);
				FragmentModifier.replaceFirst(condition, conditionBody, condBody7);
				return condBody7;
			}
			else{
				FragmentModifier.replaceFirst(condition, conditionBody, condBody3);
				FragmentModifier.addConditionBodyToCondition(condBody6, condition, condOperator);
				return condition;
			}
		}
		else {
			// Same placement as above, but the two comparisons are joined without zero guards.
			if (condition.hasOperator()){
				ICondition cond4 = creator.createCondition(condBody1);
				FragmentModifier.addConditionBodyToCondition(condBody4, cond4, condOperator);
				IConditionBody condBody8 = creator.createConditionBodyBasedOnCondition(cond4);
				FragmentModifier.replaceFirst(condition, conditionBody, condBody8);
				return condBody8;
			}
			else{
				FragmentModifier.replaceFirst(condition, conditionBody, condBody1);
				FragmentModifier.addConditionBodyToCondition(condBody4, condition, condOperator);
				return condition;
			}			
		}
	}

	/**
	 * Depth-first search: each fragment is tested for type EXPRESSION before its owned fragments
	 * are searched; the result is null if nothing matches.
	 */
	private ISQLFragment getExpression(ISQLFragment[] frags){
		ISQLFragment expr = null;
		for (ISQLFragment frag : frags){
			if (frag.getType() == EnumFragmentType.EXPRESSION){
				expr = frag;
				break;
			}
			expr = getExpression(frag.getOwnedFragments());
			if (expr != null){
				break;
			}
		}
		return expr;
	}
	
	@Override
	public List<String> getFunctionType() {
		List<String> functionTypes = new ArrayList<String>();
		functionTypes.add("ABS");
		return functionTypes;
	}

	@Override
	public EnumTransformationType getType() {
		return EnumTransformationType.ABS_FUNCTION_OPTIMIZATION;
	}

}
