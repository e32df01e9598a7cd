/*
 * Screens CONVERT calls whose first argument is a numeric data type and whose second argument
 * holds at least one column, reported under the TRUNC_FUNCTION_OPTIMIZATION type.
 * canFunctionBeOptimized decides whether a call qualifies and refills the inherited columnsParam
 * list as it goes. getLeftExpression hands back the second argument as the side to rewrite, and
 * getValueOfNumber supplies the bounds.
 */
package com.lanronia.sqleditor.core.transformations.impl.expressions;

import com.lanronia.sqleditor.core.transformations.EnumTransformationType;
import com.lanronia.sqleditor.core.transformations.ITransformationInfoProvider;
import com.lanronia.sqleditor.core.transformations.NoTransformationPossibleException;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.idera.sql.model.commands.ifaces.dml.IColumnName;
import com.idera.sql.model.ifaces.IDataTypeFragment;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * Data truncation transformation for CONVERT calls that cast a column
 * (the second argument) to a numeric data type.
 */


public class ConvertDataTruncationTransformation extends TruncFunctionTransformation{

	public ConvertDataTruncationTransformation(ITransformationInfoProvider provider, Map<ISQLFragment,SQLStatementAnalyzer> softCache) {
		super(provider, softCache);
	}

	@Override
	public List<String> getFunctionType() {
		List<String> functionTypes = new ArrayList<String>();
		functionTypes.add("CONVERT");
		return functionTypes;
	}
	
	@Override
	protected Integer getValueOfNumber(int number, boolean hasToAdd) {
		// Adds one only when asked, so 5 becomes 6 with hasToAdd and stays 5 without.
		return hasToAdd ? number + 1 : number;
	}
	
	@Override
	public EnumTransformationType getType() {
		return EnumTransformationType.TRUNC_FUNCTION_OPTIMIZATION;
	}
	
	@Override
	protected boolean canFunctionBeOptimized(ISQLFragment func) {
		boolean isOptimizable = false;
		
		ITokenDescriptor tok = getFunctionName(func);
		
		// Rejects the call unless the name token's parent fragment starts where func starts, so
		// func must be the call itself rather than a fragment that merely contains one.
		if ( (tok == null ) || (tok.getParentFragment().getStart() != func.getStart()))
			return isOptimizable;
		
		List<ISQLFragment> funcParams = getFunctionParams(func);
		
		if (funcParams.size() < 2)
			return isOptimizable;

		// Reset on each check so columns from an earlier call never linger in the inherited list;
		// it is filled even when the call is rejected further down.
		columnsParam = new ArrayList<IColumnName>();

		IColumnName col = null;
		for(ISQLFragment frag : funcParams.get(1).getFragments(EnumFragmentType.COLUMNNAME)) {

			col = (IColumnName) frag;
			columnsParam.add(col);
			
		}
		
		if (columnsParam.isEmpty())
			return isOptimizable;
		
		// The target type comes from the first argument, and a call with no DATATYPE fragment
		// there is rejected.
		ISQLFragment dataTypeFrg = funcParams.get(0).getFragment(EnumFragmentType.DATATYPE);
		
		if ( ( dataTypeFrg == null) || (! dataTypeFrg.getType().equals(EnumFragmentType.DATATYPE)) )
			return isOptimizable;
			
		List<ITokenDescriptor> dataTypeName = ((IDataTypeFragment)dataTypeFrg).getDataTypeName();
		
		if (dataTypeName.size() == 1) {
			
			ITokenDescriptor dataType = dataTypeName.get(0);
			
			// Single-word type names are matched case-insensitively against the numeric types, so
			// CONVERT(int, col) qualifies while CONVERT(VARCHAR, col) does not.
			if ((dataType.getValue().equalsIgnoreCase("NUMERIC")) || (dataType.getValue().equalsIgnoreCase("DECIMAL")) ||
					(dataType.getValue().equalsIgnoreCase("INTEGER")) || (dataType.getValue().equalsIgnoreCase("INT")) ||
					(dataType.getValue().equalsIgnoreCase("BIGINT")) || (dataType.getValue().equalsIgnoreCase("TINYINT")) ||
					(dataType.getValue().equalsIgnoreCase("SMALLINT")) || (dataType.getValue().equalsIgnoreCase("DEC")) ||
					(dataType.getValue().equalsIgnoreCase("FLOAT")) || (dataType.getValue().equalsIgnoreCase("REAL")))
				isOptimizable = true;
				
			else
				isOptimizable = false;
		}	
		
		else if ((dataTypeName.size() > 1) && (dataTypeName.get(0).getValue().equalsIgnoreCase("DOUBLE"))&& 
				(dataTypeName.get(1).getValue().equalsIgnoreCase("PRECISION")) || (dataTypeName.get(0).getValue().equalsIgnoreCase("UNSIGNED")) &&
				((dataTypeName.get(1).getValue().equalsIgnoreCase("INT")) || (dataTypeName.get(1).getValue().equalsIgnoreCase("BIGINT")) || 
				(dataTypeName.get(1).getValue().equalsIgnoreCase("SMALLINT")))) {
			
			// Multi-word names qualify as DOUBLE PRECISION, or as UNSIGNED followed by INT, BIGINT
			// or SMALLINT; anything else falls to the rejecting branch.
			isOptimizable= true;
		}
		
		else		
			isOptimizable= false;
				
		
		return isOptimizable;
	}

	@Override
	protected ISQLFragment getLeftExpression(List<ISQLFragment> params) throws NoTransformationPossibleException {
		// CONVERT puts the target type first, so the compared expression is the second argument;
		// with fewer than two arguments there is nothing to rewrite.
		if (params.size() < 2)
			throw new NoTransformationPossibleException();

		return params.get(1);
	}
}
