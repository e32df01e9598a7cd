/*
 * Moves a date column out of a CONVERT-to-character call that is compared with a quoted value.
 * canFunctionBeOptimized screens the call's shape and refills the inherited columnsParam list.
 * isValidFunction checks the compared value and, through the statement analyzer, the column's
 * type. fixProblem then locates the column, analyzes the statement again and builds the
 * replacement through convertFunctionCreateConditionBody. It swaps that replacement in for the
 * original condition body, and isColumnDatatypeSupported is the type filter both checks share.
 */
package com.lanronia.sqleditor.core.transformations.impl.expressions;

import com.lanronia.sqleditor.core.transformations.ITransformationInfoProvider;
import com.lanronia.sqleditor.core.transformations.NoTransformationPossibleException;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.lanronia.talon.core.sqlassist.exceptions.PopulationFailedException;
import com.idera.sql.facilities.editor.FragmentCreator;
import com.idera.sql.facilities.editor.FragmentCreatorFactory;
import com.idera.sql.facilities.editor.FragmentModifier;
import com.idera.sql.facilities.editor.TokenCreator;
import com.idera.sql.model.commands.ifaces.IConditionBody;
import com.idera.sql.model.commands.ifaces.dml.IColumnName;
import com.idera.sql.model.ifaces.IDataTypeFragment;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.parsingframework.ifaces.IParserObject;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;
import com.idera.sql.utils.FragmentUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * Optimizes comparisons of CONVERT(<character type>, <date column> [, style]) with a string value.
 * The condition is rewritten so that the date column is compared directly with
 * CONVERT(<column type>, <value> [, style]), which keeps the column free of function calls.
 * Only DATE, DATETIME, SMALLDATETIME and DATETIME2 columns are supported.
 */

public class ConvertFunctionTransformation extends ToCharFunctionTransformation{

	public ConvertFunctionTransformation(ITransformationInfoProvider provider, Map<ISQLFragment,SQLStatementAnalyzer> softCache) {
		super(provider, softCache);
	}
	
	@Override
	public boolean isValidFunction(ISQLFragment function, ISQLFragment expression, SQLStatementAnalyzer analyzer, String currentCatalog) {
		// Counts column names at any depth inside the call; exactly one is required.
		ISQLFragment[] columns = function.getFragments(EnumFragmentType.COLUMNNAME);
		
		if (columns.length != 1)
			return false;
		
		// The compared value must reduce to one parser object: either a token, or a fragment
		// parsed as a column name whose first non-whitespace token is used in its place.
		List<IParserObject> objs = getSingleTokenFromExpression(expression);
		if (objs.size() != 1)
			return false;

		ITokenDescriptor valueString = null;
		
		if (objs.get(0).getObjectType() == IParserObject.EnumParserObject.TOKEN)
			valueString = (ITokenDescriptor) objs.get(0);
		else if (((ISQLFragment)objs.get(0)).getType().equals(EnumFragmentType.COLUMNNAME)){
			
			valueString = FragmentUtils.getFirstNonWSToken((ISQLFragment)objs.get(0));
		}

		// A value token that does not start with a single quote is not a string literal, so the
		// call is refused; when no token was found, the quote check does not apply.
		if (  ((valueString != null) && (!valueString.getValue().startsWith("'"))) )
			return false;	
		
		String columnType = getColumnType((IColumnName)columns[0], analyzer ,currentCatalog);
		
		// A column whose type the analyzer cannot give (null) passes here, but fixProblem refuses
		// it later because isColumnDatatypeSupported returns false for null.
		if ( (columnType != null) && (!isColumnDatatypeSupported(columnType)) )
			return false;
				
		return true;
	}

