/*
 * Turns a prefix test such as SUBSTR(name, 1, 3) compared with 'abc' into name LIKE 'abc%'.
 * isValidFunction accepts only calls that start at position 1 and are compared with a quoted
 * literal holding no % or _, and the literal's length must match the third argument when one is
 * given. fixProblem then takes the first function from populateFunctionsMap and puts % inside the
 * literal's closing quote. It replaces the condition body with a LIKE on the function's first
 * argument.
 */
package com.lanronia.sqleditor.core.transformations.impl.expressions;

import com.lanronia.sqleditor.core.transformations.EnumTransformationType;
import com.lanronia.sqleditor.core.transformations.ITransformationInfoProvider;
import com.lanronia.sqleditor.core.transformations.NoTransformationPossibleException;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.idera.sql.facilities.editor.FragmentCreator;
import com.idera.sql.facilities.editor.FragmentCreatorFactory;
import com.idera.sql.facilities.editor.FragmentModifier;
import com.idera.sql.model.commands.ifaces.IConditionBody;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.parsingframework.ifaces.IParserObject;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;
import com.idera.sql.utils.TokenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SubstrFunctionTransformation extends BuiltInFunctionsTransformation {


    public SubstrFunctionTransformation(ITransformationInfoProvider infoProvider, Map<ISQLFragment, SQLStatementAnalyzer> cache) {
        super(infoProvider, cache);
    }

    /**
     * Accepts only 2 or 3 parameters whose second parameter is the single number token 1, compared
     * against a single quoted string token without LIKE wildcards whose length a third parameter
     * gives. This is the prefix test that fixProblem turns into LIKE.
     */
    @Override
    public boolean isValidFunction(ISQLFragment function, ISQLFragment expression, SQLStatementAnalyzer analyzer, String currentCatalog) {
        boolean isValid = true;
        List<ISQLFragment> params = getFunctionParams(function);
        // Any other count, such as SUBSTR(name) or four arguments, is rejected before a token is
        // read.
        int noParams = params.size();
        // substr(column, 1, num) or substr(column, 1)
        if (noParams != 2 && noParams != 3)
            isValid = false;
        else {
            List<IParserObject> objs = getSingleTokenFromExpression(params.get(1));
            // The start position must be one token, a number whose text is exactly 1; a start of 2
            // or an expression like 0 + 1 fails.
            if (objs.size() == 1 && objs.get(0).getObjectType() == IParserObject.EnumParserObject.TOKEN && isNumberOne((ITokenDescriptor) objs.get(0))) {
                objs = getSingleTokenFromExpression(expression);
                isValid = objs.size() == 1 && objs.get(0).getObjectType() == IParserObject.EnumParserObject.TOKEN && isString((ITokenDescriptor) objs.get(0));
                // The literal must hold no LIKE wildcard, and a length, when given, must be the
                // literal's own length.
                if (isValid) {
                    String text = ((ITokenDescriptor) objs.get(0)).getValue();
                    // Drops the surrounding quotes and turns each doubled quote back into one, so
                    // 'it''s' gives it's, four characters long.
                    text = text.substring(1, text.length() - 1).replace("''", "'");
                    List<IParserObject> length = noParams == 3 ? getSingleTokenFromExpression(params.get(2)) : null;
                    // A third argument must be one token whose text equals that length in decimal:
                    // SUBSTR(name, 1, 3) with 'abc' passes while 2 or 4 fails, and a literal
                    // holding a wildcard fails since LIKE would read it as a pattern.
                    isValid = !text.contains("%") && !text.contains("_") && (length == null || length.size() == 1
                            && length.get(0).getObjectType() == IParserObject.EnumParserObject.TOKEN
                            && String.valueOf(text.length()).equals(((ITokenDescriptor) length.get(0)).getValue()));
                }
            } else
                isValid = false;
        }

        return isValid;
    }

    /**
     * Only the exact text 1 matches, so a number token written 01 or 1.0 does not.
     */
    private boolean isNumberOne(ITokenDescriptor tok) {
        if (TokenUtils.isNumber(tok)) {
            if ("1".equalsIgnoreCase(tok.getValue()))
                return true;
        }
        return false;
    }

    private boolean isString(ITokenDescriptor tok) {
        boolean isString = false;
        {
            // getLength must exceed 2 and the value must start and end with a single quote, so a
            // bare pair of quotes does not pass.
            if (tok.getLength() > 2) {
                String value = tok.getValue();
                if (value.startsWith("'") && value.endsWith("'"))
                    isString = true;
            }
        }
        return isString;
    }

    @Override
    protected ISQLFragment fixProblem(IConditionBody conditionBody, String currentCatalog) throws NoTransformationPossibleException {
        Map<ISQLFragment, ISQLFragment> funcMap = populateFunctionsMap(conditionBody);
        if (!funcMap.isEmpty()) {
            ISQLFragment func = funcMap.keySet().iterator().next();
            List<IParserObject> objs = getSingleTokenFromExpression(funcMap.get(func));
            // Only the first function in the map is rewritten, and the value it is compared with
            // must be a single token.
            if (objs.size() == 1 && objs.get(0).getObjectType() == IParserObject.EnumParserObject.TOKEN) {
                ITokenDescriptor stringToken = (ITokenDescriptor) objs.get(0);
                String exprString = stringToken.getValue();
                // The token is edited in place: its last character is dropped and %' appended, so
                // a literal 'abc' becomes 'abc%'.
                exprString = exprString.substring(0, exprString.length() - 1);
                exprString = exprString.concat("%'");
                stringToken.setValue(exprString);
                List<ISQLFragment> params = getFunctionParams(func);
                if (params.size() > 0) {
                    FragmentCreator fragmentCreator = FragmentCreatorFactory.getFragmentCreator(provider.getParserVersion());
                    ISQLFragment stringExpression = fragmentCreator.createExpressionBasedOnToken(exprString);
                    // The function's first argument becomes the left side of the LIKE and the
                    // widened literal its pattern.
                    IConditionBody newCondBdy = fragmentCreator.createConditionBodyBasedOnExpressionsAndLike(params.get(0), stringExpression);
                    FragmentModifier.replaceFirst(conditionBody.getParent(), conditionBody, newCondBdy);
                    return newCondBdy;
                }
            }
        }

        throw new NoTransformationPossibleException();
    }

    @Override
    public List<String> getFunctionType() {
        List<String> functionTypes = new ArrayList<String>();
        functionTypes.add("SUBSTR");

        return functionTypes;
    }

    @Override
    public EnumTransformationType getType() {
        return EnumTransformationType.SUBSTR_FUNCTION_OPTIMIZATION;
    }
}
