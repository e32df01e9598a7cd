/*
 * Flags HAVING predicates that refer only to GROUP BY columns, and can move such a predicate into
 * the WHERE clause. findProblems collects the GROUP BY column names and passes each HAVING
 * condition to the recursive getProblemFrags. That method returns single condition bodies when
 * they are joined by AND, or the whole condition when it is joined by OR and every branch
 * qualifies. performTransformation takes one of these fragments, finds its SELECT statement,
 * detaches the fragment from HAVING and appends it to WHERE with AND, creating WHERE if it is
 * absent. The inherited offset and length fields record where the inserted text sits.
 */
package com.lanronia.sqleditor.core.transformations.impl;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.sqleditor.core.transformations.EnumTransformationType;
import com.lanronia.sqleditor.core.transformations.IProblem;
import com.lanronia.sqleditor.core.transformations.ITransformationInfoProvider;
import com.lanronia.sqleditor.core.transformations.NoTransformationPossibleException;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.idera.sql.facilities.editor.FragmentCreator;
import com.idera.sql.facilities.editor.FragmentCreatorFactory;
import com.idera.sql.facilities.editor.FragmentModifier;
import com.idera.sql.model.commands.ifaces.ICondition;
import com.idera.sql.model.commands.ifaces.IConditionBody;
import com.idera.sql.model.commands.ifaces.dml.IColumnName;
import com.idera.sql.model.commands.ifaces.dml.IGroupByClause;
import com.idera.sql.model.commands.ifaces.dml.IHavingClause;
import com.idera.sql.model.commands.ifaces.dml.ISelectStatement;
import com.idera.sql.model.commands.ifaces.dml.IWhereClause;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * This transformation resolves the following problem:'HAVING' expressions
 * should involve only equal grouping or aggregate expressions.
 * 
 */
public class HavingExpressionsTransformation extends BaseTransformation {

  public HavingExpressionsTransformation(ITransformationInfoProvider provider,
                    Map<ISQLFragment, SQLStatementAnalyzer> softCache) {

    super(provider, softCache);

  }

  @Override
  public List<IProblem> findProblems(ISQLFragment fragment, String currentCatalog) {
    // Only SELECT statements are checked; null or any other fragment yields no problems.
    if (fragment == null || fragment.getType() != EnumFragmentType.SELECTSTATEMENT) {
      return Collections.emptyList();
    }

    ISelectStatement selectStmt = (ISelectStatement) fragment;
    IHavingClause havingClause = selectStmt.getHavingClause();
    if (havingClause == null) {
      return Collections.emptyList();
    }

    // Without GROUP BY there are no grouping columns to match HAVING columns against, so nothing
    // is reported.
    IGroupByClause groupByClause = selectStmt.getGroupByClause();
    if (groupByClause == null) {
      return Collections.emptyList();
    }

    List<IColumnName> groupByColumns = new ArrayList<IColumnName>();
    // Every column name found in the GROUP BY clause goes into the reference list that
    // isColumnInTheList searches.
    for (ISQLFragment frag : groupByClause.getFragments(EnumFragmentType.COLUMNNAME)) {
      groupByColumns.add((IColumnName) frag);
    }

    // Find problems in having condition
    List<IProblem> havingProblems = new ArrayList<IProblem>();
    for (ICondition condition : havingClause.getConditions()) {
      List<ISQLFragment> problemFrags = getProblemFrags(condition, groupByColumns);
      for (ISQLFragment problemFrag : problemFrags) {
        havingProblems.add(new TransformationProblem(problemFrag, true));
      }
    }
    return havingProblems;
  }

