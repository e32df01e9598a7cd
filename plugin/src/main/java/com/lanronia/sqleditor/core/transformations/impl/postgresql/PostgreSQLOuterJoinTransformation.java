/*
 * Rewrites PostgreSQL outer join conditions by adding the outer join operator to column
 * references. performTransformation marks the single column of an expression fragment.
 * buildJoinedTablesMap fills the inherited joinedTables map, which goes from each outer-joined
 * table to the set of tables it joins to. findMissingJoinOperators reads that map and returns at
 * once when it is empty. It collects, into fragsToModify, any operand of a plain join condition
 * that should also carry the operator, and it records each pairing it infers in
 * virtualJoinedTables.
 */
package com.lanronia.sqleditor.core.transformations.impl.postgresql;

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

public class PostgreSQLOuterJoinTransformation extends OuterJoinTransformation {

	public PostgreSQLOuterJoinTransformation(ITransformationInfoProvider info,
			Map<ISQLFragment, SQLStatementAnalyzer> analyzersCache) {
		super(info, analyzersCache);
	}

	@Override
	public ISQLFragment performTransformation(ISQLFragment tf, String currentCatalog)
			throws NoTransformationPossibleException {

		// Only expression fragments are handled; a null fragment or any other fragment type
		// throws.
		if (tf != null && tf.getType() == EnumFragmentType.EXPRESSION) {

			IColumnName cn = (IColumnName) tf.getFragment(EnumFragmentType.COLUMNNAME);
			FragmentModifier.addOuterJoinOperatorToColumn(cn);
			// The recorded length is that of the SQL text after the operator has been added.
			this.length = tf.getSQL().length();

			return tf;

		} else {
			throw new NoTransformationPossibleException();
		}
	}

	@Override
	protected void buildJoinedTablesMap(IConditionBody[] conditions, String currentCatalog) {
		for (IConditionBody condition : conditions) {

			ITokenDescriptor operator = condition.getOperator();
			if (operator == null) {
				continue;
			}

			ISQLFragment[] operands = condition.getExpressions();

			// A condition passes only if it has exactly two operands, or if it is a LIKE form with
			// three; in the LIKE case only the first two operands are read.
			if (operands.length != 2 && !isLikeCondition(operands.length, operator)) {
				continue;
			}

			ETDatabaseElement outerDBElement = null;
			ETDatabaseElement leadingDBElement = null;
			// The operand that carries the outer join supplies the map key, and the other
			// operand's table is added to that key's set. When neither side is marked, both tables
			// stay null and the condition adds nothing.
			if (isOuterJoined(operands[0])) {
				outerDBElement = analyzer.getReferencedTable(operands[0], currentCatalog);
				leadingDBElement = analyzer.getReferencedTable(operands[1], currentCatalog);
			}
			else if (isOuterJoined(operands[1])) {
				leadingDBElement = analyzer.getReferencedTable(operands[0], currentCatalog);
				outerDBElement = analyzer.getReferencedTable(operands[1], currentCatalog);
			}
			
			if(leadingDBElement != null && outerDBElement != null){
				// Because each value is a set, the same table pair found in several conditions is
				// stored once.
				if (joinedTables.containsKey(outerDBElement)) {
					joinedTables.get(outerDBElement).add(leadingDBElement);
				} else {
					joinedTables.put(outerDBElement, new HashSet<ETDatabaseElement>());
					joinedTables.get(outerDBElement).add(leadingDBElement);
				}
			}
	}
	}

