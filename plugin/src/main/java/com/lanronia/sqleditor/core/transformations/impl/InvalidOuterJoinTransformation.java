package com.lanronia.sqleditor.core.transformations.impl;

import com.lanronia.sqleditor.core.transformations.ITransformationInfoProvider;
import com.lanronia.sqleditor.core.transformations.NoTransformationPossibleException;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;
import com.idera.sql.facilities.editor.FragmentModifier;
import com.idera.sql.model.commands.ifaces.IConditionBody;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;
import com.idera.sql.utils.FragmentUtils;

import java.util.HashSet;
import java.util.Map;

/**
 * This is the transformation which deals with InvalidJoin problem solved by
 * Outer Join operator.
 * 
 */
public class InvalidOuterJoinTransformation extends OuterJoinTransformation {

  /**
   * Analyzer and table maps are inherited fields, filled by the base findProblems.
   */
  public InvalidOuterJoinTransformation(ITransformationInfoProvider provider,
                    Map<ISQLFragment, SQLStatementAnalyzer> softCache) {
    super(provider, softCache);
  }

  // 101 is the parser's token type for the left outer join operator
  private static boolean isLeftOuterJoinOperator(ITokenDescriptor operator) {
    if ((operator != null) && (operator.getType() == 101)) {
      return true;
    } else {
      return false;
    }
  }

  // 102 is the parser's token type for the right outer join operator
  private static boolean isRightOuterJoinOperator(ITokenDescriptor operator) {
    if ((operator != null) && (operator.getType() == 102)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Maps each outer table to the set of leading tables it is outer-joined with. Only binary bodies
   * using an outer join operator count. *= keeps the rows of its left operand, so the right operand's
   * table is the outer (null-supplying) one; =* the reverse. Bodies whose tables cannot both be
   * resolved are skipped, and repeated pairs collapse in the set.
   */
  @Override
  protected void buildJoinedTablesMap(IConditionBody[] conditionBodies, String currentCatalog) {
    for (IConditionBody conditionBody : conditionBodies) {
      ITokenDescriptor operator = conditionBody.getOperator();

      if (operator != null) {
        ISQLFragment[] operands = conditionBody.getExpressions();
        if (operands.length == 2) {
          ETDatabaseElement outerTableElement = null, leadingTableElement = null;

          if (isRightOuterJoinOperator(operator)) {
            outerTableElement = analyzer.getReferencedTable(operands[0], currentCatalog);
            leadingTableElement = analyzer.getReferencedTable(operands[1], currentCatalog);
          } else if (isLeftOuterJoinOperator(operator)) {
            leadingTableElement = analyzer.getReferencedTable(operands[0], currentCatalog);
            outerTableElement = analyzer.getReferencedTable(operands[1], currentCatalog);
          }

          if (leadingTableElement != null && outerTableElement != null) {
            if (joinedTables.containsKey(outerTableElement)) {
              (joinedTables.get(outerTableElement)).add(leadingTableElement);
            } else {
              joinedTables.put(outerTableElement, new HashSet<ETDatabaseElement>());
              (joinedTables.get(outerTableElement)).add(leadingTableElement);
            }
          }
        }
      }
    }
  }

  /**
   * Runs only after buildJoinedTablesMap and only if some outer join exists. It looks at binary
   * equality bodies between two resolved tables.
   */
  @Override
  protected void findMissingJoinOperators(IConditionBody[] conditionBodies, String currentCatalog) {
    if (joinedTables.size() > 0) {
      for (IConditionBody conditionBody : conditionBodies) {
        ITokenDescriptor operator = conditionBody.getOperator();
        if (operator == null) {
          continue;
        }
        ISQLFragment[] operands = conditionBody.getExpressions();
        if (operands.length == 2) {
          // 51 is the parser's token type for the equals operator
          if (operator.getType() == 51) {
            if (!isLeftOuterJoinOperator(operator) && !isRightOuterJoinOperator(operator)) {
              ETDatabaseElement leftTableElement = analyzer.getReferencedTable(operands[0], currentCatalog);
              ETDatabaseElement rightTableElement = analyzer.getReferencedTable(operands[1], currentCatalog);
              if (leftTableElement != null && rightTableElement != null) {
                // If the two tables are already an outer-joined pair, this equality lacks the
                // operator and operand 0 is flagged.
                if (joinedTables.containsKey(leftTableElement)) {
                  if ((joinedTables.get(leftTableElement)).contains(rightTableElement)) {
                    fragsToModify.add(operands[0]);
                  }
                  else if (joinedTables.containsKey(rightTableElement)
                      && (joinedTables.get(rightTableElement)).contains(leftTableElement)) {
                    fragsToModify.add(operands[1]);
                  }
                  else if (!joinedTables.containsKey(rightTableElement)) {
                    // here we should check if this right table element was not already found to be missing
                    if (!virtualJoinedTables.containsKey(rightTableElement) ||
                                    virtualJoinedTables.get(rightTableElement).equals(leftTableElement)) {
                      fragsToModify.add(operands[1]);
                      if (!virtualJoinedTables.containsKey(rightTableElement)) {
                        // remember the table the right one was found missing against
                        virtualJoinedTables.put(rightTableElement, leftTableElement);
                      }
                    }
                  }
                } else if (joinedTables.containsKey(rightTableElement)) {
                  if ((joinedTables.get(rightTableElement)).contains(leftTableElement)) {
                    fragsToModify.add(operands[1]);
                  } else if (!joinedTables.containsKey(leftTableElement)) {
                    // here we should check if this table element was not already found to be missing
                    if (!virtualJoinedTables.containsKey(leftTableElement) || 
                                    virtualJoinedTables.get(leftTableElement).equals(rightTableElement)) {
                      fragsToModify.add(operands[0]);
                      if (!virtualJoinedTables.containsKey(leftTableElement)) {
                        virtualJoinedTables.put(leftTableElement, rightTableElement);
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Needs an EXPRESSION inside a condition body. It turns the body's operator into an outer join
   * on that expression's column. The whole body is reported as the changed span.
   */
  @Override
  public ISQLFragment performTransformation(ISQLFragment fragToModify, String currentCatalog)
                  throws NoTransformationPossibleException {
    if (fragToModify == null || fragToModify.getType() != EnumFragmentType.EXPRESSION) {
      throw new NoTransformationPossibleException();
    }
    IConditionBody conditionBody = (IConditionBody) FragmentUtils.getAncestorFragment(fragToModify,
                    EnumFragmentType.CONDITIONBODY, false);
    FragmentModifier.changeOperatorToOuterJoinOperator(fragToModify.getFragment(EnumFragmentType.COLUMNNAME), conditionBody);
    offset = conditionBody.getSQLStart();
    length = (conditionBody.getSQL()).length();
    return conditionBody;
  }

}