	@Override
	protected boolean canFunctionBeOptimized(ISQLFragment func) {
		boolean isOptimizable = false;
		ITokenDescriptor tok = getFunctionName(func);

		
		// The same guard as the numeric variant: func must start at its own name token.
		if ( (tok == null ) || (tok.getParentFragment().getStart() != func.getStart()))
			return isOptimizable;
		
		List<ISQLFragment> funcParams = getFunctionParams(func);
		
		if (funcParams.size() < 2)
			return isOptimizable;
			
		// Refilled on each check with the columns found in the second argument, and at least one
		// is needed.
		columnsParam = new ArrayList<IColumnName>();

		IColumnName col = null;
		for(ISQLFragment frag : funcParams.get(1).getFragments(EnumFragmentType.COLUMNNAME)) {

			col = (IColumnName) frag;
			columnsParam.add(col);
			
		}
		
		if (columnsParam.isEmpty())
			return isOptimizable;
		
		ISQLFragment dataTypeFrg = funcParams.get(0).getFragment(EnumFragmentType.DATATYPE);
		
		if ( ( dataTypeFrg == null) || (! dataTypeFrg.getType().equals(EnumFragmentType.DATATYPE)) )
			return isOptimizable;
			
		List<ITokenDescriptor> dataTypeName = ((IDataTypeFragment)dataTypeFrg).getDataTypeName();
		
		if (dataTypeName.size() == 1) {
			
			ITokenDescriptor dataType = dataTypeName.get(0);
			
			// Only single-word character types qualify; a multi-word type name leaves
			// isOptimizable false.
			if ((dataType.getValue().equalsIgnoreCase("CHAR")) || (dataType.getValue().equalsIgnoreCase("VARCHAR")) ||
					(dataType.getValue().equalsIgnoreCase("UNICHAR")) || (dataType.getValue().equalsIgnoreCase("UNIVARCHAR")) ||
					(dataType.getValue().equalsIgnoreCase("NCHAR")) || (dataType.getValue().equalsIgnoreCase("NVARCHAR")))	
				isOptimizable = true;
		}
		
		return isOptimizable;
		
	}

	@Override
	protected ISQLFragment fixProblem(IConditionBody conditionBody, String currentCatalog) throws NoTransformationPossibleException {
		// Maps each matched call to the value it is compared with, and only the first entry the
		// iterator yields is rewritten.
		Map<ISQLFragment,ISQLFragment> expression = populateFunctionsMap(conditionBody);
		if (expression.isEmpty())
			throw new NoTransformationPossibleException();
		

		
		ISQLFragment func = expression.keySet().iterator().next();
		List<ISQLFragment> params = getFunctionParams(func);

		if ( (params.isEmpty()) || (params.size() < 2) )
			throw new NoTransformationPossibleException();
		
		ISQLFragment columnFragment= params.get(1);
		
		// Descends through fragments that own exactly one child until a column name is reached;
		// stopping on anything else, such as a fragment with several children, refuses the
		// rewrite.
		while (columnFragment != null && (columnFragment.getType() != EnumFragmentType.COLUMNNAME && columnFragment.getOwnedFragments() != null && columnFragment.getOwnedFragments().length == 1)) {
			columnFragment = columnFragment.getOwnedFragments()[0];
		}
		
		if (columnFragment == null || columnFragment.getType() != EnumFragmentType.COLUMNNAME)
			throw new NoTransformationPossibleException();
		
		SQLStatementAnalyzer analyzer = null;
		try {
			// The statement is analyzed again because the column's type is needed, and a
			// population failure is wrapped so callers only see NoTransformationPossibleException.
			analyzer = analyze(getParentStatement(conditionBody), conditionBody);
		} catch (PopulationFailedException e) {
			throw new NoTransformationPossibleException(e);
		}

		if (analyzer == null)
			throw new NoTransformationPossibleException();	
		
		String columnType = getColumnType((IColumnName)columnFragment, analyzer, currentCatalog);
		
		if (!isColumnDatatypeSupported(columnType))
			throw new NoTransformationPossibleException();
		
		ITokenDescriptor maskString = null;
		// A style argument is carried into the new CONVERT only when there are exactly three
		// arguments and the third is a single token.
		if (params.size() == 3) {
			
			List<IParserObject> objs = getSingleTokenFromExpression(params.get(2));
			if ( (objs.size() == 1) &&  (objs.get(0).getObjectType() == IParserObject.EnumParserObject.TOKEN))
				maskString = (ITokenDescriptor) objs.get(0);
		}
		
		String languageString = null;
		if (params.size() > 2)
			languageString = params.get(2).getSQL();
		
		ISQLFragment value = expression.get(func);
		List<IParserObject> objs = getSingleTokenFromExpression(value);
		
		
		// Repeats the value extraction done in isValidFunction; a value that is neither a token
		// nor a column-name fragment ends in the exception below.
		if ( (objs.size() == 1) && ( (objs.get(0).getObjectType() == IParserObject.EnumParserObject.TOKEN) || ((ISQLFragment)objs.get(0)).getType().equals(EnumFragmentType.COLUMNNAME)) ) { // if statement should already have been checked in isValidFunction

			ITokenDescriptor valueString = null;
			if (objs.size() == 1 && objs.get(0).getObjectType() == IParserObject.EnumParserObject.TOKEN)
				valueString = (ITokenDescriptor) objs.get(0);
			else if (((ISQLFragment)objs.get(0)).getType().equals(EnumFragmentType.COLUMNNAME)){
				
				valueString = FragmentUtils.getFirstNonWSToken((ISQLFragment)objs.get(0));
			}

			IConditionBody newCondBdy = convertFunctionCreateConditionBody(columnFragment, columnType, maskString, languageString, valueString);
			// The new body takes the old one's place under the same parent and is returned as the
			// result.
			FragmentModifier.replaceFirst(conditionBody.getParent(), conditionBody, newCondBdy);

			return newCondBdy;
		}
		
		throw new NoTransformationPossibleException();
	}
	
	
	
