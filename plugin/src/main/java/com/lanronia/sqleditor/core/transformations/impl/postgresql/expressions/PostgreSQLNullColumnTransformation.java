/*
 * Finds comparison conditions that involve a nullable column and rewrites them so that rows where
 * the compared values are NULL also match. hasProblems filters out the cases that need no change:
 * operators that are not comparisons, NULL literals, no columns, non-nullable columns, outer joins
 * and OR neighbours. fixProblem builds a NULL-test prefix through createConditionPrefix, joins the
 * rebuilt comparison to it with OR, and replaces the original condition body in its parent.
 */
package com.lanronia.sqleditor.core.transformations.impl.postgresql.expressions;

import com.lanronia.sqleditor.core.transformations.EnumTransformationType;
import com.lanronia.sqleditor.core.transformations.ITransformationInfoProvider;
import com.lanronia.sqleditor.core.transformations.NoTransformationPossibleException;
import com.lanronia.sqleditor.core.transformations.impl.TransformationsUtils;
import com.lanronia.sqleditor.core.transformations.impl.expressions.BaseExpressionsTransformation;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.idera.sql.facilities.clone.CloneUtil;
import com.idera.sql.facilities.editor.FragmentCreator;
import com.idera.sql.facilities.editor.FragmentCreatorFactory;
import com.idera.sql.facilities.editor.FragmentModifier;
import com.idera.sql.model.commands.ifaces.ICondition;
import com.idera.sql.model.commands.ifaces.IConditionBody;
import com.idera.sql.model.commands.ifaces.dml.IColumnName;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.model.infrastructure.EnumSQLTypes;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;

import java.util.Map;

public class PostgreSQLNullColumnTransformation extends BaseExpressionsTransformation {

	public PostgreSQLNullColumnTransformation(ITransformationInfoProvider info,
			Map<ISQLFragment, SQLStatementAnalyzer> analyzersCache) {
		super(info, analyzersCache);
	}

	@Override
	protected boolean hasProblems(IConditionBody conditionBody,
			SQLStatementAnalyzer analyzer, String currentCatalog) {

		ITokenDescriptor operator = conditionBody.getOperator();
		// Conditions whose operator is not a comparison are never rewritten.
		if (!TransformationsUtils.isComparisonOperator(operator)) {
			return false;
		}

		ISQLFragment rightOperand = conditionBody.getRightExpression();
		ISQLFragment leftOperand = conditionBody.getLeftExpression();

		//neither operand may be NULL to be problematic
		if (isOperandNull(FragmentModifier.walkFragment(rightOperand)) ||
			isOperandNull(FragmentModifier.walkFragment(leftOperand))) {
			return false;
		}

		// A side with no column gives null here. When both sides are null, the condition compares
		// only values and is left as it is.
		IColumnName rightColn = extractColumnFromExpression(rightOperand);
		IColumnName leftColn = extractColumnFromExpression(leftOperand);
		
		if (rightColn == null && leftColn == null) {
			return false;
		}
		
		//two columns are only handled for equal / not-equal operators
		if (rightColn != null && leftColn != null && !TransformationsUtils.isEqualNotEqualOperator(operator)) {
			return false;
		}

		//if all columns are not nullable, no need to fix
		if (hasNonNullableColumn(rightColn, leftColn, analyzer, currentCatalog)) {
			return false;
		}
		
		if (isOuterJoin(conditionBody)) {
			return false;
		}
		
		if (isOrExpression(conditionBody)) {
			//conditions joined by OR are left untouched
			return false;
		}
		
		return true;
	}

	/**
	 * The right column is tested first, and the left column only when the right one did not
	 * decide. Null columns are ignored, so two null columns give false.
	 */
	private static boolean hasNonNullableColumn(IColumnName rightColn, IColumnName leftColn,
			SQLStatementAnalyzer analyzer, String currentCatalog) {
		
		boolean noNullColn = false;
		
		
		if (rightColn != null && !isNullableColumn(rightColn, analyzer, currentCatalog)) {
			noNullColn = true;
		}
		if (!noNullColn && leftColn != null && !isNullableColumn(leftColn, analyzer, currentCatalog)) {
			noNullColn = true;
		}
	
		return noNullColn;
	}

