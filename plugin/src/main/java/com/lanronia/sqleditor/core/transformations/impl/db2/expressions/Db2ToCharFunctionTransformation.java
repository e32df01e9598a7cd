/*
 * Recognizes a comparison of a string literal with TO_CHAR or VARCHAR_FORMAT applied to a
 * TIMESTAMP column and a date-time mask, and rewrites it into a condition between the column
 * itself and TO_DATE(literal, mask). isValidFunction decides whether a function and its compared
 * expression qualify. fixProblem extracts them again from a condition body, re-analyzes the
 * statement and splices in the condition built by createConditionBody. Every rejected case in
 * fixProblem or createConditionBody throws NoTransformationPossibleException.
 */
package com.lanronia.sqleditor.core.transformations.impl.db2.expressions;

import com.lanronia.sqleditor.core.transformations.ITransformationInfoProvider;
import com.lanronia.sqleditor.core.transformations.NoTransformationPossibleException;
import com.lanronia.sqleditor.core.transformations.impl.expressions.ToCharFunctionTransformation;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.lanronia.talon.core.sqlassist.exceptions.PopulationFailedException;
import com.idera.sql.facilities.editor.FragmentCreator;
import com.idera.sql.facilities.editor.FragmentCreatorFactory;
import com.idera.sql.facilities.editor.FragmentModifier;
import com.idera.sql.model.commands.ifaces.IConditionBody;
import com.idera.sql.model.commands.ifaces.dml.IColumnName;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.parsingframework.ifaces.IParserObject;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Db2ToCharFunctionTransformation extends ToCharFunctionTransformation {

  public Db2ToCharFunctionTransformation(ITransformationInfoProvider provider,
      Map<ISQLFragment, SQLStatementAnalyzer> softCache) {
    super(provider, softCache);
  }

  /**
   * Checks in order: the function holds exactly one column-name fragment, the compared expression
   * is a single quoted token, that column is TIMESTAMP, and there are exactly two parameters whose
   * second is a single token equal to the supported mask. Any failure returns false, e.g.
   * TO_CHAR(col) = 'x' fails on the parameter count.
   */
  @Override
  public boolean isValidFunction(ISQLFragment function, ISQLFragment expression,
      SQLStatementAnalyzer analyzer, String currentCatalog) {

    ISQLFragment[] columns = function.getFragments(EnumFragmentType.COLUMNNAME);
    if (columns.length != 1) {
      return false;
    }

    // check that we are converting a string to timestamp
    List<IParserObject> objs = getSingleTokenFromExpression(expression);
    // A leading quote is the only test for a string literal; anything that is not one such token
    // rejects the function.
    if (objs.size() == 1 && objs.get(0).getObjectType() == IParserObject.EnumParserObject.TOKEN) {
      ITokenDescriptor valueString = (ITokenDescriptor) objs.get(0);
      if (!valueString.getValue().startsWith("'")) {
        return false;
      }
    } else {
      return false;
    }

    // only source type we support is "TIMESTAMP"
    String columnType = getColumnType((IColumnName) columns[0], analyzer, currentCatalog);
    if (columnType == null || !columnType.equalsIgnoreCase("TIMESTAMP")) {
      return false;
    }

    List<ISQLFragment> params = getFunctionParams(function);
    // only the two-parameter form with a mask is supported
    if (params.size() == 2) {
      // Get ITokenDescriptor
      ITokenDescriptor maskString = null;
      objs = getSingleTokenFromExpression(params.get(1));
      // If the mask is not one plain token, maskString stays null and containsOnlySupportedFormats
      // returns false.
      if (objs.size() == 1 && objs.get(0).getObjectType() == IParserObject.EnumParserObject.TOKEN) {
        maskString = (ITokenDescriptor) objs.get(0);
      } 
      return containsOnlySupportedFormats(maskString);
    } else {
      return false;
    }
  }
  
  /**
   * Upper-cases the token text, quotes included, and requires an exact match, so 'yyyy-mm-dd
   * hh24:mi:ss' passes while 'YYYY-MM-DD' or the full mask with extra spaces fails.
   */
  private static boolean containsOnlySupportedFormats(ITokenDescriptor maskString) {
    if (maskString == null) {
      return false;
    }
    String mask = maskString.getValue().toUpperCase();
    return  mask.equals("'YYYY-MM-DD HH24:MI:SS'");
  }
  
  /**
   * Uses only the first entry of the function-to-value map from populateFunctionsMap, so at most
   * one function is rewritten per call. Column, type and mask are derived again here rather than
   * taken from an earlier isValidFunction result.
   */
  @Override
  protected ISQLFragment fixProblem(IConditionBody conditionBody, String currentCatalog)
      throws NoTransformationPossibleException {
    
    Map<ISQLFragment, ISQLFragment> expression = populateFunctionsMap(conditionBody);
    
    if (expression.isEmpty()) {
      throw new NoTransformationPossibleException();
    }
    
    ISQLFragment func = expression.keySet().iterator().next();
    List<ISQLFragment> params = getFunctionParams(func);
    
    if (params.isEmpty()) {
      throw new NoTransformationPossibleException();
    }
    ISQLFragment columnFragment = params.get(0);

    // extract the column fragment from the function
    while (columnFragment != null && columnFragment.getType() != EnumFragmentType.COLUMNNAME
        && columnFragment.getOwnedFragments() != null && columnFragment.getOwnedFragments().length == 1) {
      columnFragment = columnFragment.getOwnedFragments()[0];
    }
    
    if (columnFragment != null && columnFragment.getType() == EnumFragmentType.COLUMNNAME) {
      SQLStatementAnalyzer analyzer = null;
      try {
        // Wrapping the population failure means callers only ever see
        // NoTransformationPossibleException.
        analyzer = analyze(getParentStatement(conditionBody), conditionBody);
      } catch (PopulationFailedException e) {
        throw new NoTransformationPossibleException(e);
      }
      if (analyzer == null) {
        throw new NoTransformationPossibleException();
      }
      String columnType = getColumnType((IColumnName) columnFragment, analyzer, currentCatalog);
      if (columnType == null || !columnType.equalsIgnoreCase("TIMESTAMP")) {
        throw new NoTransformationPossibleException();
      }

      // validate the function will work
      // only the two-parameter form with a mask is supported
      ITokenDescriptor maskString = null;
      // With any other parameter count maskString stays null, which createConditionBody turns into
      // an exception.
      if (params.size() == 2) {
        // Get ITokenDescriptor
        List<IParserObject> objs = getSingleTokenFromExpression(params.get(1));
        if (objs.size() == 1 && objs.get(0).getObjectType() == IParserObject.EnumParserObject.TOKEN) {
          maskString = (ITokenDescriptor) objs.get(0);
        }
      }

      ISQLFragment value = expression.get(func);
      List<IParserObject> objs = getSingleTokenFromExpression(value);
      if (objs.size() == 1 && objs.get(0).getObjectType() == IParserObject.EnumParserObject.TOKEN) {
        ITokenDescriptor valueString = (ITokenDescriptor) objs.get(0);
        IConditionBody newCondBdy = createConditionBody(columnFragment, maskString, valueString);
        // The new condition replaces the old one inside its parent and is returned so the caller
        // holds the fragment now in the tree.
        FragmentModifier.replaceFirst(conditionBody.getParent(), conditionBody, newCondBdy);
        return newCondBdy;
      } else {
        throw new NoTransformationPossibleException();
      }
    } else {
      throw new NoTransformationPossibleException();
    }
  }

  /**
   * Wraps the literal and the mask each in an expression, passes both to TO_DATE and pairs the
   * result with the column. The mask needs YYYY, MM, DD, HH24, MI and SS anywhere in any case;
   * these substring tests are looser than the exact match in isValidFunction, so 'DD MM YYYY HH24
   * MI SS' passes here.
   */
  private IConditionBody createConditionBody(ISQLFragment columnFragment, ITokenDescriptor maskString, ITokenDescriptor valueString) throws NoTransformationPossibleException {
    FragmentCreator creator = FragmentCreatorFactory.getFragmentCreator(provider.getParserVersion());
    IConditionBody newCondBdy = null;
    if (maskString == null) {
      throw new NoTransformationPossibleException();
    }
    if (!containsYear(maskString.getValue()) || !containsMonth(maskString.getValue()) ||
        !containsDay(maskString.getValue()) || !containsHour(maskString.getValue()) ||
        !containsMinute(maskString.getValue()) || !containsSecond(maskString.getValue())) {
      throw new NoTransformationPossibleException();
   }
    List<ISQLFragment> paramsList = new ArrayList<ISQLFragment>();
    paramsList.add(creator.createExpression(new IParserObject[] {valueString}));
    paramsList.add(creator.createExpression(new IParserObject[] {maskString}));
    ISQLFragment toDateFragment = creator.createBuilInFunctionFragment("TO_DATE", paramsList);
    newCondBdy = creator.createConditionBodyBasedOnExpressions(columnFragment, toDateFragment, 51);
    return newCondBdy;
  }

  /**
   * Each of these helpers upper-cases the mask before a plain substring search, so lowercase masks
   * match too.
   */
  private static boolean containsYear(String maskString) {
    return maskString.toUpperCase().contains("YYYY");
  }

  private static boolean containsMonth(String maskString) {
    return maskString.toUpperCase().contains("MM");
  }
  
  private static boolean containsDay(String maskString) {
    return maskString.toUpperCase().contains("DD");
  }
  
  private static boolean containsHour(String maskString) {
    return maskString.toUpperCase().contains("HH24");
  }
  
  private static boolean containsMinute(String maskString) {
    return maskString.toUpperCase().contains("MI");
  }

  private static boolean containsSecond(String maskString) {
    return maskString.toUpperCase().contains("SS");
  }

  /**
   * TO_CHAR and VARCHAR_FORMAT are returned in a new list on each call.
   */
  @Override
  public List<String> getFunctionType() {
    List<String> functionTypes = new ArrayList<>();
    functionTypes.add("TO_CHAR");
    functionTypes.add("VARCHAR_FORMAT");
    return functionTypes;
  }
  
  
}