	private IConditionBody convertFunctionCreateConditionBody(ISQLFragment columnFragment, String columnType, ITokenDescriptor maskString, String languageString, ITokenDescriptor valueString) {
		// For a column of type datetime compared with a quoted value v and style s, this builds
		// column compared with CONVERT(DATETIME, v, s); the type is upper-cased and added as a
		// keyword, not as a data type fragment.
		FragmentCreator creator = FragmentCreatorFactory.getFragmentCreator(provider.getParserVersion());
		List<ISQLFragment> paramsList = new ArrayList<ISQLFragment>();
		ISQLFragment valueFragment = creator.createExpression(valueString);
		ISQLFragment dateFragment = creator.createExpression();
		TokenCreator.createKeywordandAddToParent(dateFragment, columnType.toUpperCase(), null);
		paramsList.add(dateFragment);
		paramsList.add(valueFragment);
		if (maskString != null) {
			paramsList.add(creator.createExpression(maskString));
		}
		ISQLFragment toDateFragment = creator.createBuilInFunctionFragment("CONVERT", paramsList);		
		// 51 is the operator token type of the new comparison
		return creator.createConditionBodyBasedOnExpressions(columnFragment, toDateFragment, 51);
		
	}
	

	
	
	@Override
	public List<String> getFunctionType() {
		List<String> functionTypes = new ArrayList<String>();
		
		functionTypes.add("CONVERT");
		
		return functionTypes;
	}
	
	private boolean isColumnDatatypeSupported (String columnType) {
		boolean isSupported = false;
		
		// Case-insensitive match; null and every other type give false.
		if ( ( columnType!= null ) && (columnType.equalsIgnoreCase("DATE") || columnType.equalsIgnoreCase("DATETIME")
				|| columnType.equalsIgnoreCase("SMALLDATETIME") || columnType.equalsIgnoreCase("DATETIME2")) )
			isSupported = true;
	
		return isSupported;
	}
}
