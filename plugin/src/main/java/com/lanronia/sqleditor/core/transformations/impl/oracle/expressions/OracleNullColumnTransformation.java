/*
 * Finds comparisons against nullable columns and rewrites them so that rows with NULL in the
 * compared values also match. hasProblems narrows condition bodies down to comparisons that
 * involve a nullable column, do not compare with NULL, are not outer joins and are not joined to
 * their neighbours by OR. fixProblem then uses createConditionPrefix to build IS NULL tests, ORs
 * the rebuilt comparison onto them and puts the result in place of the original body in its
 * parent.
 */
package com.lanronia.sqleditor.core.transformations.impl.oracle.expressions;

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

public class OracleNullColumnTransformation extends BaseExpressionsTransformation 
{
	public OracleNullColumnTransformation(ITransformationInfoProvider provider, Map<ISQLFragment, SQLStatementAnalyzer> softCache)
	{
		super(provider, softCache);
	}
	
	@Override
	protected boolean hasProblems(IConditionBody conditionBody, SQLStatementAnalyzer analyzer, String currentCatalog)
	{
		ITokenDescriptor operator = conditionBody.getOperator();
		// Non-comparison operators are never flagged.
		if (!TransformationsUtils.isComparisonOperator(operator))
		{
			return false;
		}
		ISQLFragment rightExpression = conditionBody.getRightExpression();
		ISQLFragment leftExpression = conditionBody.getLeftExpression();
		// Operands are walked before the NULL check, and a comparison in which either side is NULL
		// is not flagged.
		boolean rightNull = isOperandNull(FragmentModifier.walkFragment(rightExpression));
		boolean leftNull = isOperandNull(FragmentModifier.walkFragment(leftExpression));

		if(rightNull || leftNull) 
			return false;
		IColumnName rightColumn = extractColumnFromExpression(rightExpression);
		IColumnName leftColumn = extractColumnFromExpression(leftExpression);
		// At least one side must involve a column.
		if (rightColumn == null && leftColumn == null)
		{
			return false;
		}
		
		// With a column on both sides, only equality and inequality are flagged, so a.x < b.y is
		// left alone while a.x = b.y goes on to the next checks.
		if (rightColumn != null && leftColumn != null && !TransformationsUtils.isEqualNotEqualOperator(operator))
		{
			return false;
		}
		// if a column is not nullable, then we don't have any problems with it.
		if (hasNonNullableColumn(rightColumn, leftColumn, analyzer, currentCatalog))
		{
			return false;
		}
		// An operand that carries an outer join operator excludes the body.
		if (isOuterJoin(conditionBody))
		{
			return false;
		}
		if (isOrExpression (conditionBody))
		{
			return false;
		}
		return true;
	}
	
	/**
	 * True as soon as either column is not nullable. The left column is checked only when the
	 * right one is absent or nullable.
	 */
	private static boolean hasNonNullableColumn(IColumnName rightColumn, IColumnName leftColumn,
			SQLStatementAnalyzer analyzer, String currentCatalog) {
		
		boolean columnNotNullable = false;
		if(rightColumn != null) 
			if(!isNullableColumn(rightColumn, analyzer, currentCatalog)) 
				columnNotNullable = true;
		if(!columnNotNullable && leftColumn != null) 
			if(!isNullableColumn(leftColumn, analyzer, currentCatalog)) 
				columnNotNullable = true;
		return columnNotNullable;
	}
	
	private static boolean isOuterJoin (IConditionBody conditionBody)
	{
		boolean outerJoin = false;
		for (ISQLFragment operand : conditionBody.getExpressions())
		{
			if (isOuterJoined(operand)) 
			{
				outerJoin = true;
				break;
			}
		}
		return outerJoin;
	}
	
	/**
	 * Decides whether the body is joined to its neighbours by OR. It looks for the last condition
	 * operator before the body's first token and the first one after its last token, in the token
	 * list of the enclosing WHERE clause, ignoring operators inside the body. The scan runs over
	 * the flat token list, so a neighbouring operator may belong to an enclosing group.
	 */
	private static boolean isOrExpression(IConditionBody conditionBody)
	{
		ITokenDescriptor first = conditionBody.getTokens().get(0);
		ITokenDescriptor last= conditionBody.getLastToken();
		ISQLFragment fragment = conditionBody;
		
		while (fragment != null && fragment.getType() != EnumFragmentType.WHERECLAUSE)
		{
			fragment = fragment.getParent();
		}
		// Without an enclosing WHERE clause the body is reported as part of an OR, which stops
		// hasProblems from flagging it.
		if (fragment == null)
			return true;
		ITokenDescriptor previousOperator = null;
		ITokenDescriptor nextOperator = null;
		boolean previousUnknown = true;
		boolean findNext = false;
		for (ITokenDescriptor token : fragment.getTokens())
		{
			if (token.equals(first))
			{
				previousUnknown = false;
			}
			else if (token.equals(last))
			{
				findNext = true;
			}
			if (token.getTokenType() == EnumSQLTypes.CONDITION_OPERATOR)
			{
				if (previousUnknown)
				{
					previousOperator = token;
				}
				else if (findNext)
				{
					nextOperator = token;
					break;
				}
			}
		}
		if ((previousOperator != null && "OR".equalsIgnoreCase(previousOperator.getValue()))||
				(nextOperator != null && "OR".equalsIgnoreCase(nextOperator.getValue())))
				return true;
		return false;
	}
	