  /**
   * Returns the movable parts of condition. A plain body qualifies when it has no built-in
   * function and all its column names are GROUP BY columns. A body holding a nested condition
   * qualifies when every body of that nested condition does. Under AND, each qualifying body is
   * returned on its own; under OR, the whole condition is returned only if every body qualifies.
   * With GROUP BY a, "a = 1 AND SUM(b) > 2" gives [a = 1], "a = 1 OR a = 2" gives the condition,
   * and "a = 1 OR b = 2" gives nothing.
   */
  private List<ISQLFragment> getProblemFrags(ICondition condition, List<IColumnName> columnsList) {
    List<ISQLFragment> havingPb = new ArrayList<ISQLFragment>();
    // A single OR anywhere among the operators makes this whole level count as OR, even if AND
    // also appears.
    boolean isOr = false;

    if (condition.getOperators() != null) {
    	for (ITokenDescriptor op : condition.getOperators()) {
    		if ("OR".equalsIgnoreCase(op.getValue())) { //$NON-NLS-1$
    			isOr = true;
    			break;
    		}
    	}
    }

    IConditionBody[] conditionBodies = condition.getConditionBodies();
    if (conditionBodies == null) {
      return havingPb;
    }
    int noCondBodies = conditionBodies.length;
    // noPb counts qualifying bodies in OR mode only; it is compared with noCondBodies after the
    // loop.
    int noPb = 0;
    for (IConditionBody condBdy : conditionBodies) {
      if (condBdy.getConditions() != null && condBdy.getConditions().length > 0) {
        boolean addConditionBody = false;
        boolean hasBeenAdded = false;
        ICondition cond = condBdy.getConditions()[0];
        List<ISQLFragment> subCondBdies = getProblemFrags(cond, columnsList);
        // A lone CONDITION result means the nested condition was an OR whose bodies all qualified,
        // so the enclosing body qualifies whole.
        if (subCondBdies.size() == 1 && subCondBdies.get(0).getType() == EnumFragmentType.CONDITION) {
          addConditionBody = true;
        } else {
          int noCondBdies = 0;
          for (ISQLFragment frag : subCondBdies) {
            // Results whose parent starts where the nested condition starts are its direct bodies;
            // if their count equals its body count, every branch qualified.
            if (frag.getParent().getStart() == cond.getStart()) {
              noCondBdies++;
            }
          }
          addConditionBody = noCondBdies == cond.getConditionBodies().length;
          if (!addConditionBody && !isOr) { //The expressions on the sub conditions should be dealt with
            havingPb.addAll(subCondBdies);
            hasBeenAdded = true;
          }
        }
        // hasBeenAdded keeps the body from being added after its sub-fragments already were; in OR
        // mode a qualifying body is only counted.
        if (addConditionBody && !hasBeenAdded) {
          if (!isOr) {
            havingPb.add(condBdy);
          } else {
            noPb++;
          }
        }
      } else if (condBdy.getFragments(EnumFragmentType.BUILTINFUNCTION).length > 0) {
        // Nothing to do
      } else {
        // Bodies with built-in functions were skipped above, so only column references decide
        // here; a body with no column name, such as 1 = 1, neither qualifies nor counts.
        List<IColumnName> columns = new ArrayList<IColumnName>();
        for (ISQLFragment frag : condBdy.getFragments(EnumFragmentType.COLUMNNAME, 0)) {
          columns.add((IColumnName) frag);
        }
        if (!columns.isEmpty()) {
          boolean isColumnInTheList = true;
          for (IColumnName havingFrag : columns) {
            if (!isColumnInTheList(columnsList, havingFrag, provider.getServerType(), provider.getServerVersion())) {
              isColumnInTheList = false;
              break;
            }
          }
          if (isColumnInTheList) {
            if (isOr) {
              noPb++;
            } else {
              havingPb.add(condBdy);
            }
          }
        }
      }
    }

    // In OR mode nothing else has been added, so the condition is returned alone when every body
    // counted, for example 2 of 2.
    if (isOr && noPb == noCondBodies) {
      havingPb.add(condition);
    }

    return havingPb;
  }

  /**
   * True when the comparator from TransformationsUtils returns 0 for some GROUP BY column; an
   * empty list gives false.
   */
  private boolean isColumnInTheList(List<IColumnName> colsList, IColumnName column, EnumServerType type,
                    ServerVersion version) {
    boolean isInTheList = false;
    for (IColumnName col : colsList) {
      Comparator<IColumnName> cmp = TransformationsUtils.getColumnsComparator(null, null);
      if (cmp.compare(col, column) == 0) {
        isInTheList = true;
        break;
      }
    }
    return isInTheList;
  }

