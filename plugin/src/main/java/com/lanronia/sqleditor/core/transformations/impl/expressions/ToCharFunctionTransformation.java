/*
 * Rewrites a condition that compares TO_CHAR of a DATE column with a quoted string literal into a
 * condition on the bare column against TO_DATE of that literal. isValidFunction screens a
 * candidate: it needs one column, a single quoted token on the other side and a DATE column type,
 * plus either no mask or a mask that has a year and has neither YEAR nor HH12. fixProblem then
 * rebuilds the column, mask and literal from the condition body, checks the column type again with
 * a fresh analyzer, and hands them to createConditionBody. Its result replaces the old body in the
 * parent. createConditionBody chooses the shape of the new condition from the date parts the mask
 * names, which the contains helpers test on the upper-cased mask text.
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
import com.idera.sql.parsingframework.ifaces.IParserObject;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class represents the TO_CHAR function transformations that are implemented for optimization purpose.
 * A condition comparing TO_CHAR(<column>[,<mask>[,<language>]]) of a DATE column with a string literal
 * is rewritten into a condition on the column itself, using TO_DATE of the literal.
 */
public class ToCharFunctionTransformation extends BuiltInFunctionsTransformation {

    /**
     * Constructor of this class
     * @param provider - transformationInfoProvider in context
     * @param softCache - cache of the analyzers per fragment
     */
    public ToCharFunctionTransformation(ITransformationInfoProvider provider, Map<ISQLFragment, SQLStatementAnalyzer> softCache) {
        // The superclass keeps the provider, and createConditionBody reads the parser version
        // through the inherited provider field.
        super(provider, softCache);
    }

