/*
 * Finds outer joins written with Oracle's column-level outer join operator in a set of condition
 * bodies, and adds that operator to columns that lack it. buildJoinedTablesMap records each
 * outer-joined table and the tables it is joined from in the inherited joinedTables map.
 * findMissingJoinOperators then reads that map, together with virtualJoinedTables, and collects
 * the operands to change in fragsToModify. It does nothing while joinedTables is empty, so the map
 * must be built first. performTransformation applies the operator to one expression fragment at a
 * time and stores its SQL length in the inherited length field.
 */
package com.lanronia.sqleditor.core.transformations.impl.oracle;

import com.lanronia.sqleditor.core.transformations.ITransformationInfoProvider;
import com.lanronia.sqleditor.core.transformations.NoTransformationPossibleException;
import com.lanronia.sqleditor.core.transformations.impl.OuterJoinTransformation;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;
import com.idera.sql.facilities.editor.FragmentModifier;
import com.idera.sql.model.commands.ifaces.ICondition;
import com.idera.sql.model.commands.ifaces.IConditionBody;
import com.idera.sql.model.commands.ifaces.dml.IColumnName;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.model.infrastructure.EnumSQLTypes;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;

import java.util.HashSet;
import java.util.Map;

public class OracleOuterJoinTransformation extends OuterJoinTransformation {
	
	public OracleOuterJoinTransformation(ITransformationInfoProvider provider, Map<ISQLFragment, SQLStatementAnalyzer> softCache) {
		super(provider, softCache);
	}
	
	@Override
	public ISQLFragment performTransformation(ISQLFragment fragment, String currentCatalog) throws NoTransformationPossibleException
	{
		// Only EXPRESSION fragments are changed, in place, and the same fragment is returned; any
		// other fragment, including null, throws NoTransformationPossibleException.
		if (fragment != null && fragment.getType() == EnumFragmentType.EXPRESSION)
		{
			FragmentModifier.addOuterJoinOperatorToColumn((IColumnName) fragment.getFragment(EnumFragmentType.COLUMNNAME));
			// The length is measured after the operator has been added.
			length = fragment.getSQL().length();
			return fragment;
		}
		else
			throw new NoTransformationPossibleException();
	}
	
	@Override
	protected void buildJoinedTablesMap(IConditionBody[] conditionBodies, String currentCatalog)
	{
		for (IConditionBody conditionBody : conditionBodies)
		{
			ITokenDescriptor operator = conditionBody.getOperator();
			// Bodies without an operator cannot be a join condition and are skipped.
			if(operator == null) {
				continue;

			}
			ISQLFragment[] operands = conditionBody.getExpressions();
			// Only two-operand comparisons and three-operand LIKE conditions are considered, and
			// in both cases only the first two operands are used.
			if (operands.length == 2 
					|| isLikeCondition(operands.length, operator))
			{
				ETDatabaseElement outerTableElement = null;
				ETDatabaseElement leadingTableElement = null;
				
				// check if either expression is outer joined.
				if (isOuterJoined(operands[0]))
				{
					// If both operands carry the operator, the first one is taken as the outer
					// side.
					outerTableElement =	analyzer.getReferencedTable(operands[0], currentCatalog);
					leadingTableElement = analyzer.getReferencedTable(operands[1], currentCatalog);
				}
				else if (isOuterJoined(operands[1]))
				{
					leadingTableElement = analyzer.getReferencedTable(operands[0], currentCatalog);
					outerTableElement = analyzer.getReferencedTable(operands[1], currentCatalog);
				}
				// If either table cannot be resolved, nothing is recorded for this body.
				if (leadingTableElement != null && outerTableElement != null)
				{
					// Each outer table maps to the set of tables it is joined from; for example,
					// A.id = B.id(+) gives B -> {A}, and a later C.k = B.k(+) makes it B -> {A,
					// C}.
					if (joinedTables.containsKey(outerTableElement))
						joinedTables.get(outerTableElement).add(leadingTableElement);
					else
					{
						joinedTables.put(outerTableElement, new HashSet<ETDatabaseElement>());
						joinedTables.get(outerTableElement).add(leadingTableElement);
					}
				}
			}
		}
	}
	