	@Override
	protected void findMissingJoinOperators(IConditionBody[] conditions, String currentCatalog) {

		if(!(joinedTables.size() > 0))
			return;
		
		ETDatabaseElement rightTable; 
		ETDatabaseElement leftTable; 
		
		for (IConditionBody joinCondition : conditions) {
			
			ITokenDescriptor operator = joinCondition.getOperator();
			if (operator == null) {
				continue;
			}
			
			ISQLFragment[] operands = joinCondition.getExpressions();
			
			if (operands.length != 2 && !isLikeCondition(operands.length, operator)) {
				continue;
			}
			
			// Conditions that already carry the operator, or whose parent condition uses OR, are
			// not candidates.
			if (isOuterJoined(operands[0]) || isOuterJoined(operands[1])) {
				continue;
			}
			
			if(isInORCondition(joinCondition)){
				continue;
			}
			
			leftTable = analyzer.getReferencedTable(operands[0], currentCatalog);
			rightTable = analyzer.getReferencedTable(operands[1], currentCatalog);
			
			// When the left table is outer-joined, its own operand is marked if the right table is
			// already a join partner or the right side has no column. Otherwise, the right operand
			// is marked only if its table is not itself outer-joined. Example: with joinedTables
			// {B -> {A}}, the condition B.id = C.id marks C.id and records C -> B. A later B.x =
			// C.x passes the check below because C already maps to B.
			if(joinedTables.containsKey(leftTable)){
				if(joinedTables.get(leftTable).contains(rightTable) || isConstant(operands[1])){	
					fragsToModify.add(operands[0]);
				} 
				else{
					if (!joinedTables.containsKey(rightTable)) {
						// Problem Fix: The right hand side is not outer joined but it should.
						if (virtualJoinedTables.containsKey(rightTable) && !virtualJoinedTables.get(rightTable).equals(leftTable)) {
							continue;
						}
						fragsToModify.add(operands[1]);
						
						if (!virtualJoinedTables.containsKey(rightTable)) {
							virtualJoinedTables.put(rightTable, leftTable);
						}
					}
				}
			} else if(joinedTables.containsKey(rightTable)){
				if(joinedTables.get(rightTable).contains(leftTable) || isConstant(operands[0])){
					fragsToModify.add(operands[1]);
				} 
				else{
					if (!joinedTables.containsKey(leftTable)){
						// Problem Fix: The left hand side is not outer joined but it should.
						if (virtualJoinedTables.containsKey(leftTable) && !virtualJoinedTables.get(leftTable).equals(rightTable)) {
							continue;
						}
						fragsToModify.add(operands[0]);
						
						if (!virtualJoinedTables.containsKey(leftTable)) {
							virtualJoinedTables.put(leftTable, rightTable);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns true when the condition's direct parent is an ICondition and any of that parent's
	 * condition operators is OR, ignoring case. It is not limited to the operators next to this
	 * condition. A missing parent, a parent of another type, or a null operator array gives false.
	 */
	private boolean isInORCondition(IConditionBody condition){
		
		boolean retVal = false;
		
		if(condition.getParent() == null || !(condition.getParent() instanceof ICondition)){
			return retVal;
		}
		
		ICondition parentCondition = (ICondition)condition.getParent();
		
		ITokenDescriptor[] operators = parentCondition.getOperators();
		if(operators == null){
			return retVal;
		}
		
		for(ITokenDescriptor operator : operators){
			if(operator.getTokenType() == EnumSQLTypes.CONDITION_OPERATOR){
				if(operator.getValue().equalsIgnoreCase("OR")){
					retVal = true;
					break;
				}
			}
		}
		
		return retVal;
		
	}
	
	/**
	 * A fragment with no column name inside it counts as a constant. A null fragment does not.
	 */
	private boolean isConstant(ISQLFragment frag) {
		boolean result = false;

		if (frag != null) {
			ISQLFragment column = frag.getFragment(EnumFragmentType.COLUMNNAME);
			result = (column == null) ? true : false;
		}

		return result;
	}

	/**
	 * Requires exactly three operands and an operator whose value starts with LIKE, ignoring case.
	 */
	private boolean isLikeCondition(int length, ITokenDescriptor operator){
		
		if(length == 3 && operator.getValue().toUpperCase().startsWith("LIKE")){
			return true;
		}
		
		return false;
	}
}
