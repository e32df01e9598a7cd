package com.lanronia.sqleditor.core.transformations.impl;
import com.lanronia.sqleditor.core.transformations.IProblem;
import com.lanronia.sqleditor.core.transformations.ITransformation;
import com.lanronia.sqleditor.core.transformations.ITransformationInfoProvider;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseColumnElement;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;
import com.idera.sql.facilities.editor.FragmentWalker;
import com.idera.sql.facilities.editor.TokenCreator;
import com.idera.sql.model.commands.ifaces.ITableReference;
import com.idera.sql.model.commands.ifaces.dml.IColumnName;
import com.idera.sql.model.commands.ifaces.dml.IFromClause;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.model.infrastructure.EnumSQLTypes;
import com.idera.sql.parsingframework.ifaces.IParserObject;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;
import com.idera.sql.utils.TokenUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class BaseTransformation implements ITransformation {
  protected ITransformationInfoProvider provider;
  protected int offset;
  protected int length;

  /**
   * Returns false when the column resolves to nothing or no candidate's name matches, so an
   * unresolved column counts as not nullable.
   */
  protected static boolean isNullableColumn(IColumnName column,
      SQLStatementAnalyzer sqlAnalyzer, String currentCatalog) {
    boolean result = false;
    List<ETDatabaseColumnElement> candidates =
        getColumnResolutions(column, sqlAnalyzer, currentCatalog);
    if (!candidates.isEmpty()) {
      String columnName =
          getExactName(column.getName().getValue(), sqlAnalyzer.getServerType(), sqlAnalyzer.getServerVersion());
      for (ETDatabaseColumnElement candidate : candidates) {
        // Aliases are upper-cased before comparing and real names are used as stored, so
        // columnName must already be in the server's exact case.
        String candidateName = candidate.getAlias() != null ? candidate.getAlias().toUpperCase() : candidate.getName();
        if (columnName.equals(candidateName)) {
          result = candidate.isNullable();
          // The first matching candidate decides the result and later candidates are ignored.
          break;
        }
      }
    }
    return result;
  }

  /**
   * Returns the column only when the expression is a column reference or wraps one and nothing
   * else; otherwise returns null.
   */
  protected static IColumnName extractColumnFromExpression(ISQLFragment expression) {
    if (expression == null) {
      return null;
    }
    IColumnName result = null;
    switch ($SWITCH_TABLE$com$idera$sql$model$infrastructure$EnumFragmentType()[expression.getType().ordinal()]) {
      // the fragment is a column reference itself
      case 3:
        result = (IColumnName) expression;
        break;
      // wrapping expressions: unwrap when they hold a single child and no other significant tokens
      case 23:
      case 24:
      case 25:
        ISQLFragment[] fragments = expression.getOwnedFragments();
        if (fragments.length == 1) {
          ISQLFragment fragment = fragments[0];
          // Every significant token must sit inside the single child. A token owned outside it,
          // such as an operator, means the wrapper adds meaning, so the expression is not treated
          // as a plain column.
          for (ITokenDescriptor token : expression.getTokens()) {
            if (TokenUtils.isWS(token) || token.getType() == 35
                || token.getType() == 36
                || token.getTokenType() == EnumSQLTypes.OUTER_JOIN_OPERATOR) {
              continue;
            }
            ISQLFragment parent = token.getParentFragment();
            while (parent != fragment) {
              if (parent != null) {
                parent = parent.getParent();
              } else {
                return null;
              }
            }
          }
          // Recursion unwraps nested wrappers, so a doubly wrapped column is still found.
          result = extractColumnFromExpression(fragment);
        }
        break;
      default:
        break;
    }
    return result;
  }

  /**
   * The result is either empty or a number token, preceded by a new minus token when a minus came
   * before it. For example, "-5" gives [-, 5], while "5 5" or "x" gives an empty list.
   */
  protected static List<ITokenDescriptor> getNumberFromExpression(ISQLFragment expression) {
    List<ITokenDescriptor> result = new ArrayList<ITokenDescriptor>();
    boolean isNegativeNumber = false;
    if (expression == null) {
      return result;
    }
    for (ITokenDescriptor token : expression.getTokens()) {
      if (TokenUtils.isWS(token)) {
        continue;
      }
      switch (token.getType()) {
      // tokens that are skipped while looking for the number
      case 35:
      case 36:
      case 52:
      case 108:

        continue;
      // minus sign
      case 48:

        isNegativeNumber = true;

        continue;
      default:
        if (!TokenUtils.isNumber(token)) {
          result = Collections.<ITokenDescriptor> emptyList();
          // This break only leaves the switch; the break below then ends the token loop.
          break;
        }
        if (result.isEmpty()) {
          if (isNegativeNumber) {
            result.add(TokenCreator.createToken(null, 48));
          }
          result.add(token);
          continue;
        } else {
          result = Collections.<ITokenDescriptor> emptyList();
        }
      }
      break;
    }
    return result;
  }

  protected static ITableReference getTableReference(ETDatabaseElement table,
      List<ITableReference> tblRefs, SQLStatementAnalyzer sqlAnalyzer) {
    ITableReference relatedTbl = null;
    ETModelUtil modelUtil =
        ETModelUtil.getInstance(sqlAnalyzer.getServerType(),
            sqlAnalyzer.getServerIdentifier().getServerVersion());
    List<ETDatabaseElement> tablesUsingFromClause =
        sqlAnalyzer.getTablesUsingFromClause(null, null);
    for (ETDatabaseElement e : tablesUsingFromClause) {
      if (e.getResolutions() == null || e.getResolutions().length == 0) {
        continue;
      }
      for (ETDatabaseElement resolution : e.getResolutions()) {
        // Both sides must be aliased or both unaliased, and nested tables never match.
        if (!table.isNestedTable() && (table.getAlias() == null || resolution.getAlias() != null)
            && (table.getAlias() != null || resolution.getAlias() == null)
            && TABLES_COMPARATOR.compare(table, resolution) == 0) {
          // Returns the first table reference that matches the resolution, or that names at least
          // one synonym; null when none does.
          for (ITableReference tbl : tblRefs) {
            if (tbl.hasTableName()) {
              if (compareTables(tbl, resolution, modelUtil)) {
                relatedTbl = tbl;
                return relatedTbl;
              } else {
                List<ETDatabaseElement> synonyms =
                    sqlAnalyzer.getSynonyms(
                        tbl.getTableName().getValue(), 
                        tbl.hasCatalog() ? tbl.getCatalog().getValue() : null, 
                        tbl.hasSchema() ? Arrays.asList(tbl.getSchema().getValue()) : null);
                if (synonyms.size() > 0) {
                  relatedTbl = tbl;
                  return relatedTbl;
                }
              }
            }
          }
        }
      }
    }
    return relatedTbl;
  }

  /**
   * Name and alias decide the match. Schema and catalog are compared only when both sides have
   * them, so a missing one on either side still matches.
   */
  private static boolean compareTables(ITableReference o1, ETDatabaseElement o2,
      ETModelUtil modelUtil) {
    boolean valueName =
        modelUtil.stripDelimiters(o1.getTableName()).equalsIgnoreCase(o2.getName());
    boolean valueAlias = true;
    boolean valueSchema = true;
    boolean valueCatalog = true;
    if (valueName) {
      // Aliases match when both are absent, or when both are present and equal ignoring case after
      // delimiters are stripped.
      valueAlias =
          (o1.getAlias() != null && o2.getAlias() != null && modelUtil.stripDelimiters(
              o1.getAlias()).equalsIgnoreCase(o2.getAlias()))
              || (o1.getAlias() == null && o2.getAlias() == null);
      if (valueAlias) {
        if (o1.getSchema() != null && o2.getSchema() != null) {
          valueSchema =
              modelUtil.stripDelimiters(o1.getSchema())
                  .equalsIgnoreCase(o2.getSchema());
        }
        if (o1.getCatalog() != null && o2.getCatalog() != null) {
          valueCatalog =
              modelUtil.stripDelimiters(o1.getCatalog())
                  .equalsIgnoreCase(o2.getCatalog());
        }
      }
    }
    if (valueName && valueAlias && valueSchema && valueCatalog) {
      return true;
    }
    return false;
  }

  /**
   * Flattens joins into their plain table references, in order: left side first, then each right
   * side.
   */
  protected static List<ITableReference> getTableReferences(IFromClause fromClause) {
    List<ITableReference> list = new ArrayList<ITableReference>();
    if (fromClause != null) {
      for (ITableReference tableReference : fromClause.getTablesReferences()) {
        if (tableReference.hasJoinClause()) {
          list.addAll(getTableReferences(tableReference.getJoinClause()
              .getLeftTableReference()));
          for (ITableReference table : tableReference.getJoinClause()
              .getRightTableReferences()) {
            list.addAll(getTableReferences(table));
          }
        } else {
          list.add(tableReference);
        }
      }
    }
    return list;
  }

  private static List<ITableReference> getTableReferences(ITableReference tableReference) {
    List<ITableReference> list = new ArrayList<ITableReference>();
    if (tableReference.hasJoinClause()) {
      // Here the left reference is added as it is, without being expanded further.
      list.add(tableReference.getJoinClause().getLeftTableReference());
      for (ITableReference table : tableReference.getJoinClause()
          .getRightTableReferences()) {
        list.addAll(getTableReferences(table));
      }
    } else {
      list.add(tableReference);
    }
    return list;
  }

  /**
   * True when the operand carries an outer join operator token; false for null.
   */
  protected static boolean isOuterJoined(ISQLFragment operand) {
    boolean result = false;
    if (operand != null) {
      String outerJoinOperator =
          operand.getTokenByTypeValue(EnumSQLTypes.OUTER_JOIN_OPERATOR);
      result = outerJoinOperator != null;
    }
    return result;
  }

  protected static boolean isOperandNull(IParserObject operand) {
    IParserObject tempOperand1 = operand;
    IParserObject tempOperand2 = operand;
    // Descends through nested fragment walkers to the innermost one, remembering the last walker
    // seen.
    while (tempOperand1 != null && tempOperand1.getObjectType() == IParserObject.EnumParserObject.FRAGMENT_WALKER) {
      tempOperand2 = tempOperand1;
      tempOperand1 = ((FragmentWalker) tempOperand1).getNextObject();
    }
    // Skips non-token objects and tokens of type 28 by pulling further objects from that walker.
    while (tempOperand1 != null &&
           (tempOperand1.getObjectType() != IParserObject.EnumParserObject.TOKEN || 
            ((ITokenDescriptor) tempOperand1).getType() == 28)) {
      tempOperand1 = ((FragmentWalker) tempOperand2).getNextObject();
    }
    // Only a first significant token equal to NULL, ignoring case, counts as a null operand.
    if (tempOperand1 != null && 
        (tempOperand1.getObjectType() == IParserObject.EnumParserObject.TOKEN) &&
        ((ITokenDescriptor) tempOperand1).getValue().equalsIgnoreCase("NULL")) {
      return true;
    }
    return false;
  }
  
  /**
   * Climbs until a statement-type fragment is found. If there is none, the top-most fragment is
   * returned; null input gives null.
   */
  protected static ISQLFragment getParentStatement(ISQLFragment fragment) {
    ISQLFragment parent = fragment;
    while (parent != null && parent.getParent() != null) {
      boolean found = false;
      switch ($SWITCH_TABLE$com$idera$sql$model$infrastructure$EnumFragmentType()[parent.getType().ordinal()]) {
      // statement fragment types
      case 69:
      case 70:
      case 71:
      case 72:
        found = true;
        break;
      default:
        break;
      }
      if (found) {
        break;
      }
      parent = parent.getParent();
    }

    return parent;
  }
  
  protected abstract List<IProblem> findProblems(ISQLFragment fragment, String currentCatalog);

  @Override
  public List<IProblem> getProblems(ISQLFragment fragment) {
    // Unknown fragments produce no problems.
    if (fragment.getType() == EnumFragmentType.UNKNOWN) {
      return Collections.emptyList();
    }
    List<IProblem> result = new ArrayList<IProblem>();
    List<ISQLFragment> statements = getStatements(fragment);
    for (ISQLFragment statement : statements) {
      // The catalog is taken from the provider at this transformation's offset.
      String currentCatalog = provider.getCurrentCatalog(offset);
      result.addAll(findProblems(statement, currentCatalog));
      // Nested SELECT statements are checked as well, using the same catalog as their enclosing
      // statement.
      for (ISQLFragment subSelect : statement.getFragments(EnumFragmentType.SELECTSTATEMENT)) {
        result.addAll(findProblems(subSelect, currentCatalog));
      }
    }
    return result;
  }

  @Override
  public List<IProblem> getProblems(ISQLFragment fragment, String currentCatalog) {
    if (fragment.getType() == EnumFragmentType.UNKNOWN) {
      return Collections.emptyList();
    }
    List<IProblem> result = new ArrayList<IProblem>();
    List<ISQLFragment> statements = getStatements(fragment);
    for (ISQLFragment statement : statements) {
      result.addAll(findProblems(statement, currentCatalog));
      for (ISQLFragment subSelect : statement.getFragments(EnumFragmentType.SELECTSTATEMENT)) {
        result.addAll(findProblems(subSelect, currentCatalog));
      }
    }
    return result;
  }
}
