/*
 * Rewrites a comparison on LEN(expr) into expr LIKE pattern. isValidFunction and getType are
 * inherited unchanged from LengthFunctionTransformation, so the same shapes qualify: a number of
 * at most 255, a token of type 52 followed by such a number, or a column. fixProblem keeps the
 * parent's underscore pattern for a number. For a column it builds a CASE expression from SIGN,
 * REPLICATE and NULL instead of the parent's DECODE and RPAD. getFunctionType selects calls named
 * LEN.
 */
package com.lanronia.sqleditor.core.transformations.impl.expressions;

import com.lanronia.sqleditor.core.transformations.ITransformationInfoProvider;
import com.lanronia.sqleditor.core.transformations.NoTransformationPossibleException;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.idera.sql.facilities.clone.CloneUtil;
import com.idera.sql.facilities.editor.FragmentCreator;
import com.idera.sql.facilities.editor.FragmentCreatorFactory;
import com.idera.sql.facilities.editor.FragmentModifier;
import com.idera.sql.model.commands.ifaces.IConditionBody;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.parsingframework.ifaces.IParserObject;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("restriction")
// This transforms a LEN function to optimize it by algorithm below:
public class LenFunctionTransformation extends LengthFunctionTransformation {

    public LenFunctionTransformation(ITransformationInfoProvider provider, Map<ISQLFragment, SQLStatementAnalyzer> softCache) {
        super(provider, softCache);
    }

    /*
     * Replaces the LEN(expr) comparison with a LIKE condition on expr. For a number n the pattern is a string of n underscores;
     * for a column the pattern is a CASE expression built from SIGN(column) = 1, REPLICATE('_', column) and NULL.
     */
    @Override
    protected ISQLFragment fixProblem(IConditionBody conditionBody, String currentCatalog) throws NoTransformationPossibleException {
        // populateFunctionsMap pairs each function fragment with the value it is compared against.
        // Only the first key from the key-set iterator is used, so with several entries the choice
        // follows the map's iteration order.
        Map<ISQLFragment, ISQLFragment> function = populateFunctionsMap(conditionBody);
        if (!function.isEmpty()) {
            ISQLFragment func = function.keySet().iterator().next();
            List<ISQLFragment> funcParams = getFunctionParams(func);
            // The function's first argument becomes the left side of the LIKE, so a call with no
            // arguments cannot be rewritten.
            if (funcParams.size() > 0) {
                ISQLFragment funcValue = function.get(func);
                List<IParserObject> objs = getSingleTokenFromExpression(funcValue);
                IParserObject obj = null;
                // The compared value must reduce to one object, or to two objects where the first
                // is a token of type 52, in which case the second object is used. Any other count
                // leaves obj null and ends in the exception below.
                switch (objs.size()) {
                case 1:
                    obj = objs.get(0);
                    break;
                case 2:
                    // Check if the first number is sign
                    IParserObject obj1 = objs.get(0);
                    if ((obj1.getObjectType() == IParserObject.EnumParserObject.TOKEN) && (((ITokenDescriptor) obj1).getType() == 52)) {
                        obj = objs.get(1);
                    }
                    break;
                }

                if (obj != null) {
                    FragmentCreator creator = FragmentCreatorFactory.getFragmentCreator(provider.getParserVersion());
                    IConditionBody newConditionBody = null;
                    ISQLFragment rightExpression = null;
                    if (obj.getObjectType() == IParserObject.EnumParserObject.TOKEN) {
                        ITokenDescriptor tok = (ITokenDescriptor) obj;
                        // Only a token of type 75 yields a pattern; other token types leave
                        // rightExpression null.
                        if (tok.getType() == 75) {
                            int number = Integer.parseInt(tok.getValue());

                            // create a pattern of n underscores
                            String replaceString = "'";
                            // One underscore is appended per unit of the number, so 3 gives '___'
                            // and 0 gives ''.
                            while (number != 0) {
                                replaceString = replaceString.concat("_");
                                number--;
                            }
                            replaceString = replaceString.concat("'");

                            rightExpression = creator.createExpressionBasedOnToken(replaceString);

                        }
                    } else if (obj.getObjectType() == IParserObject.EnumParserObject.FRAGMENT) {
                        ISQLFragment frag = (ISQLFragment) obj;
                        if (frag.getType() == EnumFragmentType.COLUMNNAME) {

                            // frag is the column name

                            // create expression based on SIGN(TAB1.ID)
                            List<ISQLFragment> paramsList = new ArrayList<ISQLFragment>();

                            // The column is wrapped in an expression and then cloned, so SIGN and
                            // REPLICATE each receive their own fragment instead of sharing one
                            // instance.
                            ISQLFragment tokExpr = creator.createExpression(new IParserObject[]{frag});
                            ISQLFragment tokExprClone = CloneUtil.cloneFragment(tokExpr);

                            paramsList.add(tokExpr);
                            ISQLFragment signFunction = creator.createExpression(new IParserObject[]{creator.createBuilInFunctionFragment("SIGN", paramsList)});

                            // create expression based on SIGN(TAB1.ID) = 1
                            ISQLFragment constant = creator.createExpressionBasedOnNumber(1);
                            // SIGN(column) is compared with the constant 1 using operator type 51,
                            // which forms the CASE condition.
                            ISQLFragment condition = creator.createConditionBodyBasedOnExpressions(signFunction, constant, 51);

                            // create expression based on REPLICATE('_', TAB1.ID)
                            paramsList.clear();
                            paramsList.add(creator.createExpressionBasedOnToken("'_'"));

                            paramsList.add(tokExprClone);

                            ISQLFragment replicateFunction = creator.createBuilInFunctionFragment("REPLICATE", paramsList);
                            paramsList.clear();

                            // create case expression

                            paramsList.add(condition);
                            // The CASE parts are passed in this order: the SIGN condition, the
                            // REPLICATE result and then NULL.
                            paramsList.add(creator.createExpression(new IParserObject[]{replicateFunction}));

                            // create NULL expression
                            paramsList.add(creator.createExpressionBasedOnKeyword("NULL"));
                            ISQLFragment caseExpression = creator.createCaseExpression(paramsList);
                            rightExpression = creator.createExpression(new IParserObject[]{caseExpression});
                        }
                    }
                    if (rightExpression != null) {

                        // The LIKE is applied to the function's first argument, and the new body
                        // replaces the old condition inside its parent.
                        newConditionBody = creator.createConditionBodyBasedOnExpressionsAndLike(funcParams.get(0), rightExpression);
                        FragmentModifier.replaceFirst(conditionBody.getParent(), conditionBody, newConditionBody);
                        return newConditionBody;
                    }
                }
            }
        }
        // Reached whenever no pattern could be built: an empty map, no arguments, an unexpected
        // token shape, or an operand that is neither a type 75 token nor a column.
        throw new NoTransformationPossibleException();
    }

    @Override
    public List<String> getFunctionType() {
        List<String> functionTypes = new ArrayList<String>();
        functionTypes.add("LEN");
        return functionTypes;
    }
}