  /**
   * Accepts only the CONDITION or CONDITIONBODY fragments that findProblems reports and climbs
   * their parents to the enclosing SELECT, which is rewritten and returned. Any other fragment, or
   * one with no SELECT ancestor, raises NoTransformationPossibleException.
   */
  @Override
  public ISQLFragment performTransformation(ISQLFragment fragment, String currentCatalog) throws NoTransformationPossibleException {
    ISQLFragment selectStmtFrag = null;

    if (fragment != null 
        && (fragment.getType() == EnumFragmentType.CONDITION || fragment.getType() == EnumFragmentType.CONDITIONBODY)) {
      selectStmtFrag = fragment;
      while (selectStmtFrag != null 
          && selectStmtFrag.getType() != EnumFragmentType.SELECTSTATEMENT) {
        selectStmtFrag = selectStmtFrag.getParent();
      }
    }

    if (selectStmtFrag != null) {
      transformSelectStatement((ISelectStatement) selectStmtFrag, fragment);
      return selectStmtFrag;
    } else {
      throw new NoTransformationPossibleException();
    }
  }

  private void transformSelectStatement(ISelectStatement selectStmt, ISQLFragment frag) {
    IHavingClause havingClause = selectStmt.getHavingClause();
    if (havingClause == null) {
      return;
    }
    // Get rid of the problem part
    if (frag.getType() == EnumFragmentType.CONDITIONBODY) {
      // A condition body is removed from the condition that holds it.
      FragmentModifier.removeConditionBodyFromCondition((IConditionBody) frag, (ICondition) frag.getParent());
    } else if (frag.getType() == EnumFragmentType.CONDITION) {
      FragmentModifier.removeConditionFromFragment(havingClause, (ICondition) frag);
    }
    // Reconstruct the Having clause by putting the problem part in where
    // clause
    IWhereClause whereClause = selectStmt.getWhereClause();
    // With no WHERE clause, one is created from frag: a condition is used directly, and a single
    // body is joined with AND.
    if (whereClause == null) {
      FragmentCreator creator = FragmentCreatorFactory.getFragmentCreator(provider.getParserVersion());

      List<IConditionBody> condBodiesToBeAdded = new ArrayList<IConditionBody>();
      if (frag.getType() == EnumFragmentType.CONDITION) {
        creator.createWhereClause(selectStmt, (ICondition) frag);
      } else {
        condBodiesToBeAdded.add((IConditionBody) frag);
      }
      if (condBodiesToBeAdded.size() != 0) {
        creator.createWhereClause(selectStmt, condBodiesToBeAdded.toArray(new IConditionBody[condBodiesToBeAdded.size()]), "AND"); //$NON-NLS-1$
      }
      // The offset is measured from the statement start to just past the FROM clause; a statement
      // starting at 100 with FROM ending at 130 gives 31.
      offset = selectStmt.getFromClause().getEnd() + 1 - selectStmt.getStart();
      length = selectStmt.getWhereClause().getSQL().length();
    } else {
      ICondition condition = whereClause.getConditions()[0];
      // The offset and tmplength are read before the append, so the offset marks the old end of
      // the condition. The difference below is the appended text's size, for example 30 minus 12
      // gives 18.
      offset = condition.getEnd() + 1 - selectStmt.getStart();
      int tmplength = condition.getLength();
      if (frag.getType() == EnumFragmentType.CONDITIONBODY) {
        FragmentModifier.addConditionBodyToCondition((IConditionBody) frag, condition, "AND");//$NON-NLS-1$
      } else if (frag.getType() == EnumFragmentType.CONDITION) {
        FragmentCreator creator = FragmentCreatorFactory.getFragmentCreator(provider.getParserVersion());
        IConditionBody condBody = creator.createConditionBodyBasedOnCondition((ICondition) frag);
        FragmentModifier.addConditionBodyToCondition(condBody, condition, "AND");//$NON-NLS-1$
      }

      length = condition.getSQL().length() - tmplength;
    }    
  }

  @Override
  public EnumTransformationType getType() {
    return EnumTransformationType.HAVING_EXPRESSIONS;
  }

}