	private static boolean isOuterJoin(IConditionBody conditionBody) {
		
		boolean isOuterJoin = false;
		
		for (ISQLFragment operand : conditionBody.getExpressions()) {
			if (isOuterJoined(operand)) {
				isOuterJoin = true;
				break;
			}
		}
		
		return isOuterJoin;
	}
	
	/**
	 * Climbs the parents to the WHERE clause. If there is none, it returns true, so the condition
	 * is left untouched. It then scans the WHERE tokens: each condition operator before the
	 * condition's first token replaces leftOperator, which ends up as the nearest one. After the
	 * last token, the first condition operator found becomes rightOperator and the scan stops.
	 * Example: in "a = 1 AND b = 2 OR c = 3", for "b = 2" the left operator is AND and the right
	 * is OR, so the result is true.
	 */
	private static boolean isOrExpression(IConditionBody conditionBody) {
		
		ITokenDescriptor firstToken =  conditionBody.getTokens().get(0);
		ITokenDescriptor lastToken = conditionBody.getLastToken();
		
		ISQLFragment whereClause = conditionBody;
		
		//walk through parent until getting where clause
		while (whereClause != null && whereClause.getType() != EnumFragmentType.WHERECLAUSE) {
			whereClause = whereClause.getParent();
		}
		
		//case when the where clause cant be found !!
		if (whereClause == null) {
			return true;
		}
		
		//otherwise, do the search and isolate OR operator
		boolean checkLeft = true;
		boolean checkRight = false;
		
		ITokenDescriptor leftOperator = null;
		ITokenDescriptor rightOperator = null;
		
		for (ITokenDescriptor token : whereClause.getTokens()) {
			
			if (token.equals(firstToken)) {
				checkLeft = false;
			}
			else if (token.equals(lastToken)) {
				checkRight = true;
			}
			
			if (token.getTokenType() == EnumSQLTypes.CONDITION_OPERATOR) {
				if (checkLeft) {
					leftOperator = token;
				}
				else if (checkRight) {
					rightOperator = token;
					break;
				}
			}
		}
		
		if ((leftOperator != null && ("OR".equalsIgnoreCase(leftOperator.getValue()))) ||
			(rightOperator != null && ("OR".equalsIgnoreCase(rightOperator.getValue())))) {
			return true;
		}
		
		return false;
	}

	@Override
	protected ISQLFragment fixProblem(IConditionBody conditionBody,
			String currentCatalog) throws NoTransformationPossibleException {

		ISQLFragment rightOperand = conditionBody.getRightExpression();
		ISQLFragment leftOperand = conditionBody.getLeftExpression();
		IConditionBody relationalExpression = null;
		
		FragmentCreator fragmentCreator = FragmentCreatorFactory.getFragmentCreator(provider.getParserVersion());
		
		ITokenDescriptor operator = conditionBody.getOperator();
		
		//WHERE nullable = 1 becomes nullable is NULL OR 
		//nullable = 1
		IColumnName colName = extractColumnFromExpression(rightOperand);
		ISQLFragment element = null;
		
		if (colName == null) {
			colName = extractColumnFromExpression(leftOperand);
			if (colName == null) {
				//can't analyze further
				return conditionBody;
			}
			
			element = rightOperand;
			ISQLFragment expression = colName.getParent();
			// A rewrite is possible only when the column's direct parent is an expression;
			// otherwise this throws.
			if (expression.getType() != EnumFragmentType.EXPRESSION) {
				throw new NoTransformationPossibleException();
			}
			
			relationalExpression = fragmentCreator.createConditionBodyBasedOnExpressions(expression, element, operator);
		}
		
		if (element == null) {
			element = leftOperand;
			ISQLFragment expression = colName.getParent();
			if (expression.getType() != EnumFragmentType.EXPRESSION) {
				throw new NoTransformationPossibleException();
			}
			
			relationalExpression = fragmentCreator.createConditionBodyBasedOnExpressions(element, expression, operator);
		}

		// The prefix is the NULL test; the rebuilt comparison is attached after it with OR. The
		// whole result is wrapped into one condition body, which replaces the first match of the
		// original in its parent.
		ICondition newConditionBdy = createConditionPrefix(colName, element, operator, fragmentCreator);
		
		
		FragmentModifier.addConditionBodyToCondition(relationalExpression, newConditionBdy, "OR");
		
		IConditionBody newCondBdy = fragmentCreator.createConditionBodyBasedOnCondition(newConditionBdy);
		
		FragmentModifier.replaceFirst(conditionBody.getParent(), conditionBody, newCondBdy);
		
		return newCondBdy;
	}
	
