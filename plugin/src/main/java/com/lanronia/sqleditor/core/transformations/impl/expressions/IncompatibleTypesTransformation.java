/*
 * Finds conditions that compare a character-typed column with a number and rewrites them so that
 * the number becomes a quoted string literal. hasProblems looks for the column on the left first
 * and tries the right side only when the left has none; the column's type comes from getColumnType
 * through the statement analyzer and catalog. fixProblem repeats the same left-then-right search,
 * so both methods settle on the same orientation. It then joins the number's tokens inside single
 * quotes and swaps in a new condition that always has the column expression on the left.
 */
package com.lanronia.sqleditor.core.transformations.impl.expressions;

import com.lanronia.sqleditor.core.transformations.EnumTransformationType;
import com.lanronia.sqleditor.core.transformations.ITransformationInfoProvider;
import com.lanronia.sqleditor.core.transformations.NoTransformationPossibleException;
import com.lanronia.sqleditor.core.transformations.impl.TransformationsUtils;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.idera.sql.facilities.editor.FragmentCreator;
import com.idera.sql.facilities.editor.FragmentCreatorFactory;
import com.idera.sql.facilities.editor.FragmentModifier;
import com.idera.sql.model.commands.ifaces.IConditionBody;
import com.idera.sql.model.commands.ifaces.dml.IColumnName;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("restriction")
public class IncompatibleTypesTransformation extends BaseExpressionsTransformation {
    public IncompatibleTypesTransformation(ITransformationInfoProvider provider,
            Map<ISQLFragment, SQLStatementAnalyzer> softCache) {
        super(provider, softCache);
    }

    /**
     * Gives true only when getColumnType returns one of VARCHAR2, NVARCHAR2, VARCHAR, CHAR or
     * NCHAR, compared without regard to case; a null type or any other type name gives false.
     */
    protected boolean isAlphaNumeric(IColumnName colName, SQLStatementAnalyzer statementAnalyzer, String currentCatalog) {
        String type = getColumnType(colName, statementAnalyzer, currentCatalog);
        if (null == type) {
            return false;
        }
        // [N]VARCHAR[2] and [N]CHAR types are treated as character columns
        if (type.equalsIgnoreCase("VARCHAR2") || type.equalsIgnoreCase("NVARCHAR2") || type.equalsIgnoreCase("VARCHAR")
                || type.equalsIgnoreCase("CHAR") || type.equalsIgnoreCase("NCHAR")) {
            return true;
        }
        // TODO: do we need to distinguish CLOB/NCLOB as well?
        return false;
    }

    @Override
    protected boolean hasProblems(IConditionBody condBody, SQLStatementAnalyzer statementAnalyzer, String currentCatalog) {
        // TODO: additional type restrictions can be added, e.g. dates allow operations with number/intervals
        boolean problems = false;
        // Either side may hold the column, so both operands are fetched before the search.
        ISQLFragment left = condBody.getLeftExpression();
        ISQLFragment right = condBody.getRightExpression();

        // alphanumerical column on the one side and a number declaration on the other
        IColumnName column = extractColumnFromExpression(left);
        if (column != null) {
            // A column found on the left fixes the orientation: the right side is then searched
            // only for a number, and the reverse case below is not tried even when that left
            // column is not character-typed.
            if (isAlphaNumeric(column, statementAnalyzer, currentCatalog) && (!getNumberFromExpression(right).isEmpty())) {
                problems = true;
            }
        } else {
            // revert: alphanumerical column on the right side and a number declaration on the other
            column = extractColumnFromExpression(right);
            if (column != null) {
                if (isAlphaNumeric(column, statementAnalyzer, currentCatalog) && (!getNumberFromExpression(left).isEmpty())) {
                    problems = true;
                }
            }
        }

        return problems;
    }

    @Override
    protected ISQLFragment fixProblem(IConditionBody conditionBody, String currentCatalog) throws NoTransformationPossibleException {
        // take the number parameter and quote it

        ISQLFragment left = conditionBody.getLeftExpression();
        ISQLFragment right = conditionBody.getRightExpression();
        // The search order matches hasProblems, so the side chosen here is the one that was judged
        // a problem.
        IColumnName column = extractColumnFromExpression(left);

        // The empty starting list is replaced in both branches below.
        List<ITokenDescriptor> number = new ArrayList<ITokenDescriptor>();
        boolean columnOnRight = false;
        if (column != null) {
            number = getNumberFromExpression(right);
        } else {
            columnOnRight = true;
            column = extractColumnFromExpression(right);
            if (column == null) {
                // should never happen
                throw new NoTransformationPossibleException();
            }
            number = getNumberFromExpression(left);
        }

        // With no number tokens there is nothing to quote, so the rewrite is refused.
        if (number.isEmpty()) {
            throw new NoTransformationPossibleException();
        }

        ITokenDescriptor operator = conditionBody.getOperator();
        if (operator == null) {
            throw new NoTransformationPossibleException();
        }

        // The column's parent fragment is reused as the new left operand, so it must be an
        // EXPRESSION fragment; any other parent type aborts the rewrite.
        ISQLFragment expression = column.getParent();
        if (expression.getType() != EnumFragmentType.EXPRESSION) {
            throw new NoTransformationPossibleException();
        }

        FragmentCreator creator = FragmentCreatorFactory.getFragmentCreator(provider.getParserVersion());
        // Token values are joined with no separator between single quotes, so tokens with values
        // 12 and .5 produce '12.5'.
        String quotedNumber = "'";
        for (ITokenDescriptor tok : number) {
            quotedNumber += tok.getValue();
        }
        quotedNumber += "'";
        ISQLFragment rightExpression = creator.createExpressionBasedOnToken(quotedNumber);
        // The column expression is always put on the left and the quoted value on the right,
        // whatever the original order. The operator is mirrored when the column came from the right.
        IConditionBody newConditionBody = columnOnRight
                ? creator.createConditionBodyBasedOnExpressions(expression, rightExpression, TransformationsUtils.getMirroredOperator(operator.getType()))
                : creator.createConditionBodyBasedOnExpressions(expression, rightExpression, operator);
        // The old condition body is replaced inside its parent, so the tree is edited in place,
        // and the new body is returned to the caller.
        FragmentModifier.replaceFirst(conditionBody.getParent(), conditionBody, newConditionBody);

        return newConditionBody;
    }

    @Override
    public EnumTransformationType getType() {
        return EnumTransformationType.INCOMPATIBLE_TYPES;
    }
}