    /**
     * Accepts a candidate only when every check below passes; any failed check returns false
     * instead of throwing, so a rejected candidate is skipped.
     */
    @Override
    public boolean isValidFunction(ISQLFragment function, ISQLFragment expression, SQLStatementAnalyzer analyzer, String currentCatalog) {
        // Exactly one column name is needed inside the function, so TO_CHAR of an expression with
        // no column or with two columns is rejected.
        ISQLFragment[] columns = function.getFragments(EnumFragmentType.COLUMNNAME);
        if (columns.length != 1) {
            return false;
        }

        // The compared side must reduce to a single token that starts with a quote, so only string
        // literals qualify; a number or a multi-token expression fails.
        List<IParserObject> objs = getSingleTokenFromExpression(expression);
        if (objs.size() != 1 || objs.get(0).getObjectType() != IParserObject.EnumParserObject.TOKEN) {
            return false;
        }
        ITokenDescriptor valueString = (ITokenDescriptor) objs.get(0);
        if (!valueString.getValue().startsWith("'")) {
            return false;
        }

        // A null type, meaning the column could not be resolved, falls through to the final false.
        String columnType = getColumnType((IColumnName) columns[0], analyzer, currentCatalog);
        if (columnType != null && columnType.equalsIgnoreCase("DATE")) {
            List<ISQLFragment> params = getFunctionParams(function);
            // TO_CHAR(col) with no mask is accepted here; createConditionBody handles it in its
            // null-mask branch.
            if (params.size() <= 1) {
                return true;
            }
            // The mask stays null when the second argument is not a single token, for example a
            // concatenation; then the year test below is skipped and the result is false.
            ITokenDescriptor maskString = null;
            if (params.size() > 1) {
                objs = getSingleTokenFromExpression(params.get(1));
                if (objs.size() == 1 && objs.get(0).getObjectType() == IParserObject.EnumParserObject.TOKEN) {
                    maskString = (ITokenDescriptor) objs.get(0);
                }
            }
            // Runs before the year test, so 'DD-MON-YYYY HH12:MI' is rejected even though it
            // contains Y.
            if(containsUnsupportedFormats(maskString)){
                return false;
            }
            // A mask without a year, such as 'HH24:MI', reaches the final false.
            if (maskString != null && containsYear(maskString.getValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether the mask uses formats that this transformation does not handle (YEAR, HH12).
     * @param maskString - mask string fragment
     * @return true if an unsupported format is found, false otherwise
     */
    private static boolean containsUnsupportedFormats(ITokenDescriptor maskString){
        // A null mask is not reported as unsupported, so the caller decides what a missing mask
        // means.
        if(maskString == null){
            return false;
        }
        // Upper-casing lets lower-case formats such as 'hh12' match as well.
        String mask = maskString.getValue().toUpperCase();
        if(mask.contains("YEAR") || mask.contains("HH12")){
            return true;
        }
        return false;
    }

    /**
     * Takes the first TO_CHAR comparison found in the body, checks its column and literal again,
     * and swaps in the rewritten body; each dead end throws NoTransformationPossibleException.
     */
    @Override
    protected ISQLFragment fixProblem(IConditionBody conditionBody, String currentCatalog) throws NoTransformationPossibleException {
        // The map pairs each function fragment with the value it is compared to; an empty map
        // means there is nothing to rewrite.
        Map<ISQLFragment, ISQLFragment> expression = populateFunctionsMap(conditionBody);
        if (expression.isEmpty()) {
            throw new NoTransformationPossibleException();
        }
        // Only the first entry is used, so any other function in the same body is left as it is.
        ISQLFragment func = expression.keySet().iterator().next();
        List<ISQLFragment> params = getFunctionParams(func);
        if (params.isEmpty()) {
            throw new NoTransformationPossibleException();
        }
        // The first argument may be wrapped in single-child fragments; the loop descends while a
        // node is not a column and owns exactly one fragment, and it stops on null, on a column,
        // or on a node with zero or several children.
        ISQLFragment columnFragment = params.get(0);
        while (!(columnFragment == null || columnFragment.getType() == EnumFragmentType.COLUMNNAME) && (columnFragment.getOwnedFragments() != null && columnFragment.getOwnedFragments().length == 1)) {
            columnFragment = columnFragment.getOwnedFragments()[0];
        }
        // Stopping on a node with several children, as in col + 1, leaves a non-column and aborts.
        if (columnFragment == null || columnFragment.getType() != EnumFragmentType.COLUMNNAME) {
            throw new NoTransformationPossibleException();
        }
        SQLStatementAnalyzer analyzer = null;
        try {
            // The analyzer covers the whole parent statement so column types can be resolved; a
            // population failure is rethrown with its cause attached.
            analyzer = analyze(getParentStatement(conditionBody), conditionBody);
        } catch (PopulationFailedException e) {
            throw new NoTransformationPossibleException(e);
        }
        if (analyzer == null) {
            throw new NoTransformationPossibleException();
        }
        String columnType = getColumnType((IColumnName) columnFragment, analyzer, currentCatalog);
        //the function transformations can only be performed if the type of the column is DATE
        if (columnType == null || !columnType.equalsIgnoreCase("DATE")) {
            throw new NoTransformationPossibleException();
        }
        // Same mask extraction as in isValidFunction; a mask that is not a single token stays null
        // and so takes the no-mask branch.
        ITokenDescriptor maskString = null;
        if (params.size() > 1) {
            List<IParserObject> objs = getSingleTokenFromExpression(params.get(1));
            if (objs.size() == 1 && objs.get(0).getObjectType() == IParserObject.EnumParserObject.TOKEN) {
                maskString = (ITokenDescriptor) objs.get(0);
            }
        }
        String languageString = null;
        // The optional third argument is taken as raw SQL text rather than as a token.
        if (params.size() > 2) {
            languageString = params.get(2).getSQL();
        }

        ISQLFragment value = expression.get(func);
        List<IParserObject> objs = getSingleTokenFromExpression(value);
        // A literal that is not a single token falls through to the throw below.
        if (objs.size() == 1 && objs.get(0).getObjectType() == IParserObject.EnumParserObject.TOKEN) {
            ITokenDescriptor valueString = (ITokenDescriptor) objs.get(0);
            IConditionBody newCondBdy = createConditionBody(columnFragment, maskString, languageString, valueString);
            // The new body takes the old body's place in its parent, and the caller receives the
            // new body.
            FragmentModifier.replaceFirst(conditionBody.getParent(), conditionBody, newCondBdy);
            return newCondBdy;
        }
        throw new NoTransformationPossibleException();
    }

    /**
     * Create a new condition body that should replace the condition body which contains the function that needs to be transformed
     * @param columnFragment - column fragment contained in the function
     * @param maskString - maskString fragment contained in the function
     * @param languageString - languageString fragment contained in the function
     * @param valueString - value fragment
     * @return new condition body fragment
     */
    protected IConditionBody createConditionBody(ISQLFragment columnFragment, ITokenDescriptor maskString, String languageString, ITokenDescriptor valueString) throws NoTransformationPossibleException {
        // The creator matches the parser version, so the new fragments follow the same grammar as
        // the statement being edited.
        FragmentCreator creator = FragmentCreatorFactory.getFragmentCreator(provider.getParserVersion());
        IConditionBody newCondBdy = null;
        // With no mask, TO_DATE gets the literal alone. The column is compared to it with operator
        // code 61, and to a copy of it combined with 1 by token 52 using code 69, and the two
        // comparisons are joined by AND.
        if(maskString == null){
            ISQLFragment fragmentValue = creator.createExpression(valueString);
            List<ISQLFragment> paramsList = new ArrayList<>();
            paramsList.add(fragmentValue);
            ISQLFragment toDateFragment = creator.createBuilInFunctionFragment("TO_DATE", paramsList);
            IConditionBody leftBody = creator.createConditionBodyBasedOnExpressions(columnFragment, toDateFragment, 61);
            // Cloned copies give the second comparison its own fragments rather than reusing nodes
            // already placed in the first.
            ISQLFragment toDatePlus = creator.createExpression(
                    CloneUtil.cloneFragment(toDateFragment),
                    creator.createExpressionBasedOnToken(52),
                    creator.createExpressionBasedOnNumber(Integer.valueOf(1)));
            IConditionBody rightBody = creator.createConditionBodyBasedOnExpressions(
                    CloneUtil.cloneFragment(columnFragment),
                    toDatePlus,
                    69);
            // The first body is wrapped in a condition, the second is appended with AND, and the
            // whole condition becomes one body so it can stand where the single old body stood.
            ICondition condition = creator.createCondition(leftBody);
            FragmentModifier.addConditionBodyToCondition(rightBody, condition, "AND");
            newCondBdy = creator.createConditionBodyBasedOnCondition(condition);
        }else if(containsYear(maskString.getValue()) && containsMonth(maskString.getValue())
                && containsDay(maskString.getValue()) && containsHour(maskString.getValue())
                && containsMinute(maskString.getValue()) && containsSecond(maskString.getValue())) {
            // Branches are tested from the most date parts to the fewest, and each later test is a
            // prefix of the one before, so a mask lands in the first branch whose parts it all
            // has. 'YYYY-MM-DD HH24:MI:SS' lands here and gives a single comparison with code 51;
            // 'YYYY-MM-DD HH24:MI' goes to the next branch.
            List<ISQLFragment> paramsList = new ArrayList<>();
            paramsList.add(creator.createExpression(valueString));
            paramsList.add(creator.createExpression(maskString));
            ISQLFragment toDateFragment = creator.createBuilInFunctionFragment("TO_DATE", paramsList);
            newCondBdy = creator.createConditionBodyBasedOnExpressions(columnFragment, toDateFragment, 51);
        }else if(containsYear(maskString.getValue()) && containsMonth(maskString.getValue())
                && containsDay(maskString.getValue()) && containsHour(maskString.getValue())
                && containsMinute(maskString.getValue())){
            List<ISQLFragment> paramsList = new ArrayList<>();
            paramsList.add(creator.createExpression(valueString));
            paramsList.add(creator.createExpression(maskString));
            ISQLFragment toDateFragment = creator.createBuilInFunctionFragment("TO_DATE", paramsList);
            IConditionBody leftBody = creator.createConditionBodyBasedOnExpressions(columnFragment, toDateFragment, 61);
            // Numbers 24 and 60 joined by token 50 form the step for a mask that stops at minutes.
            ISQLFragment minutesByDay = creator.createExpression(
                    creator.createExpressionBasedOnNumber(Integer.valueOf(24)),
                    creator.createExpressionBasedOnToken(50),
                    creator.createExpressionBasedOnNumber(Integer.valueOf(60)));
            // Places 1 before that step with token 55, and the result is then combined with the
            // TO_DATE copy by token 52.
            ISQLFragment oneBy2460 = creator.createExpression(
                    creator.createExpressionBasedOnNumber(Integer.valueOf(1)),
                    creator.createExpressionBasedOnToken(55),
                    minutesByDay);
            ISQLFragment toDatePlus = creator.createExpression(
                    CloneUtil.cloneFragment(toDateFragment),
                    creator.createExpressionBasedOnToken(52),
                    oneBy2460);
            IConditionBody rightBody = creator.createConditionBodyBasedOnExpressions(
                    CloneUtil.cloneFragment(columnFragment),
                    toDatePlus,
                    69);
            ICondition condition = creator.createCondition(leftBody);
            FragmentModifier.addConditionBodyToCondition(rightBody, condition, "AND");
            newCondBdy = creator.createConditionBodyBasedOnCondition(condition);
        }else if(containsYear(maskString.getValue()) && containsMonth(maskString.getValue())
                && containsDay(maskString.getValue()) && containsHour(maskString.getValue())){
            // For a mask ending at the hour, the step is 1 and 24 joined by token 55.
            List<ISQLFragment> paramsList = new ArrayList<>();
            paramsList.add(creator.createExpression(valueString));
            paramsList.add(creator.createExpression(maskString));
            ISQLFragment toDateFragment = creator.createBuilInFunctionFragment("TO_DATE", paramsList);
            IConditionBody leftBody = creator.createConditionBodyBasedOnExpressions(columnFragment, toDateFragment, 61);
            ISQLFragment oneBy24 = creator.createExpression(
                    creator.createExpressionBasedOnNumber(Integer.valueOf(1)),
                    creator.createExpressionBasedOnToken(55),
                    creator.createExpressionBasedOnNumber(Integer.valueOf(24)));
            ISQLFragment toDatePlus = creator.createExpression(
                    CloneUtil.cloneFragment(toDateFragment),
                    creator.createExpressionBasedOnToken(52),
                    oneBy24);
            IConditionBody rightBody = creator.createConditionBodyBasedOnExpressions(
                    CloneUtil.cloneFragment(columnFragment),
                    toDatePlus,
                    69);
            ICondition condition = creator.createCondition(leftBody);
            FragmentModifier.addConditionBodyToCondition(rightBody, condition, "AND");
            newCondBdy = creator.createConditionBodyBasedOnCondition(condition);
        }else if(containsYear(maskString.getValue()) && containsMonth(maskString.getValue()) && containsDay(maskString.getValue())){
            // For a mask ending at the day, the shape is the same as the no-mask branch, but
            // TO_DATE keeps the mask.
            List<ISQLFragment> paramsList = new ArrayList<>();
            paramsList.add(creator.createExpression(valueString));
            paramsList.add(creator.createExpression(maskString));
            ISQLFragment toDateFragment = creator.createBuilInFunctionFragment("TO_DATE", paramsList);
            IConditionBody leftBody = creator.createConditionBodyBasedOnExpressions(columnFragment, toDateFragment, 61);
            ISQLFragment toDatePlus = creator.createExpression(
                   CloneUtil.cloneFragment(toDateFragment),
                   creator.createExpressionBasedOnToken(52),
                   creator.createExpressionBasedOnNumber(Integer.valueOf(1)));
            IConditionBody rightBody = creator.createConditionBodyBasedOnExpressions(
                    CloneUtil.cloneFragment(columnFragment),
                    toDatePlus,
                    69);
            ICondition condition = creator.createCondition(leftBody);
            FragmentModifier.addConditionBodyToCondition(rightBody, condition, "AND");
            newCondBdy = creator.createConditionBodyBasedOnCondition(condition);
        }else if(containsYear(maskString.getValue()) && containsMonth(maskString.getValue())){
            List<ISQLFragment> paramsList = new ArrayList<>();
            paramsList.add(creator.createExpression(valueString));
            paramsList.add(creator.createExpression(maskString));
            ISQLFragment toDateFragment = creator.createBuilInFunctionFragment("TO_DATE", paramsList);
            IConditionBody leftBody = creator.createConditionBodyBasedOnExpressions(columnFragment, toDateFragment, 61);
            // The list is cleared and reused for the ADD_MONTHS arguments; toDateFragment was
            // already built from its earlier contents.
            paramsList.clear();
            paramsList.add(creator.createExpression(CloneUtil.cloneFragment(toDateFragment)));
            paramsList.add(creator.createExpressionBasedOnNumber(Integer.valueOf(1)));
            // Builds ADD_MONTHS(TO_DATE(value, mask), 1), the upper bound.
            ISQLFragment addMonthsFragment = creator.createBuilInFunctionFragment("ADD_MONTHS", paramsList);
            IConditionBody rightBody = creator.createConditionBodyBasedOnExpressions(
                    CloneUtil.cloneFragment(columnFragment),
                    addMonthsFragment,
                    69);
            ICondition condition = creator.createCondition(leftBody);
            FragmentModifier.addConditionBodyToCondition(rightBody, condition, "AND");
            newCondBdy = creator.createConditionBodyBasedOnCondition(condition);
        } else if(containsYear(maskString.getValue())){
            // For a year-only mask, a month is added to both mask and literal so that TO_DATE gets
            // the first month of that year: mask 'YYYY' becomes 'MM-YYYY' and literal '<v>'
            // becomes '01-<v>'.
            String mask = maskString.getValue();
            // The prefix is placed just after the opening quote, so a mask that does not start
            // with a quote cannot be rewritten.
            if(mask.charAt(0) != '\''){
                throw new NoTransformationPossibleException();
            }
            mask = "'MM-"+mask.substring(1); //prepend a month to the mask
            String value = valueString.getValue();
            if(value == null || value.charAt(0) != '\''){
                throw new NoTransformationPossibleException();
            }
            value = "'01-"+value.substring(1);//prepend the first month to the value
            List<ISQLFragment> paramsList = new ArrayList<>();
            // The changed texts no longer match any parsed token, so new token expressions are
            // built from the strings.
            paramsList.add(creator.createExpressionBasedOnToken(value));
            paramsList.add(creator.createExpressionBasedOnToken(mask));
            ISQLFragment toDateFragment = creator.createBuilInFunctionFragment("TO_DATE", paramsList);
            IConditionBody leftBody = creator.createConditionBodyBasedOnExpressions(columnFragment, toDateFragment, 61);
            paramsList.clear();
            paramsList.add(creator.createExpression(CloneUtil.cloneFragment(toDateFragment)));
            // An offset of 12 months is used, where the year-and-month branch uses 1.
            paramsList.add(creator.createExpressionBasedOnNumber(Integer.valueOf(12)));
            ISQLFragment addMonthsFragment = creator.createBuilInFunctionFragment("ADD_MONTHS", paramsList);

            IConditionBody rightBody = creator.createConditionBodyBasedOnExpressions(
                    CloneUtil.cloneFragment(columnFragment),
                    addMonthsFragment,
                    69);
            ICondition condition = creator.createCondition(leftBody);
            FragmentModifier.addConditionBodyToCondition(rightBody, condition, "AND");
            newCondBdy = creator.createConditionBodyBasedOnCondition(condition);
        }else {
            throw new NoTransformationPossibleException();
        }
        return newCondBdy;
    }

    /**
     * Parse the mask string to check if it contains year mask
     * @param maskString - mask string value to test
     * @return true if the mask string contains year, false otherwise
     */
    private static boolean containsYear(String maskString){
        // Both DAY and YEAR end in Y, so they are removed first. 'FMDAY, YYYY' becomes 'FM, YYYY'
        // and counts as a year, while 'DAY MONTH' becomes ' MONTH' and does not.
        maskString = maskString.toUpperCase().replace("DAY", "").replace("YEAR", "");
        return maskString.contains("Y");
    }

    /**
     * Parse the mask string to check if it contains month mask
     * @param maskString - mask string value to test
     * @return true if the mask string contains month, false otherwise
     */
    private static boolean containsMonth(String maskString){
        // Any of MM, MON or RM counts, so 'DD-MON-YY' has a month while 'HH24:MI' does not.
        return maskString.toUpperCase().contains("MM") || maskString.toUpperCase().contains("MON") || maskString.toUpperCase().contains("MONTH") || maskString.toUpperCase().contains("RM");
    }

    /**
     * Parse the mask string to check if it contains day mask
     * @param maskString - mask string value to test
     * @return true if the mask string contains day, false otherwise
     */
    private static boolean containsDay(String maskString){
        // DD also matches DDD, so a day-of-year mask counts as having a day.
        return maskString.toUpperCase().contains("DD") || maskString.toUpperCase().contains("DAY");
    }

    /**
     * Parse the mask string to check if it contains hour mask
     * @param maskString - mask string value to test
     * @return true if the mask string contains hour, false otherwise
     */
    private static boolean containsHour(String maskString){
        // HH12 is removed first, so 'HH12' alone gives false while 'HH' and 'HH24' give true.
        maskString = maskString.toUpperCase().replace("HH12", "");
        return maskString.contains("HH") || maskString.contains("HH24");
    }

    /**
     * Parse the mask string to check if it contains minute mask
     * @param maskString - mask string value to test
     * @return true if the mask string contains minute, false otherwise
     */
    private static boolean containsMinute(String maskString){
        // Any MI substring counts, for example in 'HH24:MI'.
        return maskString.toUpperCase().contains("MI");
    }

    /**
     * Parse the mask string to check if it contains second mask
     * @param maskString - mask string value to test
     * @return true if the mask string contains second, false otherwise
     */
    private static boolean containsSecond(String maskString){
        // Any SS substring counts, so 'SSSSS' matches as well.
        return maskString.toUpperCase().contains("SS");
    }

    @Override
    public List<String> getFunctionType() {
        // A new list is built on each call, so a caller that changes it does not affect later
        // calls.
        List<String> functionTypes = new ArrayList<>();
        functionTypes.add("TO_CHAR");
        return functionTypes;
    }

    /**
     * Declared final, so subclasses cannot report a different transformation type.
     */
    @Override
    public final EnumTransformationType getType() {
        return EnumTransformationType.TO_CHAR_FUNCTION;
    }
}
