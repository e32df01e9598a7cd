/*
 * Decides which comparisons on a LENGTH call can become a LIKE, and performs that rewrite.
 * isValidFunction reduces the compared value with getSingleTokenFromExpression and accepts a type
 * 75 token of at most 255, the same token after a type 52 token, or a column name. fixProblem
 * takes the first function entry, reduces its value to the same shapes, and replaces the condition
 * with arg LIKE pattern. The pattern is a string of underscores for a number, or a DECODE over
 * SIGN and RPAD for a column. LenFunctionTransformation inherits isValidFunction and getType from
 * here.
 */
package com.lanronia.sqleditor.core.transformations.impl.expressions;

import com.lanronia.sqleditor.core.transformations.EnumTransformationType;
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

/**
 * Accepts LENGTH compared with a number up to MAXIMUM_COLUMN_LENGTH, also after a plus sign, or
 * a column. It rewrites the comparison as a LIKE on the function argument.
 */
@SuppressWarnings("restriction")
// This transforms a length function to optimize it but only transforms
// it when the number param passed in is less or equal to 255 or it is a
// column name
public class LengthFunctionTransformation extends BuiltInFunctionsTransformation {

    /**
     * Upper bound for the compared number in isValidFunction. It caps the underscore pattern built in
     * fixProblem at 255 characters.
     */
    private static final int MAXIMUM_COLUMN_LENGTH = 255;

    public LengthFunctionTransformation(ITransformationInfoProvider provider, Map<ISQLFragment, SQLStatementAnalyzer> softCache) {
        super(provider, softCache);
    }

    @Override
    public boolean isValidFunction(ISQLFragment function, ISQLFragment expression, SQLStatementAnalyzer statementAnalyzer, String currentCatalog) {
        // Starts false, so any shape not matched below is rejected.
        boolean isValid = false;
        int number = 0;
        List<IParserObject> objs = getSingleTokenFromExpression(expression);
        // An operand that reduces to nothing cannot be measured, so it is rejected at once.
        if (objs.size() == 0) {
            return isValid;
        }

        // Only one- and two-object reductions can qualify; three or more fall through and stay
        // invalid.
        switch (objs.size()) {
        case 1:
            IParserObject obj = objs.get(0);
            if (obj.getObjectType() == IParserObject.EnumParserObject.TOKEN) {
                ITokenDescriptor tok = (ITokenDescriptor) obj;
                if (tok.getType() == 75) {
                    // The token text is parsed and checked against the cap, so 100 passes while
                    // 300 fails.
                    number = Integer.parseInt(tok.getValue());
                    if (number <= MAXIMUM_COLUMN_LENGTH) {
                        isValid = true;
                    }
                }
            } else if (obj.getObjectType() == IParserObject.EnumParserObject.FRAGMENT) {
                ISQLFragment frag = (ISQLFragment) obj;
                // A column name is accepted with no bound check.
                if (frag.getType() == EnumFragmentType.COLUMNNAME) {
                    isValid = true;
                }
            }
            break;
        case 2:
            IParserObject obj1 = objs.get(0);
            IParserObject obj2 = objs.get(1);
            // Both objects must be tokens; a token followed by a fragment does not qualify.
            if ((obj1.getObjectType() == IParserObject.EnumParserObject.TOKEN) && (obj2.getObjectType() == IParserObject.EnumParserObject.TOKEN)) {
                ITokenDescriptor tok1 = (ITokenDescriptor) obj1;
                ITokenDescriptor tok2 = (ITokenDescriptor) obj2;
                // Two tokens qualify only if the first is of type 52 and the second of type 75,
                // within the same bound.
                if (tok1.getType() == 52 && tok2.getType() == 75 && Integer.parseInt(tok2.getValue()) <= MAXIMUM_COLUMN_LENGTH) {
                    isValid = true;
                }
            }
            break;
        }
        return isValid;
    }

