/*
 * Abstract base for outer-join checks that keeps the state of each call in fields. findProblems
 * analyzes the WHERE clause of a SELECT and resets the maps. It then has the subclass fill
 * joinedTables through buildJoinedTablesMap and mark fragments in fragsToModify through
 * findMissingJoinOperators. Each marked fragment is wrapped as a TransformationProblem. The build
 * step must run first, because the search reads the map it produces.
 */
package com.lanronia.sqleditor.core.transformations.impl;

import com.lanronia.sqleditor.core.transformations.EnumTransformationType;
import com.lanronia.sqleditor.core.transformations.IProblem;
import com.lanronia.sqleditor.core.transformations.ITransformationInfoProvider;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.lanronia.talon.core.sqlassist.exceptions.PopulationFailedException;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;
import com.idera.sql.model.commands.ifaces.IConditionBody;
import com.idera.sql.model.commands.ifaces.dml.ISelectStatement;
import com.idera.sql.model.commands.ifaces.dml.IWhereClause;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This transformation deals with the problem where the operands of 'Outer Join'
 * operator were supposed to be related by equal operator or something else, but
 * not itself.
 * 
 */

public abstract class OuterJoinTransformation extends BaseTransformation {
  
  protected SQLStatementAnalyzer analyzer;

  /**
   * Filled by buildJoinedTablesMap; in InvalidOuterJoinTransformation it maps each outer table to
   * the set of leading tables joined to it.
   */
  protected Map<ETDatabaseElement, Set<ETDatabaseElement>> joinedTables;
  
  protected List<ISQLFragment> fragsToModify;
  
  /**
   * findMissingJoinOperators uses this to remember, for each table found missing, the table it was
   * found against; it is reset before each search.
   */
  protected Map<ETDatabaseElement, ETDatabaseElement> virtualJoinedTables;
  
  public OuterJoinTransformation(ITransformationInfoProvider provider, Map<ISQLFragment, SQLStatementAnalyzer> softCache) {

    super(provider, softCache);
  }

  @Override
  public List<IProblem> findProblems(ISQLFragment fragment, String currentCatalog) {

    // This is reset before any early return, so a call that finds nothing never leaves fragments
    // from an earlier call.
    fragsToModify = new ArrayList<ISQLFragment>();
    if (fragment == null || fragment.getType() != EnumFragmentType.SELECTSTATEMENT) {
      return Collections.emptyList();
    }

    ISelectStatement selectStmt = (ISelectStatement) fragment;
    IWhereClause whereClause = selectStmt.getWhereClause();
    if (whereClause == null) {
      return Collections.emptyList();
    }

    // A population failure is printed, not propagated, and leaves no analyzer.
    try {
      analyzer = analyze(fragment, whereClause);
    } catch (PopulationFailedException e) {
      analyzer = null;
      e.printStackTrace();
    }
    // A failed or empty analysis means table references cannot be resolved, so no problems are
    // reported.
    if (analyzer == null) {
      return Collections.emptyList();
    }

    IConditionBody[] conditionBodies = whereClause.getConditionBodies();

    joinedTables = new HashMap<ETDatabaseElement, Set<ETDatabaseElement>>();

    buildJoinedTablesMap(conditionBodies, currentCatalog);
    
    virtualJoinedTables = new HashMap<ETDatabaseElement, ETDatabaseElement>();
    findMissingJoinOperators(conditionBodies, currentCatalog);

    List<IProblem> result = new ArrayList<IProblem>();
    for (ISQLFragment frag : fragsToModify) {
      result.add(new TransformationProblem(frag, true));
    }
    return result;
  }
  
  protected abstract void buildJoinedTablesMap(IConditionBody[] conditionBodies, String currentCatalog);

  protected abstract void findMissingJoinOperators(IConditionBody[] conditionBodies, String currentCatalog);
  
  @Override
  public EnumTransformationType getType() {
    return EnumTransformationType.INVALID_OUTER_JOIN;
  }

}