	@Override
	protected ISQLFragment fixProblem(IConditionBody conditionBody, String currentCatalog) throws NoTransformationPossibleException
	{
		ISQLFragment rightExpression = conditionBody.getRightExpression();
		ISQLFragment leftExpression = conditionBody.getLeftExpression();
		
		IConditionBody relationalExpression = null;
		
		FragmentCreator creator = FragmentCreatorFactory.getFragmentCreator(provider.getParserVersion());
		ITokenDescriptor operator = conditionBody.getOperator();
		
		// The right side's column is tried first; in the end, column is the column tested for NULL
		// and expression is the other side of the comparison.
		IColumnName column = extractColumnFromExpression(rightExpression);
		ISQLFragment expression = null;
		// If the right side has no column, the comparison is rebuilt as leftColumnExpression op
		// right; if neither side has a column, the body is returned unchanged.
		if (column == null)
		{
			column = extractColumnFromExpression(leftExpression);
			if (column == null)
				return conditionBody;
			else
				expression = rightExpression;
			ISQLFragment exprCol = column.getParent();
			// The column's parent must be an EXPRESSION for it to serve as an operand of the
			// rebuilt comparison.
			if (exprCol.getType() != EnumFragmentType.EXPRESSION)
				throw new NoTransformationPossibleException();
			relationalExpression = creator.createConditionBodyBasedOnExpressions(exprCol, expression, operator);
		}
		// If the right side has a column, the comparison is rebuilt as left op
		// rightColumnExpression.
		if (expression == null)
		{
			expression = leftExpression;
			ISQLFragment exprCol = column.getParent();
			if (exprCol.getType() != EnumFragmentType.EXPRESSION)
				throw new NoTransformationPossibleException();
			relationalExpression = creator.createConditionBodyBasedOnExpressions(expression, exprCol, operator);
		}
		// Example x = 5 (column x, expression 5): the prefix is x IS NULL, and the OR below gives
		// x IS NULL OR x = 5. For a = b with columns on both sides, column is b and the result is
		// (b IS NULL AND a IS NULL) OR a = b.
		ICondition condition = createConditionPrefix(column, expression, operator, creator);
		
		FragmentModifier.addConditionBodyToCondition(relationalExpression, condition, "OR");

		IConditionBody newCondBdy = creator.createConditionBodyBasedOnCondition(condition);
		// The new body takes the place of the original body in its parent.
		FragmentModifier.replaceFirst(conditionBody.getParent(), conditionBody, newCondBdy);

		return newCondBdy;
	}

	/**
	 * Starts from column IS NULL and, unless the other side is a plain value, adds NULL tests for
	 * that side, grouped through createConditionBodyBasedOnCondition. Columns and expressions are
	 * cloned, so the NULL tests get their own copies and the originals stay in the comparison.
	 */
	private static ICondition createConditionPrefix(IColumnName column, 
			ISQLFragment expression, ITokenDescriptor operator, FragmentCreator creator)
	{
		IConditionBody columnIsNull = creator.createIsNullFragment(CloneUtil.cloneFragment(column));
		ICondition condition = creator.createCondition(columnIsNull);
		ISQLFragment innerExpression = expression;
		if (!isValue(expression))
		{
			// Descends through first owned fragments until it reaches an EXPRESSION, which is the
			// fragment the NULL tests are built on.
			while (innerExpression.getType() != EnumFragmentType.EXPRESSION)
				innerExpression = innerExpression.getOwnedFragments()[0];
			IConditionBody expIsNull = creator.createIsNullFragment(CloneUtil.cloneFragment(innerExpression));
			if (operator.getType() == 58 || operator.getType() == 72) // a{<>|!=}b => (a IS NULL AND b IS NOT NULL) OR (a IS NOT NULL AND b IS NULL)
			{
				// build a IS NULL AND b IS NOT NULL
				IConditionBody expIsNotNull = creator.createIsNotNullFragment(CloneUtil.cloneFragment(innerExpression));
				FragmentModifier.addConditionBodyToCondition(expIsNotNull, condition, "AND");
				// close parenthesis
				condition = creator.createCondition(creator.createConditionBodyBasedOnCondition(condition));
				// create a IS NOT NULL AND b IS NULL expression
				IConditionBody columnIsNotNull = creator.createIsNotNullFragment(CloneUtil.cloneFragment(column));
				ICondition condition2 = creator.createCondition(columnIsNotNull);
				FragmentModifier.addConditionBodyToCondition(expIsNull, condition2, "AND");
				// join both parts with OR
				FragmentModifier.addConditionBodyToCondition(creator.createConditionBodyBasedOnCondition(condition2),
						condition, "OR");
			}
			else
			{
				// For any other operator, the prefix becomes (column IS NULL AND other IS NULL).
				FragmentModifier.addConditionBodyToCondition(expIsNull, condition, "AND");
				condition = creator.createCondition(creator.createConditionBodyBasedOnCondition(condition));
			}
		}
		return condition;
	}
	
	/**
	 * An expression is a plain value when it contains no column name and no sub-select; only then
	 * does createConditionPrefix stop at the single IS NULL test on the column.
	 */
	private static boolean isValue(ISQLFragment expression)
	{
		ISQLFragment[] columns = expression.getFragments(EnumFragmentType.COLUMNNAME, -1);
		ISQLFragment[] subSelects = expression.getFragments(EnumFragmentType.SELECTSTATEMENT, -1);
		if ((columns != null && columns.length > 0) ||
				(subSelects != null && subSelects.length != 0))
			return false;
		return true;
	}

	@Override
	public final EnumTransformationType getType() {
		// Reports this transformation as the NULL_COLUMN kind; the method is final, so subclasses
		// cannot change it.
		return EnumTransformationType.NULL_COLUMN;
	}


}