    @Override
    /*
     * Replaces the LENGTH(expr) comparison with a LIKE condition on expr. For a number n the pattern is a string of n underscores;
     * for a column the pattern is DECODE(SIGN(column), 1, RPAD('_', column, '_'), NULL).
     */
    protected ISQLFragment fixProblem(IConditionBody conditionBody, String currentCatalog) throws NoTransformationPossibleException {
        // Only the first entry from the map's key-set iterator is rewritten.
        Map<ISQLFragment, ISQLFragment> function = populateFunctionsMap(conditionBody);
        if (!function.isEmpty()) {
            ISQLFragment func = function.keySet().iterator().next();
            List<ISQLFragment> funcParams = getFunctionParams(func);
            // funcParams.get(0) is needed below as the LIKE operand, so a call with no arguments
            // is skipped.
            if (funcParams.size() > 0) {
                ISQLFragment funcValue = function.get(func);
                List<IParserObject> objs = getSingleTokenFromExpression(funcValue);
                IParserObject obj = null;
                // These cases mirror the shapes isValidFunction accepts: a single object, or a
                // type 52 token whose following object carries the value.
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
                        // Only a type 75 token is expanded; any other token leaves rightExpression
                        // null and leads to the exception.
                        if (tok.getType() == 75) {
                            int number = Integer.parseInt(tok.getValue());
                            String replaceString = "'";
                            // The loop emits one underscore per unit, so 5 becomes '_____'.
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
                            ISQLFragment tokExpr = creator.createExpression(new IParserObject[]{frag});

                            // The clone gives RPAD its own copy of the column expression, since
                            // the original is already used as the SIGN argument.
                            ISQLFragment tokExprClone = CloneUtil.cloneFragment(tokExpr);

                            // create the functions
                            List<ISQLFragment> paramsList = new ArrayList<ISQLFragment>();
                            paramsList.add(tokExpr);
                            ISQLFragment signFunction = creator.createBuilInFunctionFragment("SIGN", paramsList);

                            // The list is cleared between calls so that each built-in function
                            // receives only its own arguments.
                            paramsList.clear();
                            paramsList.add(creator.createExpressionBasedOnToken("'_'"));
                            paramsList.add(tokExprClone);
                            // RPAD('_', column, '_') pads a single underscore with underscores up
                            // to the column's value, so a value of 4 yields '____'.
                            paramsList.add(creator.createExpressionBasedOnToken("'_'"));
                            ISQLFragment rpadFunction = creator.createBuilInFunctionFragment("RPAD", paramsList);

                            paramsList.clear();
                            // DECODE(SIGN(column), 1, RPAD(...), NULL) returns the underscore
                            // string when the column is positive and NULL otherwise, so a zero or
                            // negative value gives a NULL pattern.
                            paramsList.add(creator.createExpression(new IParserObject[]{signFunction}));
                            paramsList.add(creator.createExpressionBasedOnNumber(Integer.valueOf(1)));
                            paramsList.add(creator.createExpression(new IParserObject[]{rpadFunction}));
                            paramsList.add(creator.createExpressionBasedOnKeyword("NULL"));
                            ISQLFragment decodeFunction = creator.createBuilInFunctionFragment("DECODE", paramsList);
                            rightExpression = creator.createExpression(new IParserObject[]{decodeFunction});
                        }
                    }
                    if (rightExpression != null) {
                        // The new LIKE condition replaces the original in its parent and is
                        // returned.
                        newConditionBody = creator.createConditionBodyBasedOnExpressionsAndLike(funcParams.get(0), rightExpression);
                        FragmentModifier.replaceFirst(conditionBody.getParent(), conditionBody, newConditionBody);
                        return newConditionBody;
                    }
                }
            }
        }
        // Every path that fails to build a pattern ends here.
        throw new NoTransformationPossibleException();
    }

    @Override
    public List<String> getFunctionType() {
        // A new single-element list is built on each call.
        List<String> functionTypes = new ArrayList<String>();
        functionTypes.add("LENGTH");
        return functionTypes;
    }

    @Override
    public EnumTransformationType getType() {
        // LenFunctionTransformation does not override this method, so LEN rewrites report the same
        // type.
        return EnumTransformationType.LENGTH_FUNCTION_OPTIMIZATION;
    }
}
