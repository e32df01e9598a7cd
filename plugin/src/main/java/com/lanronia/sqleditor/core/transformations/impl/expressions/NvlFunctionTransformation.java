/*
 * Rewrites a condition that compares an NVL(column, default) call with an expression so that the
 * column is compared directly. fixProblem takes the first function from populateFunctionsMap and
 * uses a statement analyzer to check whether any column in the first argument is nullable. It then
 * replaces the condition body. When no column is nullable, NVL(a, 0) op 5 becomes a op 5;
 * otherwise the null case is kept as a op 5 OR (a IS NULL AND 0 op 5). Any case it cannot handle
 * ends in NoTransformationPossibleException.
 */
package com.lanronia.sqleditor.core.transformations.impl.expressions;

import com.lanronia.sqleditor.core.transformations.EnumTransformationType;
import com.lanronia.sqleditor.core.transformations.ITransformationInfoProvider;
import com.lanronia.sqleditor.core.transformations.NoTransformationPossibleException;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.lanronia.talon.core.sqlassist.exceptions.PopulationFailedException;
import com.idera.sql.facilities.clone.CloneUtil;
import com.idera.sql.facilities.editor.FragmentCreator;
import com.idera.sql.facilities.editor.FragmentCreatorFactory;
import com.idera.sql.facilities.editor.FragmentModifier;
import com.idera.sql.model.commands.ifaces.ICondition;
import com.idera.sql.model.commands.ifaces.IConditionBody;
import com.idera.sql.model.commands.ifaces.dml.IColumnName;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * NvlFunctionTransformation represents the handler for the NVL built in function.
 */
public class NvlFunctionTransformation extends BuiltInFunctionsTransformation {


    /**
     * Constructor of NvlFunctionTransformation
     *
     * @param infoProvider the infoProvider
     * @param cache the soft cache
     */
    public NvlFunctionTransformation(ITransformationInfoProvider infoProvider,
                                     Map<ISQLFragment, SQLStatementAnalyzer> cache) {
        super(infoProvider, cache);
    }

    @Override
    protected ISQLFragment fixProblem(IConditionBody conditionBody, String currentCatalog)
            throws NoTransformationPossibleException {
        // Only the first map entry is rewritten, and its paired value is searched below for the
        // compared expression; an empty map falls through to the exception at the end.
        Map<ISQLFragment, ISQLFragment> funcMap = populateFunctionsMap(conditionBody);
        if (!funcMap.isEmpty()) {
            ISQLFragment function = funcMap.keySet().iterator().next();
            List<ISQLFragment> params = getFunctionParams(function);
            // the function must be of type nvl(column_name, expression)
            if (params.size() == 2) {
                ISQLFragment param1 = params.get(0);
                // Every column name inside the first argument is checked, so an argument such as a
                // + b counts as nullable if either column is.
                ISQLFragment[] columns = param1
                        .getFragments(EnumFragmentType.COLUMNNAME);
                boolean isNullable = false;
                // verify if any column of the first parameter is nullable
                ISQLFragment parent = getParentStatement(conditionBody);
                SQLStatementAnalyzer analyzer;
                try {
                    // The enclosing statement is passed as both arguments; a population failure or
                    // a null analyzer means nullability cannot be decided, so the rewrite is
                    // abandoned.
                    analyzer = analyze(parent, parent);
                } catch (PopulationFailedException e) {
                    throw new NoTransformationPossibleException();
                }
                if (analyzer == null) {
                    throw new NoTransformationPossibleException();
                }
                // The loop stops at the first nullable column; with no column names at all,
                // isNullable stays false and the plain rewrite is used.
                for (ISQLFragment column : columns) {
                    if (isNullableColumn((IColumnName) column, analyzer, currentCatalog)) {
                        isNullable = true;
                        break;
                    }
                }
                FragmentCreator fragmentCreator = FragmentCreatorFactory.getFragmentCreator(provider.getParserVersion());
                ISQLFragment funcValue = funcMap.get(function);
                // The compared expression must sit somewhere under the value fragment; without one
                // there is nothing to compare param1 with.
                ISQLFragment expression = getExpression(funcValue.getOwnedFragments());
                if (expression == null)
                    throw new NoTransformationPossibleException();
                // paramBody holds param1 and expression themselves, so the nullable branch below
                // works on clones of them.
                IConditionBody paramBody = fragmentCreator
                        .createConditionBodyBasedOnExpressions(param1, expression, 51);
                ICondition condition = (ICondition) conditionBody.getParent();
                if (!isNullable) {
                    FragmentModifier.replaceFirst(condition, conditionBody, paramBody);
                    return paramBody;
                } else {
                    // create a condition that will be added instead of the given one: [param1 op expr OR (param1 is null AND param2 op expr)]
                    // create first parameter body for is null
                    IConditionBody isNullBody = fragmentCreator.createIsNullFragment(CloneUtil.cloneFragment(param1));
                    IConditionBody valueBody = fragmentCreator
                            .createConditionBodyBasedOnExpressions(params.get(1), CloneUtil.cloneFragment(expression), 51);
                    ICondition cond = fragmentCreator.createCondition(isNullBody);
                    FragmentModifier.addConditionBodyToCondition(valueBody, cond, "AND");
                    IConditionBody nullBody = fragmentCreator.createConditionBodyBasedOnCondition(cond);
                    // When the enclosing condition already joins bodies with an operator, the OR
                    // is built inside a new nested condition that takes the old body's place,
                    // keeping it apart from the existing operator chain.
                    if (condition.hasOperator()) {
                        ICondition newCond = fragmentCreator.createCondition(paramBody);
                        FragmentModifier.addConditionBodyToCondition(nullBody, newCond, "OR");
                        IConditionBody condBody = fragmentCreator.createConditionBodyBasedOnCondition(newCond);
                        FragmentModifier.replaceFirst(condition, conditionBody, condBody);
                        return condBody;
                    }

                    // With no operator present, the OR is appended to the condition directly, and
                    // the whole condition is returned instead of a body.
                    FragmentModifier.replaceFirst(condition, conditionBody, paramBody);
                    FragmentModifier.addConditionBodyToCondition(nullBody, condition, "OR");
                    return condition;
                }
            }
        }
        throw new NoTransformationPossibleException();
    }

    /**
     * Searches depth-first in fragment order; a matching fragment is returned without looking
     * inside it, and an empty array or a subtree without an EXPRESSION gives null.
     */
    private ISQLFragment getExpression(ISQLFragment[] frags) {
        ISQLFragment expr = null;
        for (ISQLFragment frag : frags) {
            if (frag.getType() == EnumFragmentType.EXPRESSION) {
                expr = frag;
                break;
            } else {
                expr = getExpression(frag.getOwnedFragments());
                if (expr != null) {
                    break;
                }
            }
        }
        return expr;
    }

    @Override
    public List<String> getFunctionType() {
        // A fresh list is built on each call, so a caller may change it without affecting later
        // calls.
        List<String> functionTypes = new ArrayList<String>();
        functionTypes.add("NVL");

        return functionTypes;
    }

    @Override
    public EnumTransformationType getType() {
        return EnumTransformationType.ISNULL_FUNCTIONS_OPTIMIZATION;
    }
}
