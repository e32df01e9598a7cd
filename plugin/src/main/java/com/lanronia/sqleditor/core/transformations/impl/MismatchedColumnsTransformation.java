/*
 * Reports WHERE-clause comparisons whose two sides are columns of different data types, and offers
 * no automatic fix. findProblems runs the inherited analyze on the statement. The recursive
 * getConditionBodies then descends through nested conditions to their leaf bodies and tests each
 * leaf with isMismatchedJoin, which resolves both column types through the analyzer. Each flagged
 * body becomes a TransformationProblem created with false, and performTransformation always
 * throws.
 */
package com.lanronia.sqleditor.core.transformations.impl;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.sqleditor.core.SQLEditorCorePlugin;
import com.lanronia.sqleditor.core.transformations.EnumTransformationType;
import com.lanronia.sqleditor.core.transformations.IProblem;
import com.lanronia.sqleditor.core.transformations.ITransformationInfoProvider;
import com.lanronia.sqleditor.core.transformations.NoTransformationPossibleException;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.lanronia.talon.core.sqlassist.exceptions.PopulationFailedException;
import com.idera.sql.model.commands.ifaces.ICondition;
import com.idera.sql.model.commands.ifaces.IConditionBody;
import com.idera.sql.model.commands.ifaces.dml.IColumnName;
import com.idera.sql.model.commands.ifaces.dml.ISelectStatement;
import com.idera.sql.model.commands.ifaces.dml.IWhereClause;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * Finds problems when two columns with different types are joined explicitly. The transformation cannot perform automatic correction.
 * 
 * An expression comparing 2 columns should only involve columns of the same datatype.
 * 
 */
public class MismatchedColumnsTransformation extends BaseTransformation {

  private static final Log LOG = ETLogFactory.getLog(SQLEditorCorePlugin.getDefault(), MismatchedColumnsTransformation.class);

  public MismatchedColumnsTransformation(ITransformationInfoProvider provider,
                    Map<ISQLFragment, SQLStatementAnalyzer> softCache) {

    super(provider, softCache);
  }

  @Override
  public List<IProblem> findProblems(ISQLFragment fragment, String currentCatalog) {
    if (fragment == null || fragment.getType() != EnumFragmentType.SELECTSTATEMENT) {
      return Collections.emptyList();
    }

    ISelectStatement selectStmt = (ISelectStatement) fragment;
    IWhereClause whereClause = selectStmt.getWhereClause();
    if (whereClause == null) {
      return Collections.emptyList();
    }
    
    List<IProblem> problems = new ArrayList<IProblem>();

    // If analyzer population fails, the failure is logged at debug level and the list is returned
    // as it stands, empty or partial.
    try {
      SQLStatementAnalyzer analyzer = analyze(selectStmt, whereClause);
      for (ICondition condition : whereClause.getConditions()) {
        for (ISQLFragment frag : getConditionBodies(condition, analyzer, currentCatalog)) {
          problems.add(new TransformationProblem(frag, false));
        }
      }
    } catch (PopulationFailedException e) {
      LOG.debug(e.getMessage());
    }

    return problems;
  }

  /**
   * Flattens nesting: a body that holds conditions is searched recursively and only leaf bodies
   * are tested. So in "a.x = b.y AND (c.z = d.w OR e.v = f.u)" all three comparisons are checked.
   */
  private static Collection<IConditionBody> getConditionBodies(ICondition condition, SQLStatementAnalyzer analyzer, String currentCatalog) {
    List<IConditionBody> result = new ArrayList<IConditionBody>();
    for (IConditionBody body : condition.getConditionBodies()) {
      if (body.hasConditions()) {
        for (ICondition innerCondition : body.getConditions()) {
          result.addAll(getConditionBodies(innerCondition, analyzer, currentCatalog));
        }
      } else {
        if (isMismatchedJoin(body, analyzer, currentCatalog)) {
          result.add(body);
        }
      }
    }
    return result;
  }

  /**
   * Both sides must resolve to a column and both types must be known; otherwise the body is not
   * flagged. Types are compared by exact string equality, so an int column against a varchar
   * column is flagged, while two int columns are not.
   */
  private static boolean isMismatchedJoin(IConditionBody body, SQLStatementAnalyzer analyzer, String currentCatalog) {
    IColumnName leftColumn = extractColumnFromExpression(body.getLeftExpression());
    IColumnName rightColumn = extractColumnFromExpression(body.getRightExpression());

    if (leftColumn != null && rightColumn != null) {
      String leftType = getColumnType(leftColumn, analyzer, currentCatalog);
      String rightType = getColumnType(rightColumn, analyzer, currentCatalog);

      if (leftType == null || rightType == null) {
        return false;
      } else {
        return !leftType.equals(rightType);
      }
    } else {
      return false;
    }
  }

  /**
   * No automatic correction exists; every call throws NoTransformationPossibleException.
   */
  @Override
  public ISQLFragment performTransformation(ISQLFragment fragment, String currentCatalog) throws NoTransformationPossibleException {
    throw new NoTransformationPossibleException();
  }

  @Override
  public final EnumTransformationType getType() {
    return EnumTransformationType.MISMATCHED_COLUMNS;
  }

}