	private static ICondition createConditionPrefix(IColumnName colnName, ISQLFragment element,
			ITokenDescriptor operator, FragmentCreator fragmentCreator) {

		// The column is cloned so that the IS NULL test does not share its fragment with the
		// comparison.
		IConditionBody newCondBdy = fragmentCreator.createIsNullFragment(CloneUtil.cloneFragment(colnName));
		ICondition newConditionBdy = fragmentCreator.createCondition(newCondBdy);
		
		// For a plain value on the other side, the prefix is only "col IS NULL".
		if (isValue(element)) {
			return newConditionBdy;
		}
		else {
			ISQLFragment complexFragment = element;
			
			//descend to the first expression fragment
			while (complexFragment.getType() != EnumFragmentType.EXPRESSION) {
				complexFragment = complexFragment.getOwnedFragments()[0];
			} 
			
			IConditionBody complexIsNull = fragmentCreator.createIsNullFragment(CloneUtil.cloneFragment(complexFragment));
			
			//operator types 58 and 72 also match a NULL on only one side
			if (operator.getType() != 58 && operator.getType() != 72) {
				FragmentModifier.addConditionBodyToCondition(complexIsNull, newConditionBdy, "AND");
				newConditionBdy = fragmentCreator.createCondition(fragmentCreator.createConditionBodyBasedOnCondition(newConditionBdy));
			}
			else {
				// Builds "(col IS NULL AND other IS NOT NULL) OR (col IS NOT NULL AND other IS
				// NULL)", with a fresh clone for each test.
				newCondBdy = fragmentCreator.createIsNotNullFragment(CloneUtil.cloneFragment(complexFragment));
				FragmentModifier.addConditionBodyToCondition(newCondBdy, newConditionBdy, "AND");
				newConditionBdy = fragmentCreator.createCondition(fragmentCreator.createConditionBodyBasedOnCondition(newConditionBdy));
				
				//sub condition
				newCondBdy = fragmentCreator.createIsNotNullFragment(CloneUtil.cloneFragment(colnName));
				ICondition cond2 = fragmentCreator.createCondition(newCondBdy);
				FragmentModifier.addConditionBodyToCondition(complexIsNull, cond2, "AND");
				newCondBdy = fragmentCreator.createConditionBodyBasedOnCondition(cond2);
				FragmentModifier.addConditionBodyToCondition(newCondBdy, newConditionBdy, "OR");
				
				return newConditionBdy;
			}
			
			return newConditionBdy;
		}
	}
	
	/**
	 * An element that contains no column name and no select statement among the fragments returned
	 * by getFragments is a plain value. Null arrays count as empty.
	 */
	private static boolean isValue(ISQLFragment element) {
		
		ISQLFragment[] columns = element.getFragments(EnumFragmentType.COLUMNNAME, -1);
		ISQLFragment[] subStatements = element.getFragments(EnumFragmentType.SELECTSTATEMENT, -1);
		
		if ((columns == null || columns.length <= 0) &&
			(subStatements == null || subStatements.length == 0)) {
			
			return true;
		} 
		
		return false;
	}

	@Override
	public final EnumTransformationType getType() {
		return EnumTransformationType.NULL_COLUMN;
	}


}
