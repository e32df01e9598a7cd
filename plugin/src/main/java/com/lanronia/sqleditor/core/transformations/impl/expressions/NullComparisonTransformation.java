/*
 * Replaces comparisons against NULL with IS NULL or IS NOT NULL. hasProblems accepts a condition
 * with operator type 51, 58 or 72 when isOperandNull holds for either walked side. fixProblem
 * tests the right side first and then the left. It takes the other side's column through
 * getColumnName, or a nested EXPRESSION fragment when no lone column is found, and swaps the new
 * fragment into the parent. Unlike the other rewrites, fixProblem never throws: when nothing
 * matches, it returns the original body unchanged.
 */
package com.lanronia.sqleditor.core.transformations.impl.expressions;

import com.lanronia.sqleditor.core.transformations.EnumTransformationType;
import com.lanronia.sqleditor.core.transformations.ITransformationInfoProvider;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.idera.sql.facilities.editor.FragmentCreator;
import com.idera.sql.facilities.editor.FragmentCreatorFactory;
import com.idera.sql.facilities.editor.FragmentModifier;
import com.idera.sql.facilities.editor.FragmentWalker;
import com.idera.sql.model.commands.ifaces.IConditionBody;
import com.idera.sql.model.commands.ifaces.dml.IColumnName;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.parsingframework.ifaces.IParserObject;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;
import com.idera.sql.utils.TokenUtils;

import java.util.Map;

@SuppressWarnings("restriction")
public class NullComparisonTransformation extends BaseExpressionsTransformation {
    public NullComparisonTransformation(ITransformationInfoProvider provider, Map<ISQLFragment, SQLStatementAnalyzer> softCache) {
        super(provider, softCache);
    }

    @Override
    protected boolean hasProblems(IConditionBody condBody, SQLStatementAnalyzer statementAnalyzer, String currentCatalog) {
        // A condition with no operator is never a problem.
        ITokenDescriptor operator = condBody.getOperator();
        if (operator == null) {
            return false;
        }
        // equality / inequality comparisons against NULL should use IS [NOT] NULL
        switch (operator.getType()) {
        case 51:
        case 58:
        case 72:
            ISQLFragment rightExpression = condBody.getRightExpression();
            ISQLFragment leftExpression = condBody.getLeftExpression();
            boolean rightNull = isOperandNull(FragmentModifier.walkFragment(rightExpression));
            boolean leftNull = isOperandNull(FragmentModifier.walkFragment(leftExpression));
            // One null side is enough; a condition with NULL on both sides also counts.
            if (!(rightNull || leftNull)) {
                // both sides do not represent null object;
                return false;
            }
            break;
        default:
            return false;
        }
        return true;
    }

    @Override
    protected ISQLFragment fixProblem(IConditionBody conditionBody, String currentCatalog) {
        ITokenDescriptor operator = conditionBody.getOperator();
        if (operator == null) {
            return conditionBody;
        }
        // Type 51 produces IS NULL and types 58 and 72 produce IS NOT NULL.
        boolean assign = operator.getType() == 51;
        if (assign || operator.getType() == 58 || operator.getType() == 72) {
            ISQLFragment rightExpression = conditionBody.getRightExpression();
            ISQLFragment leftExpression = conditionBody.getLeftExpression();
            IColumnName columnName = null;
            ISQLFragment expression = null;
            boolean nullComparison = false;
            // The right side is tested first, so when both sides are null operands the left side
            // becomes the operand being tested.
            if ((rightExpression != null) && isOperandNull(FragmentModifier.walkFragment(rightExpression))) {
                nullComparison = true;
                columnName = getColumnName(FragmentModifier.walkFragment(leftExpression));
                if (columnName == null) {
                    // expression is always here
                    expression = leftExpression.getFragment(EnumFragmentType.EXPRESSION);
                }
            } else if ((leftExpression != null) && isOperandNull(FragmentModifier.walkFragment(leftExpression))) {
                nullComparison = true;
                columnName = getColumnName(FragmentModifier.walkFragment(rightExpression));
                if ((columnName == null) && (rightExpression != null)) {
                    // extracting expression->EXPRESSION from the left path
                    expression = rightExpression.getFragment(EnumFragmentType.LEFTEXPRESSION).getFragment(EnumFragmentType.EXPRESSION);
                }
            }
            if (nullComparison) {
                // create a new expression based on null, replace the existing '='and
                // recycle leftExpression
                FragmentCreator creator = FragmentCreatorFactory.getFragmentCreator(provider.getParserVersion());
                ISQLFragment fragment = null;
                if (columnName != null) {
                    if (assign) {
                        fragment = creator.createIsNullFragment(columnName);
                    } else {
                        // <>
                        fragment = creator.createIsNotNullFragment(columnName);
                    }
                    // The old condition is replaced first; the delimiter check runs afterwards,
                    // once the column sits in its new place, and only when its first token is not
                    // whitespace.
                    FragmentModifier.replaceFirst(conditionBody.getParent(), conditionBody, fragment);
                    if (!TokenUtils.isWS(columnName.getTokenAtIndex(0))) {
                        FragmentModifier.assurePreviousTokenIsDelimiter(columnName);
                    }
                } else {
                    if (assign) {
                        fragment = creator.createIsNullFragment(expression);
                    } else {
                        // <>
                        fragment = creator.createIsNotNullFragment(expression);
                    }
                    FragmentModifier.replaceFirst(conditionBody.getParent(), conditionBody, fragment);
                    // Here the first token of the new fragment is checked, not the expression's,
                    // before the delimiter call.
                    if (!TokenUtils.isWS(fragment.getTokenAtIndex(0))) {
                        FragmentModifier.assurePreviousTokenIsDelimiter(fragment);
                    }
                }
                return fragment;
            }
        }
        // Reached for an unsupported operator or when neither side is a null operand.
        return conditionBody;
    }

    /**
     * Follows a chain of FragmentWalker objects through getNextObject, skipping fragments that are
     * not column names. The first COLUMNNAME is returned only when a non-column walker preceded it
     * and that walker's getNextObject now returns null. A column at the head of the chain, a
     * non-walker object, or a null input all give null.
     */
    private static IColumnName getColumnName(IParserObject parserObject) {
        IParserObject parserObj = parserObject;
        IColumnName columnName = null;
        FragmentWalker parentWalker = null;
        while (parserObj != null && parserObj.getObjectType() == IParserObject.EnumParserObject.FRAGMENT_WALKER) {
            FragmentWalker walker = (FragmentWalker) parserObj;
            if (walker.getFragment().getType() != EnumFragmentType.COLUMNNAME) {
                parentWalker = walker;
                parserObj = walker.getNextObject();
                continue;
            }
            if (parentWalker != null && parentWalker.getNextObject() == null) {
                columnName = (IColumnName) walker.getFragment();
            }
            // The walk stops at the first column name, whether or not it was returned.
            break;
        }
        return columnName;
    }

    @Override
    public EnumTransformationType getType() {
        return EnumTransformationType.NULL_COMPARISON;
    }
}