	@Override
	protected void findMissingJoinOperators(IConditionBody[] conditionBodies, String currentCatalog) 
	{
		if (joinedTables.size() > 0)
		{
			for (IConditionBody conditionBody : conditionBodies)
			{
				ITokenDescriptor operator = conditionBody.getOperator();
				if(operator == null) continue;
				ISQLFragment[] operands = conditionBody.getExpressions();
				if (operands.length == 2 
						|| isLikeCondition(operands.length, operator))
				{
					// Conditions that already carry the operator, or that sit next to an OR in
					// their parent condition, are left alone.
					if (isOuterJoined(operands[0])||isOuterJoined(operands[1]))
						continue;
					if (isInORCondition (conditionBody))
						continue;
					ETDatabaseElement leftTableElement =	analyzer.getReferencedTable(operands[0], currentCatalog);
					ETDatabaseElement rightTableElement = analyzer.getReferencedTable(operands[1], currentCatalog);
					
					// Example with joinedTables {B: {A}, E: {A}}: B.x = 5 marks B.x because the
					// other side has no column. B.y = C.y marks C.y and records C -> B as a
					// virtual join. A later E.q = C.q is skipped, because C is already virtually
					// joined to B and not to E.
					if (joinedTables.containsKey(leftTableElement))
					{
						// the right table is already joined to the left outer table,
						// or the left column is compared to a constant: mark the left operand
						if(joinedTables.get(leftTableElement).contains(rightTableElement)
								|| isConstant(operands[1]))
							fragsToModify.add(operands[0]);
						else if (!joinedTables.containsKey(rightTableElement) && 
								(!virtualJoinedTables.containsKey(rightTableElement) 
										|| virtualJoinedTables.get(rightTableElement).equals(leftTableElement)))
						{
							fragsToModify.add(operands[1]);
							// Only the first pairing is kept, so C stays tied to the first outer
							// table it was compared with.
							if (!virtualJoinedTables.containsKey(rightTableElement))
								virtualJoinedTables.put(rightTableElement, leftTableElement);
						}
					}
					else if (joinedTables.containsKey(rightTableElement))
					{
						// the left table is already joined to the right outer table,
						// or the right column is compared to a constant: mark the right operand
						if(joinedTables.get(rightTableElement).contains(leftTableElement)
								|| isConstant(operands[0]))
							fragsToModify.add(operands[1]);
						else if (!joinedTables.containsKey(leftTableElement) 
								&& (!virtualJoinedTables.containsKey(leftTableElement)
										|| virtualJoinedTables.get(leftTableElement).equals(rightTableElement))) 
						{
							// Mirror of the left-side case, with the roles of the operands
							// swapped.
							fragsToModify.add(operands[0]);
							if (!virtualJoinedTables.containsKey(leftTableElement))
								virtualJoinedTables.put(leftTableElement, rightTableElement);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns true when the direct parent is a condition whose operators include an OR, whichever
	 * neighbour that OR joins; a body whose parent is not a condition gives false.
	 */
	private boolean isInORCondition(IConditionBody conditionBody) 
	{
		boolean result = false;

		if (conditionBody.getParent() != null && conditionBody.getParent() instanceof ICondition)
		{

			ICondition condition = (ICondition) conditionBody.getParent();
			ITokenDescriptor[] operators = condition.getOperators();
			if(operators != null) {
				for (ITokenDescriptor token : operators)
				{
					if (token.getTokenType() == EnumSQLTypes.CONDITION_OPERATOR && token.getValue().equalsIgnoreCase("OR"))
					{
						result= true;
						break;

					}
				}
			}

		}

		return result;
	}
	
	/**
	 * An operand counts as constant when it holds no column name; a null operand is not treated as
	 * constant.
	 */
	private boolean isConstant(ISQLFragment operand) {
		boolean result = false;
		if (operand != null)
		{
			ISQLFragment columnFragment = operand.getFragment(EnumFragmentType.COLUMNNAME);
			result = columnFragment == null;
		}
		
		return result;
	}
	
	/**
	 * Three operands are accepted only when the operator text starts with LIKE, in any letter
	 * case.
	 */
	private boolean isLikeCondition (int length, ITokenDescriptor operator)
	{
		if (length == 3 
				&& operator.getValue().toUpperCase().startsWith("LIKE"))
			return true;
		else
			return false;
	}
}
