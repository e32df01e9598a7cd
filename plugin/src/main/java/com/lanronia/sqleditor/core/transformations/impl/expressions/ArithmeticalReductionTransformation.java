package com.lanronia.sqleditor.core.transformations.impl.expressions;

import com.lanronia.sqleditor.core.transformations.EnumTransformationType;
import com.lanronia.sqleditor.core.transformations.ITransformationInfoProvider;
import com.lanronia.sqleditor.core.transformations.NoTransformationPossibleException;
import com.lanronia.sqleditor.core.transformations.impl.TransformationsUtils;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.lanronia.talon.core.sqlassist.exceptions.PopulationFailedException;
import com.idera.sql.facilities.editor.FragmentCreator;
import com.idera.sql.facilities.editor.FragmentCreatorFactory;
import com.idera.sql.facilities.editor.FragmentModifier;
import com.idera.sql.facilities.editor.TokenCreator;
import com.idera.sql.model.commands.ifaces.IConditionBody;
import com.idera.sql.model.commands.ifaces.dml.IColumnName;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.model.infrastructure.EnumSQLTypes;
import com.idera.sql.model.infrastructure.EnumTokenClass;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;
import com.idera.sql.utils.TokenUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Rewrites a comparison so that one indexed column can stand alone on one side. It folds constant
 * arithmetic, drops redundant signs and parentheses, and moves constants and non-index columns
 * across the operator, adjusting the comparison when a negative factor is moved. It also removes
 * an empty string joined to a column. fixProblem keeps its working state in fields, so calls on
 * one instance must not overlap.
 */
public class ArithmeticalReductionTransformation extends BaseExpressionsTransformation
{

	private static final String IDENTITYELEMENTMULTIPLICATION = "1";
	private static final String IDENTITYELEMENTADDITION = "0";
	/**
	 * Token text of an empty SQL string literal, including its quotes. It is compared with the
	 * value of literal tokens when empty strings next to a column are removed.
	 */
	private static final String SQLEMPTYSTRING = "''"; 
	/**
	 * Each rewrite helper sets this to true only when it changed tokens. Callers reset it right
	 * before a helper and read it right after. Helpers call each other (the move loops call
	 * trySimplifyCondition, which resets it), so it must be read before the next helper runs.
	 */
	private boolean methodModifiedTokens; 
	/**
	 * Stays null until fixProblem runs, and replaceFirst needs it. No rewrite helper can be used
	 * on its own before a fixProblem call.
	 */
	private FragmentCreator myFragCreator = null; 
	
	public ArithmeticalReductionTransformation(ITransformationInfoProvider provider, Map<ISQLFragment, SQLStatementAnalyzer> softCache)
	{
		super(provider, softCache);
	}

	/**
	 * Returns the type of the transformation
	 */
	@Override
	public EnumTransformationType getType()
	{
		return EnumTransformationType.ARITHMETICAL_OPTIMIZATION;
	}

	//
	// if Expression is given, make we correct Expression
	// 1) simplify Expression 
	// 2) transform to fulfill requirement: column on left
	//
	/**
	 * Fixes the problem from the given condition body. Method is responsible for
	 * preparing ONLY the condition body to be transformed (any changes to rest of statement
	 * are not saved!!). Upon finding a transformation, it exits, allowing the
	 * calling method to take care of optimization and other transformations.
	 * 
	 * @param condBody
	 *            condition body to be fixed
	 * @param currentCatalog
	 *            represents current catalog
	 * 
	 * @return fixed condition body
	 */
	@Override
	protected ISQLFragment fixProblem(IConditionBody condBody, String currentCatalog) throws NoTransformationPossibleException
	{
		// Fetched on every call so that the rebuilt expressions follow the parser version of the
		// current provider.
		myFragCreator = FragmentCreatorFactory.getFragmentCreator(provider.getParserVersion());
		
		ISQLFragment leftExpression = condBody.getLeftExpression();
		ISQLFragment rightExpression = condBody.getRightExpression();
		
		//both sides are needed and the operator has to be a comparison
		if (leftExpression == null || rightExpression == null || TransformationsUtils.isComparisonOperator(condBody.getOperator()) == false)
			throw new NoTransformationPossibleException();
		
		IConditionBody returnCondBody = condBody;//return expression is the initial expression
		ISQLFragment parentSQLStm = getParentStatement(condBody);

		if (parentSQLStm == null)
			throw new NoTransformationPossibleException();
		
		//analyze the statement; populate it if needed
		SQLStatementAnalyzer analyzer = null;
		
		try
		{
			// A statement that cannot be populated counts as not transformable rather than as an
			// error.
			analyzer = analyze(parentSQLStm, condBody);
		}
		catch (PopulationFailedException e)
		{
			throw new NoTransformationPossibleException();
		}
		
		if (analyzer == null)
		{
			throw new NoTransformationPossibleException();
		}
		
		//a side can be optimized only if it has exactly one index column
		boolean couldOptimizeLeft = true;
		// getIndexColumns stops after finding two index columns. The size check therefore rejects
		// a side with no index column and a side with several.
		List<IColumnName> leftIndexColumns = getIndexColumns(leftExpression, analyzer, 1, currentCatalog);
		if(leftIndexColumns == null || leftIndexColumns.size() != 1)
			couldOptimizeLeft = false;
		
		boolean couldOptimizeRight = true;
		List<IColumnName> rightIndexColumns = getIndexColumns(rightExpression, analyzer, 1, currentCatalog);
		if(rightIndexColumns == null || rightIndexColumns.size() != 1)
			couldOptimizeRight = false;		
		
		if(!couldOptimizeLeft && !couldOptimizeRight)
			throw new NoTransformationPossibleException();
		
		//reduce string concatenation
		if(canTransformString(returnCondBody, leftIndexColumns, rightIndexColumns))
		{
			//now make the transformation, return it
			returnCondBody = transformString(returnCondBody, leftIndexColumns, rightIndexColumns);
			
			// The string reduction returns on its own. Arithmetic steps are not tried in the same
			// call.
			if(!TokenUtils.isWS(returnCondBody.getTokenAtIndex(0)))
			{
				FragmentModifier.assurePreviousTokenIsDelimiter(returnCondBody);
			}
			
			return returnCondBody;
		}
		
		//get all tokens from left expression and from right expression
		List<ITokenDescriptor> leftTokens = getTokensForMath(leftExpression);
		List<ITokenDescriptor> rightTokens = getTokensForMath(rightExpression);
		
		//if one expression doesn't have tokens or contain join condition return
		if (leftTokens == null || rightTokens == null || hasJoinCondition(leftTokens) || hasJoinCondition(rightTokens))
			throw new NoTransformationPossibleException();
		
		// A side that already holds only its index column is in the target shape, so there is
		// nothing to do.
		if ((couldOptimizeLeft && isOnlyColumnInExpression(leftExpression, leftTokens)) || (couldOptimizeRight && isOnlyColumnInExpression(rightExpression, rightTokens)))
			throw new NoTransformationPossibleException();
		
		// Division by a column, or a column times a column, cannot be moved across without
		// changing the meaning.
		if ((couldOptimizeLeft && noTransfPosibleForExpression(leftExpression, leftTokens, leftIndexColumns)) || (couldOptimizeRight && noTransfPosibleForExpression(rightExpression, rightTokens, rightIndexColumns)))
			throw new NoTransformationPossibleException();
		
		//simplify the expression first
		returnCondBody = trySimplifyCondition(condBody, couldOptimizeRight);
		
		// Simplification replaced the side fragments, so the expressions and tokens read before it
		// no longer belong to the tree.
		leftExpression = returnCondBody.getLeftExpression();
		leftTokens = getTokensForMath(leftExpression);
		
		rightExpression = returnCondBody.getRightExpression();
		rightTokens = getTokensForMath(rightExpression);
		
		IConditionBody tmpCondBody = null;
		
		// Both flags start true. If the left side is not attempted, the right-to-left attempt
		// below still runs.
		boolean errorTransformingToRight = true;
		boolean errorTransformingToLeft = true;
		
		if(couldOptimizeLeft && !isOnlyColumnInExpression(leftExpression, leftTokens))
		{
			//put all expressions to the right
			try
			{
				tmpCondBody = transformToRight(returnCondBody, leftIndexColumns, couldOptimizeRight);
				errorTransformingToRight = false;
			}
			catch (Exception e)
			{
				errorTransformingToRight = true;
			}
		}
		
		if(!errorTransformingToRight){
			returnCondBody = tmpCondBody;
		}		
		//if it fails try with the other side
		else if(couldOptimizeRight && !isOnlyColumnInExpression(rightExpression, rightTokens))
		{
			// transformToRight edits condBody in place, so the sides are read again even after it
			// threw.
			leftExpression = returnCondBody.getLeftExpression();
			leftTokens = getTokensForMath(leftExpression);
			
			rightExpression = returnCondBody.getRightExpression();
			rightTokens = getTokensForMath(rightExpression);
			
			try
			{
				tmpCondBody = transformToLeft(returnCondBody, rightIndexColumns, couldOptimizeLeft);
				errorTransformingToLeft = false;
			}
			catch (Exception e)
			{
				errorTransformingToLeft = true;	
			}
			
			//if we could do it, and didn't have exception
			if(!errorTransformingToLeft)
			{
				returnCondBody = tmpCondBody;
			}
		}
		
		if(!TokenUtils.isWS(returnCondBody.getTokenAtIndex(0)))
		{
			FragmentModifier.assurePreviousTokenIsDelimiter(returnCondBody);
		}
		
		return returnCondBody;
	}
	
	/**
	 * Transform column strings from right of condition. Transformations are made for token types 54, 104 and 52;
	 * an empty string ( '' ) next to a column is eliminated together with the operator
	 * @param condBody
	 *            condition body to be transformed
	 */
	private void transformStringFromRight(IConditionBody condBody)
	{
		// Scans the right side for "column op ''" or "'' op column" and drops the empty string
		// with its operator. For example, the tokens col op '' become col. After each removal the
		// side is rebuilt and the scan starts again from index 0.
		int idx = -1;

		ISQLFragment rightExpression = condBody.getRightExpression();
		List<ITokenDescriptor> rightTokens = getTokensForStringTransformation(rightExpression);
		
		for(idx = 0; idx < rightTokens.size(); idx++)
		{
			// replaceFirst replaced the fragment, so the token list is re-read on every pass
			// instead of reusing the edited one.
			rightExpression = condBody.getRightExpression();
			rightTokens = getTokensForStringTransformation(rightExpression);
			
			ITokenDescriptor tok = rightTokens.get(idx);
			
			// The token needs a neighbour on both sides; the first and last tokens can never be
			// the operator of such a pair.
			if ((idx > 0) && (idx + 1 < rightTokens.size()))
			{
				if (tok.getType() == 54 || tok.getType() == 104 || tok.getType() == 52)
				{
					//column op ''
					if ((rightTokens.get(idx - 1).getTokenType() == EnumSQLTypes.COLUMN) && (rightTokens.get(idx + 1).getType() == 21) 
							&& (rightTokens.get(idx + 1).getValue().equals(SQLEMPTYSTRING)))
					{
						rightTokens.remove(idx + 1);
						rightTokens.remove(idx);
						// Restarts the scan because the removal shifted every later index by two.
						idx = -1;
						
						replaceFirst(condBody, rightExpression, rightTokens, false);
					}
					//'' op column
					else if (isColumnStaring(idx + 1, rightTokens) && (rightTokens.get(idx - 1).getType() == 21)
							&& (rightTokens.get(idx - 1).getValue().equals(SQLEMPTYSTRING)))
					{
						rightTokens.remove(idx);
						rightTokens.remove(idx -1);
						idx = -1;
						
						replaceFirst(condBody, rightExpression, rightTokens, false);
					}
				}
			}
		}
	}	
		
	/**
	 * Transform column strings from left of condition. Transformations are made for token types 54, 104 and 52;
	 * an empty string ( '' ) next to a column is eliminated together with the operator
	 * @param condBody
	 *            condition body to be transformed
	 */
	private void transformStringFromLeft(IConditionBody condBody)
	{
		// Same scan as transformStringFromRight, applied to the left side.
		int idx = -1;

		ISQLFragment leftExpression = condBody.getLeftExpression();
		List<ITokenDescriptor> leftTokens = getTokensForStringTransformation(leftExpression);
		
		for(idx = 0; idx < leftTokens.size(); idx++)
		{
			leftExpression = condBody.getLeftExpression();
			leftTokens = getTokensForStringTransformation(leftExpression);
			
			ITokenDescriptor tok = leftTokens.get(idx);
			
			if ((idx > 0) && (idx + 1 < leftTokens.size()))
			{
				if (tok.getType() == 54 || tok.getType() == 104 || tok.getType() == 52)
				{
					//column op ''
					if ((leftTokens.get(idx - 1).getTokenType() == EnumSQLTypes.COLUMN) && (leftTokens.get(idx + 1).getType() == 21) 
							&& (leftTokens.get(idx + 1).getValue().equals(SQLEMPTYSTRING)))
					{
						leftTokens.remove(idx + 1);
						leftTokens.remove(idx);
						idx = -1;
						
						replaceFirst(condBody, leftExpression, leftTokens, true);
					}
					//'' op column
					else if (isColumnStaring(idx + 1, leftTokens) && (leftTokens.get(idx - 1).getType() == 21)
							&& (leftTokens.get(idx - 1).getValue().equals(SQLEMPTYSTRING)))
					{
						leftTokens.remove(idx);
						leftTokens.remove(idx -1);
						idx = -1;
						
						replaceFirst(condBody, leftExpression, leftTokens, true);
					}
				}
			}
		}
	}	

	private IConditionBody transformString(IConditionBody condBody, List<IColumnName> leftIndexColumns, List<IColumnName> rightIndexColumns)
	{
		// Changes condBody in place and returns the same object. Each side is reduced only when it
		// has exactly one index column and contains a matching pair.
		ISQLFragment leftExp = condBody.getLeftExpression();
		ISQLFragment rightExp = condBody.getRightExpression();
				
		List<ITokenDescriptor> leftTokens = getTokensForStringTransformation(leftExp);
		
		if(leftTokens != null && leftTokens.size() > 0 && leftIndexColumns.size() == 1 && isTransformStringExpression(leftTokens))
		{			
			transformStringFromLeft(condBody);
		}

		List<ITokenDescriptor> rightTokens = getTokensForStringTransformation(rightExp);
		
		if(rightTokens != null && rightTokens.size() > 0 && rightIndexColumns.size() == 1 && isTransformStringExpression(rightTokens))
		{
			transformStringFromRight(condBody);
		}
		
		return condBody;
	}		
	
	/**
	 * Method which simplifies the expressions on both sides of the condition body
	 * 
	 * @param condBody
	 *            condition body to be transformed
	 * @param couldOptimizeRight
	 *            if false, a failure on the left side stops the simplification
	 * @return simplified expression in the condition body
	 * @throws NoTransformationPossibleException 
	 */
	private IConditionBody trySimplifyCondition(IConditionBody condBody, boolean couldOptimizeRight) throws NoTransformationPossibleException
	{
		// Simplifies the left side first, then the right. condBody is edited in place, so any
		// change made before a failure stays.
		boolean gotExceptionLeft = false;
		try
		{
			condBody = simplifyExpression(condBody, true);
		}
		catch (Exception e)
		{
			gotExceptionLeft = true;
		}

		// A left failure ends things at once when the right side has no index column. Otherwise
		// the right side is still tried, but any failure on either side still throws at the end.
		if (gotExceptionLeft && !couldOptimizeRight)
		{
			throw new NoTransformationPossibleException();
		}
				
		boolean gotExceptionRight = false;
		try
		{
			condBody = simplifyExpression(condBody, false);
		}
		catch (Exception e)
		{
			gotExceptionRight = true;
		}

		//both sides have to be simplified without exception
		if (!gotExceptionLeft && !gotExceptionRight)
			return condBody;
		
		throw new NoTransformationPossibleException();
	}
	
	//const< expression(const) + expression(column) >> const > expression(const) + expression(column)
	private IConditionBody transformToLeft(IConditionBody condBody, List<IColumnName> rightIndexColumns, boolean couldOptimizeLeft) throws NoTransformationPossibleException
	{
		// Moves terms from the right side, where the index column is, to the left side. The loop
		// runs the addition, multiplication and division moves in that order. It returns as soon
		// as the right side is only the index column, and repeats while any move changed tokens.
		// Any exception, including runtime ones, becomes NoTransformationPossibleException.
		ISQLFragment rightExpression = null;
		List<ITokenDescriptor> rightTokens = null;
		
		boolean changesHaveBeenMade = false;
		
		//loop thru the private methods until no more changes can be made to the condition body
		do{
			changesHaveBeenMade = false;
			
			try
			{
				resetMethodModifiedTokens();				
				transformToLeftAddition(condBody, rightIndexColumns);				
				if(methodModifiedTokens == true)
					changesHaveBeenMade = true;
				
				rightExpression = condBody.getRightExpression();
				rightTokens = getTokensForMath(rightExpression);
				
				// now check that the other side is only column
				if(isOnlyColumnInExpression(rightExpression, rightTokens))
				{
					return condBody;
				}
				else if(changesHaveBeenMade == true)
				{
					// The return value is not needed because simplification edits condBody in
					// place. A simplification failure throws and is converted below.
					trySimplifyCondition(condBody, couldOptimizeLeft);
				}
				
				resetMethodModifiedTokens();
				transformToLefttMultiplication(condBody, rightIndexColumns);
				if(methodModifiedTokens == true)
					changesHaveBeenMade = true;
				
				rightExpression = condBody.getRightExpression();
				rightTokens = getTokensForMath(rightExpression);
				
				if(isOnlyColumnInExpression(rightExpression, rightTokens))
				{
					return condBody;
				}
				else if(changesHaveBeenMade == true)
				{
					trySimplifyCondition(condBody, couldOptimizeLeft);
				}
				
				resetMethodModifiedTokens();
				transformToLeftDivision(condBody);
				if(methodModifiedTokens == true)
					changesHaveBeenMade = true;
				
				rightExpression = condBody.getRightExpression();
				rightTokens = getTokensForMath(rightExpression);
				
				if(isOnlyColumnInExpression(rightExpression, rightTokens))
				{
					return condBody;
				}
				else if(changesHaveBeenMade == true)
				{
					trySimplifyCondition(condBody, couldOptimizeLeft);
				}
			}
			catch (Exception e)
			{
				throw new NoTransformationPossibleException();
			}
			
		}while(changesHaveBeenMade);
		
		return condBody;
	}
	
	//moves added or subtracted constants and non index columns from the right side to the left side
	private void transformToLeftAddition(IConditionBody condBody, List<IColumnName> rightIndexColumns)
	{
		// Moves a number or non-index column that is added or subtracted at the top level of the
		// right side to the end of the left side. A new sign token goes in front of it. After
		// every move, both sides are rebuilt and the scan restarts at index 0.
		boolean isDirty = false;
		
		ISQLFragment rightExpression = condBody.getRightExpression();
		List<ITokenDescriptor> rightTokens = getTokensForMath(rightExpression);
		
		if(rightTokens == null)
			return;
		
		int block = 0;
		for (int i = 0; i < rightTokens.size(); i++)
		{
			//tokens are updated each run, so they have to be read again
			rightExpression = condBody.getRightExpression();
			rightTokens = getTokensForMath(rightExpression);
			
			ISQLFragment leftExpression = condBody.getLeftExpression();
			List<ITokenDescriptor> leftTokens = getTokensForMath(leftExpression);
			
			if(rightTokens == null || leftTokens == null)
				return;
			
			// Parentheses are only counted. Signs inside a group are never moved, because block
			// must be 0.
			ITokenDescriptor tok = rightTokens.get(i);
			if (tok.getValue().equals("("))
				block++;
			else if (tok.getValue().equals(")"))
				block--;
			else if (block == 0 && ((tok.getValue().equals("+") || tok.getValue().equals("-"))))
			{
				//there is something after it
				if (i + 1 < rightTokens.size()
						&& (rightTokens.get(i + 1).getTokenClass() == EnumTokenClass.NUMBER
							|| isTokenColumnNotIndex(rightIndexColumns, rightTokens, i + 1))
						// a number after that is a factor leaves a term before the sign to the branch below
						&& !(rightTokens.get(i + 1).getTokenClass() == EnumTokenClass.NUMBER && i + 2 < rightTokens.size()
							&& (rightTokens.get(i + 2).getValue().equals("*") || rightTokens.get(i + 2).getValue().equals("/"))
							&& i - 1 >= 0 && (rightTokens.get(i - 1).getTokenClass() == EnumTokenClass.NUMBER
								|| isTokenColumnNotIndex(rightIndexColumns, rightTokens, i - 1))))
				{
					//i+1 number is a part of another operation
					if(i - 1 >= 0)
					{	
						// A sign right after * or / belongs to that operand, so it is not a term
						// of its own.
						if(rightTokens.get(i - 1).getValue().equals("*") || rightTokens.get(i - 1).getValue().equals("/"))
							continue;
					}
					
					//don't move it if there is an operator after the number or column
					if(rightTokens.get(i + 1).getTokenClass() == EnumTokenClass.NUMBER)
					{
						// A number followed by * or / is a factor. Moving it alone would change
						// the value.
						if (i + 2 < rightTokens.size() && (rightTokens.get(i + 2).getValue().equals("*")|| rightTokens.get(i + 2).getValue().equals("/")))
						{
							continue;
						}
					}
					else
					{
						// Skips past a qualified name such as s.t.c to see whether the column is a
						// factor of a following * or /.
						int tmpIdx = i + 2;
						
						if (tmpIdx < rightTokens.size())
						{
							ITokenDescriptor tmpToken = rightTokens.get(tmpIdx);
							
							while (tmpToken.getTokenType() == EnumSQLTypes.SCHEMA 
									|| tmpToken.getTokenType() == EnumSQLTypes.TABLE 
									|| tmpToken.getTokenType() == EnumSQLTypes.COLUMN 
									|| tmpToken.getValue().equals("."))
							{
								tmpIdx++;
								
								if (tmpIdx >= rightTokens.size())
									break;
								
								tmpToken = rightTokens.get(tmpIdx);
							}
							
							if (tmpToken.getValue().endsWith("*") || tmpToken.getValue().endsWith("/"))
								continue;
						}						
					}
					
					//now make the transformation
					boolean isSubtractInFront = false;
					//the sign is switched when moving to the other side
					if(tok.getValue().equals("-"))
						isSubtractInFront = true;
					
					int type = isSubtractInFront ? 52 : 48;
					ITokenDescriptor sign = TokenCreator.createToken(null, type);
					//list of column tokens and/or number token to be moved
					List<ITokenDescriptor> toksToBeMoved = new ArrayList<ITokenDescriptor>();
					
					//need to get one before, to keep the formatting
					ISQLFragment parentFrag = leftTokens.get(leftTokens.size()-1).getParentFragment(); 
					
					// Term after the sign, for example tokens 10 = col + 5 + t.x. The sign and 5
					// leave the right side, and the left side gains the new sign token followed by
					// 5.
					int idx = i + 1;
					ITokenDescriptor after = rightTokens.get(idx);

					if (after.getTokenClass() != EnumTokenClass.NUMBER)
					{
						//collect the qualified column
						do
						{
							after = rightTokens.get(idx);
							after.setParentFragment(parentFrag);
							toksToBeMoved.add(after);
							idx++;
							
							if (idx >= rightTokens.size())
								break;
							
							after = rightTokens.get(idx);
						} while((after.getTokenType() == EnumSQLTypes.SCHEMA 
								|| after.getTokenType() == EnumSQLTypes.TABLE 
								|| after.getTokenType() == EnumSQLTypes.COLUMN 
								|| after.getValue().equals("."))
								&& idx < rightTokens.size());
					}
					//it's just one number
					else
					{
						after.setParentFragment(parentFrag);
						toksToBeMoved.add(after);
					}
					
					isDirty = true;

					//take off the moved tokens, then the sign
					for (int u = 0; u < toksToBeMoved.size(); u++)
					{
						// Always removes at i + 1, because each removal shifts the next moved
						// token into that slot. The sign at i goes last.
						if (i + 1 < rightTokens.size())
							rightTokens.remove(i + 1);
					}
					
					rightTokens.remove(i);
					
					leftTokens.add(sign);
					
					for(ITokenDescriptor tokenToBeMoved : toksToBeMoved)
					{
						leftTokens.add(tokenToBeMoved);
					}
					
					// Each side is rebuilt from its own list. The expression passed must be the
					// one read from condBody before this replacement.
					replaceFirst(condBody, rightExpression, rightTokens, false);
					replaceFirst(condBody, leftExpression, leftTokens, true);
					//and reset i, to make the needed changes
					i = -1;
				}
				//to handle before token
				else if (i - 1 >= 0 
						&& (rightTokens.get(i - 1).getTokenClass() == EnumTokenClass.NUMBER
							|| isTokenColumnNotIndex(rightIndexColumns, rightTokens, i - 1)))
				{
					//  eg: ... const *const column...
					if ((i - 2 >= 0) && (rightTokens.get(i -2).getValue().equals("*") || rightTokens.get(i -2).getValue().equals("/")))
						continue;
					else if ((i - 3 >= 0) && (rightTokens.get(i -2).getValue().equals("+") || rightTokens.get(i -2).getValue().equals("-")) 
						&& (rightTokens.get(i - 3).getValue().equals("*") || rightTokens.get(i - 3).getValue().equals("/")))
						continue;
					//now make the transformation
					boolean isSubtractInFront = false;
					//the sign is switched when moving to the other side
					if((i-2 >= 0) && rightTokens.get(i-2).getValue().equals("-"))
						isSubtractInFront = true;
					
					int type = isSubtractInFront ? 52 : 48;
					ITokenDescriptor sign = TokenCreator.createToken(null, type);
					//list of column tokens and/or number token to be moved
					List<ITokenDescriptor> toksToBeMoved = new ArrayList<ITokenDescriptor>();
					
					//need to get one before, to keep the formatting
					ISQLFragment parentFrag = leftTokens.get(leftTokens.size()-1).getParentFragment(); 
					
					// Term before the sign, for example 5 + col on the right. The number 5 is
					// collected, and a qualified column is collected backwards from its last
					// token.
					int idx = i - 1;
					ITokenDescriptor before = rightTokens.get(idx);
				
					if (before.getTokenClass() != EnumTokenClass.NUMBER)
					{
						//collect the qualified column backwards
						do
						{
							before = rightTokens.get(idx);
							before.setParentFragment(parentFrag);
							toksToBeMoved.add(before);
							idx--;
							
							if (idx < 0)
								break;
							
							before = rightTokens.get(idx);
						} while((before.getTokenType() == EnumSQLTypes.SCHEMA 
								|| before.getTokenType() == EnumSQLTypes.TABLE 
								|| before.getTokenType() == EnumSQLTypes.COLUMN 
								|| before.getValue().equals("."))
								&& idx >= 0);
					}
					//it's just one number
					else
					{
						before.setParentFragment(parentFrag);
						toksToBeMoved.add(before);
					}

					isDirty = true;

					//if addition sign, take it off first
					if(tok.getValue().equals("+"))
						rightTokens.remove(i);
					
					//have to remove backwards, otherwise, the indexes get jacked
					idx = i - 1;
					// Removes from i - 1 downwards. A "-" at i is kept, so the minus now stands in
					// front of what followed it.
					for (int u = 0; u < toksToBeMoved.size(); u++)
					{
						if (idx >= 0 && idx < rightTokens.size())
							rightTokens.remove(idx);
						
						idx--;
					}
					
					leftTokens.add(sign);
					
					//tokens were collected backwards
					for(int u = toksToBeMoved.size() -1 ; u >= 0; u--)
					{
						leftTokens.add(toksToBeMoved.get(u));
					}
					
					replaceFirst(condBody, rightExpression, rightTokens, false);
					replaceFirst(condBody, leftExpression, leftTokens, true);
					
					//and reset i, to make the needed changes
					i = -1;
				}
			}
		}
		
		if (isDirty == true)
		{
			methodModifiedTokens = true;
		}
	}
	
	//const< expression(const) * expression(column) >> const / value(const) * expression(column) 
	private void transformToLefttMultiplication(IConditionBody condBody, List<IColumnName> rightIndexColumns)
	{
		// Moves a numeric factor of the index column from the right side to the left. The left
		// side is wrapped in lparenToken and rparenToken, and divisionSign and the factor are
		// appended. The tokens 12 = 3 * col become the tokens named by lparenToken, 12,
		// rparenToken, divisionSign, 3 on the left and col on the right.
		boolean isDirty = false;
		
		ISQLFragment rightExpression = condBody.getRightExpression();
		List<ITokenDescriptor> rightTokens = getTokensForMath(rightExpression);
		
		ISQLFragment leftExpression = condBody.getLeftExpression();
		List<ITokenDescriptor> leftTokens = getTokensForMath(leftExpression);
		
		//this could be null, makes no sense to doing anything
		if (rightTokens == null || leftTokens == null)
			return;
		
		//case A <= - B, where B is only the index column
		if(rightTokens.size() > 1 && leftTokens.size() > 0 && rightTokens.get(0).getValue().equals("-")
				&& getEndIndexToColumn(rightIndexColumns, rightTokens, 1) == rightTokens.size()-1)
		{
			//need to get one before, to keep the formatting				
			ISQLFragment parentFrag = leftTokens.get(leftTokens.size()-1).getParentFragment();											
				
			//order in which they're added is important!
			ITokenDescriptor noOne = TokenCreator.createNumber(1);
			
			// Special case "A op - B", where B is only the index column. The minus is moved as a
			// division by - 1: the left side becomes lparenToken A rparenToken divisionSign, then
			// the removed minus, then 1. The comparison is inverted.
			ITokenDescriptor lparenToken = TokenCreator.createToken(null, 35);
			ITokenDescriptor rparenToken = TokenCreator.createToken(null, 36);
			ITokenDescriptor divisionSign = TokenCreator.createToken(null, 55);
			isDirty = true;
				
			//switch the sign
			ITokenDescriptor oper =  condBody.getOperator();
			// Dividing both sides by a negative value reverses an inequality, so the comparison is
			// replaced by its inverse.
			ITokenDescriptor invOper = getInversOperator(oper);
			if(invOper != null)
			{
				FragmentModifier.replaceFirst(condBody, oper, invOper);
			}	
					
			//then the left parens, then the right parens, then the division sign
			leftTokens.add(0, lparenToken);
			leftTokens.add(rparenToken);
			leftTokens.add(divisionSign);

			ITokenDescriptor subtractSign = rightTokens.remove(0);
			subtractSign.setParentFragment(parentFrag);
			leftTokens.add(subtractSign);
			
			//then one
			leftTokens.add(noOne);
			
			replaceFirst(condBody, rightExpression, rightTokens, false);
			replaceFirst(condBody, leftExpression, leftTokens, true);
				
			methodModifiedTokens = true;
			return;
		}
		
		int block = 0;	
		for (int i = 0; i < rightTokens.size(); i++)
		{
			//reset tokens
			rightExpression = condBody.getRightExpression();
			rightTokens = getTokensForMath(rightExpression);
			
			leftExpression = condBody.getLeftExpression();
			leftTokens = getTokensForMath(leftExpression);
			
			//this could be null, makes no sense to doing anything
			if (rightTokens == null || leftTokens == null)
				return;
			
			ITokenDescriptor tok = rightTokens.get(i);
			if (tok.getValue().equals("("))
				block++;
			else if (tok.getValue().equals(")"))
				block--;
			else if (block == 0 && tok.getValue().equals("*"))
			{
				//there is a number before it
				if (i - 1 >= 0
						&& rightTokens.get(i - 1).getTokenClass() == EnumTokenClass.NUMBER)
				{
					//the index column has to follow the operator
					int indexColumnIdx = i + 1;
					
					// Allows a sign between * and the column, as in 3 * - col.
					if(indexColumnIdx < rightTokens.size()
						&& (rightTokens.get(indexColumnIdx).getValue().equals("+") || rightTokens.get(indexColumnIdx).getValue().equals("-")))
					{
						indexColumnIdx++;
					}
					
					if(indexColumnIdx < rightTokens.size() && isIndexColumn(rightIndexColumns, rightTokens, indexColumnIdx))
					{
						boolean divideWithSubtract = false;
						int subtractSignIndex = -1;
						int idx = i - 1;
						
						// A minus as the very first token, as in - 3 * col, makes the factor
						// negative. The minus moves with the number, and the comparison is
						// inverted below.
						if (idx > 0)
						{
							if (idx - 1 == 0)
							{
								ITokenDescriptor beforeBefore = rightTokens.get(0);
								if(beforeBefore.getValue().equals("-"))
								{
									subtractSignIndex = 0;
									divideWithSubtract = true;
								}
							}
							
							if(!divideWithSubtract && idx - 1 == 0 && rightTokens.get(idx - 1).getValue().equals("-"))
							{
								if (idx - 2 >= 0 && rightTokens.get(idx - 2).getValue().equals("*"))
								{
									divideWithSubtract = true;
									subtractSignIndex = idx - 1;
								}
							}
						}									
						
						//order in which they're added is important!
						ITokenDescriptor lparenToken = TokenCreator.createToken(null, 35);
						ITokenDescriptor rparenToken = TokenCreator.createToken(null, 36);
						ITokenDescriptor divisionSign = TokenCreator.createToken(null, 55);
						
						List<ITokenDescriptor> toksToBeMoved = new ArrayList<ITokenDescriptor>();
						
						//need to get one before, to keep the formatting				
						ISQLFragment parentFrag = leftTokens.get(leftTokens.size()-1).getParentFragment();
						
						idx = i - 1;
						ITokenDescriptor before = rightTokens.get(idx);
						
						if (before.getTokenClass() == EnumTokenClass.NUMBER)
						{
							before.setParentFragment(parentFrag);
							toksToBeMoved.add(before);
						}
						
						isDirty = true;							
						// The * is removed before the number. The number at i - 1 is then removed,
						// and that slot is not affected by the first removal.
						rightTokens.remove(i);
						
						//have to remove backwards, otherwise, the indexes get jacked
						idx = i - 1;
						for (int u = 0; u < toksToBeMoved.size(); u++)
						{
							if (idx >= 0 && idx < rightTokens.size())
								rightTokens.remove(idx);
							
							idx--;
						}
						
						ITokenDescriptor subtractSign = null;

						if(divideWithSubtract)
						{
							// subtractSignIndex is 0 here, which is still valid after the two
							// removals at higher indexes.
							subtractSign = rightTokens.remove(subtractSignIndex);
						}
						
						leftTokens.add(0, lparenToken);	
						leftTokens.add(rparenToken);
						leftTokens.add(divisionSign);		
						
						if(divideWithSubtract)
						{
							leftTokens.add(subtractSign);
						}
						
						for(int u = toksToBeMoved.size() -1 ; u >= 0; u--)
						{
							leftTokens.add(toksToBeMoved.get(u));
						}
						
						//change the sign, flip it
						if(divideWithSubtract)
						{
							ITokenDescriptor oper =  condBody.getOperator();
							ITokenDescriptor invOper = getInversOperator(oper);
							if(invOper != null)
							{
								FragmentModifier.replaceFirst(condBody, oper, invOper);
							}												
						}
						
						replaceFirst(condBody, rightExpression, rightTokens, false);
						replaceFirst(condBody, leftExpression, leftTokens, true);
						i = -1;
					}
				}

				else //after star
				{	
					boolean divideWithSubtract = false;
					// Reached only when the token before * is not a number, for example col * 3 or
					// col * - 3. A number before * that is not followed by the index column ends
					// up in neither branch.
					int idx = i + 1;
					if(idx < rightTokens.size())
					{
						ITokenDescriptor subtractionToken = rightTokens.get(idx);
						
					    if (subtractionToken.getValue().equals("-") || subtractionToken.getValue().equals("+"))
						{
					    	if(subtractionToken.getValue().equals("-"))
					    	{
					    		divideWithSubtract = true;
					    	}
							idx++;
						}
													
						if(idx < rightTokens.size() && rightTokens.get(idx).getTokenClass() == EnumTokenClass.NUMBER)
						{							
							//order in which they're added is important!
							ITokenDescriptor lparenToken = TokenCreator.createToken(null, 35);
							ITokenDescriptor rparenToken = TokenCreator.createToken(null, 36);
							ITokenDescriptor divisionSign = TokenCreator.createToken(null, 55);
							
							//list of tokens to be added after operator
							List<ITokenDescriptor> toksToBeMoved = new ArrayList<ITokenDescriptor>();
							
							//need to get one before, to keep the formatting				
							ISQLFragment parentFrag = leftTokens.get(leftTokens.size()-1).getParentFragment();
							
							ITokenDescriptor after = rightTokens.get(idx);
							
							if (after.getTokenClass() == EnumTokenClass.NUMBER)
							{
								after.setParentFragment(parentFrag);
								toksToBeMoved.add(after);
							}
							
							ITokenDescriptor subtractSign = null;						
							
							isDirty = true;
							for (int u = 0; u < toksToBeMoved.size(); u++)
							{
								if (idx < rightTokens.size())
									rightTokens.remove(idx);
							}
															
							if(divideWithSubtract)
							{
								// Removal order matters. The number is removed first, then the
								// sign at i + 1, then the * at i, so each index is still correct
								// when it is used.
								subtractSign = rightTokens.remove(i+1);
								subtractSign.setParentFragment(parentFrag);									
							}
							
							//remove the plus sign after the operator
							if(idx == i + 2 && !divideWithSubtract && i+1 < rightTokens.size() && rightTokens.get(i + 1).getValue().equals("+"))
							{
								rightTokens.remove(i+1);
							}									
							
							//remove multiplication token
							rightTokens.remove(i);
							
							leftTokens.add(0, lparenToken);	
							leftTokens.add(rparenToken);
							leftTokens.add(divisionSign);	
							
							if(divideWithSubtract)
							{
								leftTokens.add(subtractSign);
							}
							
							for(ITokenDescriptor tokenToBeMoved : toksToBeMoved)
							{
								leftTokens.add(tokenToBeMoved);
							}	
							
							//change the sign, flip it
							if(divideWithSubtract)
							{
								ITokenDescriptor oper =  condBody.getOperator();
								ITokenDescriptor invOper = getInversOperator(oper);
								if(invOper != null)
								{
									FragmentModifier.replaceFirst(condBody, oper, invOper);
								}
							}
							
							replaceFirst(condBody, rightExpression, rightTokens, false);
							replaceFirst(condBody, leftExpression, leftTokens, true);							
							i = -1;	
						}
					}
				}
			}			
		}
		
		if (isDirty == true)
		{
			methodModifiedTokens = true;
		}
	}
	
	//const< expression(const) / const  >>   const * const < expression(const) //inverse sign for negative divisor
	private void transformToLeftDivision(IConditionBody condBody)
	{
		// Turns a division of the right side by a number into a multiplication of the left side.
		// The tokens 10 = col / 4 become lparenToken 10 rparenToken multiplySign 4 on the left and
		// col on the right. A "-" before the divisor moves with it and inverts the comparison.
		boolean isDirty = false;
		
		ISQLFragment rightExpression = condBody.getRightExpression();
		List<ITokenDescriptor> rightTokens = getTokensForMath(rightExpression);
		
		//this could be null, makes no sense to doing anything
		if (rightTokens == null)
			return;
		
		int block = 0;
		for (int i = 0; i < rightTokens.size(); i++)
		{
			//reset tokens
			rightExpression = condBody.getRightExpression();
			rightTokens = getTokensForMath(rightExpression);
			
			ISQLFragment leftExpression = condBody.getLeftExpression();
			List<ITokenDescriptor> leftTokens = getTokensForMath(leftExpression);
			
			if(rightTokens == null || leftTokens == null)
				return;
			
			ITokenDescriptor tok = rightTokens.get(i);
			if (tok.getValue().equals("("))
				block++;
			else if (tok.getValue().equals(")"))
				block--;
			else if (block == 0 && tok.getValue().equals("/"))
			{
				boolean multiplyWithSubtract = false;
				int idx = i + 1;
				if(idx < rightTokens.size())
				{								
					ITokenDescriptor subtractionToken = rightTokens.get(idx);
					
					if(subtractionToken.getValue().equals("-") || subtractionToken.getValue().equals("+"))
					{
						if(subtractionToken.getValue().equals("-"))
							multiplyWithSubtract = true;
						
						idx++;
					}
				}
								
				if(idx < rightTokens.size() && rightTokens.get(idx).getTokenClass() == EnumTokenClass.NUMBER)
				{
					//order in which they're added is important!
					ITokenDescriptor lparenToken = TokenCreator.createToken(null, 35);
					ITokenDescriptor rparenToken = TokenCreator.createToken(null, 36);
					ITokenDescriptor multiplySign = TokenCreator.createToken(null, 50);
					
					// Read before any removal, because the removals below change what sits at idx.
					ITokenDescriptor tokenToBeMoved = rightTokens.get(idx);					

					ITokenDescriptor subtractSign = null;
					
					isDirty = true;
										
					if(multiplyWithSubtract)
					{
						// With a sign present, the number at i + 2 is removed before the sign at i
						// + 1, so the sign index stays valid.
						rightTokens.remove(i+2);				
						subtractSign = rightTokens.remove(i+1);
					}
					
					else
					{
						rightTokens.remove(idx);
					}
					
					rightTokens.remove(i);

					leftTokens.add(0, lparenToken);	
					leftTokens.add(rparenToken);
					leftTokens.add(multiplySign);		
					
					if(multiplyWithSubtract)
					{
						leftTokens.add(subtractSign);
					}					
					
					leftTokens.add(tokenToBeMoved);
									
					//change the sign, flip it
					if(multiplyWithSubtract)
					{
						// Multiplying both sides by a negative value reverses an inequality.
						ITokenDescriptor oper =  condBody.getOperator();
						ITokenDescriptor invOper = getInversOperator(oper);
						if(invOper != null)
						{
							FragmentModifier.replaceFirst(condBody, oper, invOper);
						}												
					}
					
					replaceFirst(condBody, rightExpression, rightTokens, false);
					replaceFirst(condBody, leftExpression, leftTokens, true);
					i = -1;
				}
			}
		}
		
		if (isDirty == true)
		{
			methodModifiedTokens = true;
		}
	}
	
	//VALUE < Column + const  >>  Column > VALUE - const
	private IConditionBody transformToRight(IConditionBody condBody, List<IColumnName> leftIndexColumns, boolean couldOptimizeRight) throws NoTransformationPossibleException
	{
		// Mirror of transformToLeft. It moves terms from the left side, where the index column is,
		// to the right side until the left side is only that column or no move changes anything.
		ISQLFragment leftExpression = null;
		List<ITokenDescriptor> leftTokens = null;
		
		boolean changesHaveBeenMade = false;
		
		//loop thru the private methods until no more changes can be made to the condition body
		do{
			changesHaveBeenMade = false;
		
			try
			{		
				resetMethodModifiedTokens();				
				transformToRightAddition(condBody, leftIndexColumns);					
				if(methodModifiedTokens == true)
					changesHaveBeenMade = true;
	
				leftExpression = condBody.getLeftExpression();
				leftTokens = getTokensForMath(leftExpression);
	
				// now check that the other side is only column
				if(isOnlyColumnInExpression(leftExpression, leftTokens))
				{
					return condBody;
				}
				else if(changesHaveBeenMade == true)
				{
					// The return value is ignored because condBody is edited in place. A failure
					// throws and is converted below.
					trySimplifyCondition(condBody, couldOptimizeRight);
				}			

				resetMethodModifiedTokens();			
				transformToRightMultiplication(condBody, leftIndexColumns);
				if(methodModifiedTokens == true)
					changesHaveBeenMade = true;	
				
				leftExpression = condBody.getLeftExpression();
				leftTokens = getTokensForMath(leftExpression);

				if(isOnlyColumnInExpression(leftExpression, leftTokens))
				{
					return condBody;	
				}
				else if(changesHaveBeenMade == true)
				{
					trySimplifyCondition(condBody, couldOptimizeRight);
				}
				
				resetMethodModifiedTokens();				
				transformToRightDivision(condBody);					
				if(methodModifiedTokens == true)
					changesHaveBeenMade = true;
	
				leftExpression = condBody.getLeftExpression();
				leftTokens = getTokensForMath(leftExpression);
					
				if(isOnlyColumnInExpression(leftExpression, leftTokens))
				{
					return condBody;
				}
				else if(changesHaveBeenMade == true)
				{
					trySimplifyCondition(condBody, couldOptimizeRight);
				}	
			}
			catch (Exception e)
			{
				throw new NoTransformationPossibleException();
			}
		
		}while(changesHaveBeenMade);
		
		//if nothing works, just leave it
		return condBody;
	}
		
	//const1 < expression(col) + const2  >>  expression(column) > const1 - const2
	//const1 < expression(col) - const2  >>  expression(column) > const1 + const2
	private void transformToRightAddition(IConditionBody condBody, List<IColumnName> leftIndexColumns)
	{
		// Mirror of transformToLeftAddition. Top-level added or subtracted numbers and non-index
		// columns move from the left side to the end of the right side, each behind a new sign
		// token.
		boolean isDirty = false;

		ISQLFragment leftExpression = condBody.getLeftExpression();
		List<ITokenDescriptor> leftTokens = getTokensForMath(leftExpression);

		if(leftTokens == null)
			return;	

		int block = 0;
		for (int i = 0; i < leftTokens.size(); i++)
		{
			//tokens are updated each run, so they have to be read again
			leftExpression = condBody.getLeftExpression();
			leftTokens = getTokensForMath(leftExpression);

			ISQLFragment rightExpression = condBody.getRightExpression();
			List<ITokenDescriptor> rightTokens = getTokensForMath(rightExpression);

			if(leftTokens == null || rightTokens == null)
				return;

			// Only top-level signs are considered. Anything inside parentheses stays where it is.
			ITokenDescriptor tok = leftTokens.get(i);
			if (tok.getValue().equals("("))
				block++;
			else if (tok.getValue().equals(")"))
				block--;
			else if (block == 0 && (tok.getValue().equals("+") || tok.getValue().equals("-")))
			{
				//there is something after it
				if (i + 1 < leftTokens.size() 
						&& (leftTokens.get(i + 1).getTokenClass() == EnumTokenClass.NUMBER 
								|| isTokenColumnNotIndex(leftIndexColumns, leftTokens, i + 1)))
				{
					//i+1 number is a part of another operation
					if(i - 1 >= 0)
					{	
						// A sign right after * or / belongs to that operand, so it is not a
						// separate term.
						if(leftTokens.get(i - 1).getValue().equals("*") 
								|| leftTokens.get(i - 1).getValue().equals("/"))
							continue;
					}

					// When the number after the sign is a factor, the term before the sign is
					// moved instead. For example, in 5 + 2 * col the 5 moves and 2 * col stays.
					if(leftTokens.get(i + 1).getTokenClass() == EnumTokenClass.NUMBER)
					{
						//the number after is part of a multiplication or division, move the token before instead
						if((i - 1 >= 0) && (leftTokens.get(i - 1).getTokenClass() == EnumTokenClass.NUMBER 
								|| isTokenColumnNotIndex(leftIndexColumns, leftTokens, i - 1))
								&& i + 2 < leftTokens.size() && (leftTokens.get(i + 2).getValue().equals("*")|| leftTokens.get(i + 2).getValue().equals("/")))
						{
							if((i - 2 >= 0) && (leftTokens.get(i -2).getValue().equals("*") || leftTokens.get(i -2).getValue().equals("/"))
									|| (i - 3 >= 0) && (leftTokens.get(i -2).getValue().equals("+") || leftTokens.get(i -2).getValue().equals("-")) && (leftTokens.get(i - 3).getValue().equals("*") || leftTokens.get(i - 3).getValue().equals("/")))
								continue;

							//now make the transformation
							boolean isSubtractInFront = false;
							//the sign is switched when moving to the other side
							if((i-2 >= 0) && leftTokens.get(i-2).getValue().equals("-"))
							{
								isSubtractInFront = true;
							}
							int type = isSubtractInFront ? 52 : 48;
							ITokenDescriptor sign = TokenCreator.createToken(null, type);
							//list of column tokens and/or number token to be moved
							List<ITokenDescriptor> toksToBeMoved = new ArrayList<ITokenDescriptor>();

							//need to get one before, to keep the formatting
							ISQLFragment parentFrag = rightTokens.get(rightTokens.size()-1).getParentFragment();

							int idx = i - 1;
							ITokenDescriptor before = leftTokens.get(idx);
							if (before.getTokenClass() != EnumTokenClass.NUMBER)
							{
								//collect the qualified column backwards
								do
								{
									before = leftTokens.get(idx);
									before.setParentFragment(parentFrag);
									toksToBeMoved.add(before);
									idx--;

									if (idx < 0)
										break;

									before = leftTokens.get(idx);
								} while((before.getTokenType() == EnumSQLTypes.SCHEMA 
										|| before.getTokenType() == EnumSQLTypes.TABLE 
										|| before.getTokenType() == EnumSQLTypes.COLUMN 
										|| before.getValue().equals("."))
										&& idx >= 0);
							}
							//it's just one number
							else
							{
								before.setParentFragment(parentFrag);
								toksToBeMoved.add(before);
							}

							isDirty = true;

							//if addition sign, take it off first
							if(tok.getValue().equals("+"))
								leftTokens.remove(i);

							//have to remove backwards, otherwise, the indexes get jacked
							idx = i - 1;
							for (int u = 0; u < toksToBeMoved.size(); u++) {
								if (idx >= 0 && idx < leftTokens.size()) {
									leftTokens.remove(idx);
								}
								idx--;
							}

							rightTokens.add(sign);

							for(int u = toksToBeMoved.size()-1; u >= 0 ; u--) {
								rightTokens.add(toksToBeMoved.get(u));
							}		

							replaceFirst(condBody, leftExpression, leftTokens, true);
							replaceFirst(condBody, rightExpression, rightTokens, false);

							//and reset i, to make the needed changes
							i = -1;
							continue;
						}

						// The number is a factor of * or /, and nothing before the sign could be
						// moved instead.
						if (i + 2 < leftTokens.size() && (leftTokens.get(i + 2).getValue().equals("*")|| leftTokens.get(i + 2).getValue().equals("/")))
							continue;
					}
					else
					{
						// Skips past a qualified name to see whether the column is a factor of a
						// following * or /.
						int tmpIdx = i + 2;
						if (tmpIdx < leftTokens.size())
						{
							ITokenDescriptor tmpToken = leftTokens.get(tmpIdx);

							while (tmpToken.getTokenType() == EnumSQLTypes.SCHEMA 
									|| tmpToken.getTokenType() == EnumSQLTypes.TABLE 
									|| tmpToken.getTokenType() == EnumSQLTypes.COLUMN
									|| tmpToken.getValue().equals("."))
							{
								tmpIdx++;

								if (tmpIdx >= leftTokens.size())
									break;

								tmpToken = leftTokens.get(tmpIdx);
							}

							if (tmpToken.getValue().endsWith("*") || tmpToken.getValue().endsWith("/"))
								continue;
						}
					}

					boolean isSubtractInFront = false;
					//the sign is switched when moving to the other side
					if(tok.getValue().equals("-"))
						isSubtractInFront = true;

					int type = isSubtractInFront ? 52 : 48;
					ITokenDescriptor sign = TokenCreator.createToken(null, type);
					//list of column tokens and/or number token to be moved
					List<ITokenDescriptor> toksToBeMoved = new ArrayList<ITokenDescriptor>();

					//need to get one before, to keep the formatting
					ISQLFragment parentFrag = rightTokens.get(rightTokens.size()-1).getParentFragment(); 

					// For example col + 5 < 10: the sign and 5 leave the left side, and the right
					// side becomes 10, the new sign token, 5.
					int idx = i + 1;
					ITokenDescriptor after = leftTokens.get(idx);

					if (after.getTokenClass() != EnumTokenClass.NUMBER)
					{
						//collect the qualified column
						do
						{
							after = leftTokens.get(idx);
							after.setParentFragment(parentFrag);
							toksToBeMoved.add(after);
							idx++;

							if (idx >= leftTokens.size())
								break;

							after = leftTokens.get(idx);
						} while((after.getTokenType() == EnumSQLTypes.SCHEMA 
								|| after.getTokenType() == EnumSQLTypes.TABLE 
								|| after.getTokenType() == EnumSQLTypes.COLUMN 
								|| after.getValue().equals("."))
								&& idx < leftTokens.size());
					}
					//it's just one number
					else
					{
						after.setParentFragment(parentFrag);
						toksToBeMoved.add(after);
					}

					isDirty = true;

					//take off the moved tokens, then the sign
					for (int u = 0; u < toksToBeMoved.size(); u++)
					{
						// Always removes at i + 1, because each removal shifts the next moved
						// token into that slot. The sign at i goes last.
						if (i + 1 < leftTokens.size())
							leftTokens.remove(i + 1);
					}

					leftTokens.remove(i);

					rightTokens.add(sign);

					for(ITokenDescriptor tokenToBeMoved : toksToBeMoved) {
						rightTokens.add(tokenToBeMoved);
					}

					replaceFirst(condBody, leftExpression, leftTokens, true);
					replaceFirst(condBody, rightExpression, rightTokens, false);
					//and reset i, to make the needed changes
					i = -1;
				}
				//to handle before token
				else if (i - 1 >= 0 
						&& (leftTokens.get(i - 1).getTokenClass() == EnumTokenClass.NUMBER
						|| isTokenColumnNotIndex(leftIndexColumns, leftTokens, i - 1)))
				{
					// filter out this case: ... const *const column...
					if ((i - 2 >= 0) && (leftTokens.get(i -2).getValue().equals("*") || leftTokens.get(i -2).getValue().equals("/")))
						continue;
					else if ((i - 3 >= 0)
							&& (leftTokens.get(i - 2).getValue().equals("+") || leftTokens.get(i - 2).getValue().equals("-"))
							&& (leftTokens.get(i - 3).getValue().equals("*") || leftTokens.get(i - 3).getValue().equals("/")))
						continue;
					//now make the transformation
					boolean isSubtractInFront = false;
					//the sign is switched when moving to the other side
					if((i-2 >= 0) && leftTokens.get(i-2).getValue().equals("-"))
						isSubtractInFront = true;

					int type = isSubtractInFront ? 52 : 48;
					ITokenDescriptor sign = TokenCreator.createToken(null, type);
					//list of column tokens and/or number token to be moved
					List<ITokenDescriptor> toksToBeMoved = new ArrayList<ITokenDescriptor>();

					//need to get one before, to keep the formatting
					ISQLFragment parentFrag = rightTokens.get(rightTokens.size()-1).getParentFragment();

					// Term before the sign, for example 5 + col < 10. The number 5 goes to the
					// right side, and a qualified column is collected backwards and re-reversed
					// when it is appended.
					int idx = i - 1;
					ITokenDescriptor before = leftTokens.get(idx);
					if (before.getTokenClass() != EnumTokenClass.NUMBER)
					{
						//collect the qualified column backwards
						do
						{
							before = leftTokens.get(idx);
							before.setParentFragment(parentFrag);
							toksToBeMoved.add(before);
							idx--;

							if (idx < 0)
								break;

							before = leftTokens.get(idx);
						} while((before.getTokenType() == EnumSQLTypes.SCHEMA 
								|| before.getTokenType() == EnumSQLTypes.TABLE 
								|| before.getTokenType() == EnumSQLTypes.COLUMN 
								|| before.getValue().equals("."))
								&& idx >= 0);
					}
					//it's just one number
					else
					{
						before.setParentFragment(parentFrag);
						toksToBeMoved.add(before);
					}

					isDirty = true;

					//if addition sign, take it off first
					if(tok.getValue().equals("+"))
						leftTokens.remove(i);

					//have to remove backwards, otherwise, the indexes get jacked
					idx = i - 1;
					for (int u = 0; u < toksToBeMoved.size(); u++)
					{
						if (idx >= 0 && idx < leftTokens.size())
							leftTokens.remove(idx);

						idx--;
					}

					rightTokens.add(sign);

					for(int u = toksToBeMoved.size() -1 ; u >= 0; u--) {
						rightTokens.add(toksToBeMoved.get(u));
					}

					replaceFirst(condBody, leftExpression, leftTokens, true);
					replaceFirst(condBody, rightExpression, rightTokens, false);

					//and reset i, to make the needed changes
					i = -1;
				}
			}
		}
		if (isDirty == true)
			methodModifiedTokens = true;
	}

	//const * col < const2  >>  col < (const2) / const
	private void transformToRightMultiplication(IConditionBody condBody, List<IColumnName> leftIndexColumns)
	{
		// Mirror of transformToLefttMultiplication. A numeric factor of the index column moves
		// from the left side to the right side, which is wrapped in lparenToken and rparenToken
		// and followed by divisionSign and the factor.
		boolean isDirty = false;

		ISQLFragment leftExpression = condBody.getLeftExpression();
		List<ITokenDescriptor> leftTokens = getTokensForMath(leftExpression);

		ISQLFragment rightExpression = condBody.getRightExpression();
		List<ITokenDescriptor> rightTokens = getTokensForMath(rightExpression);

		//this could be null, makes no sense to doing anything
		if (leftTokens == null || rightTokens == null)
			return;

		//case - B <= A, where B is only the index column
		if(leftTokens.size() > 1 && rightTokens.size() > 0 && leftTokens.get(0).getValue().equals("-")
				&& getEndIndexToColumn(leftIndexColumns, leftTokens, 1) == leftTokens.size()-1)
		{
			//need to get one before, to keep the formatting				
			ISQLFragment parentFrag = rightTokens.get(rightTokens.size()-1).getParentFragment();										

			//order in which they're added is important!
			ITokenDescriptor noOne = TokenCreator.createNumber(1);

			// Special case "- B op A", where B is only the index column. The minus is moved as a
			// division of the right side by - 1, and the comparison is inverted.
			ITokenDescriptor lparenToken = TokenCreator.createToken(null, 35);
			ITokenDescriptor rparenToken = TokenCreator.createToken(null, 36);
			ITokenDescriptor divisionSign = TokenCreator.createToken(null, 55);
			isDirty = true;

			//switch the sign
			ITokenDescriptor oper =  condBody.getOperator();
			ITokenDescriptor invOper = getInversOperator(oper);
			if(invOper != null)
			{
				FragmentModifier.replaceFirst(condBody, oper, invOper);
			}	

			//then the left parens, then the right parens, then the division sign
			rightTokens.add(0, lparenToken);
			rightTokens.add(rparenToken);
			rightTokens.add(divisionSign);

			ITokenDescriptor subtractSign = leftTokens.remove(0);
			subtractSign.setParentFragment(parentFrag);
			rightTokens.add(subtractSign);

			//then one
			rightTokens.add(noOne);

			replaceFirst(condBody, rightExpression, rightTokens, false);
			replaceFirst(condBody, leftExpression, leftTokens, true);

			methodModifiedTokens = true;
			return;			
		}

		int block = 0;

		for (int i = 0; i < leftTokens.size(); i++)
		{
			//reset tokens
			leftExpression = condBody.getLeftExpression();
			leftTokens = getTokensForMath(leftExpression);

			rightExpression = condBody.getRightExpression();
			rightTokens = getTokensForMath(rightExpression);

			//this could be null, makes no sense to doing anything
			if (leftTokens == null || rightTokens == null)
				return;

			ITokenDescriptor tok = leftTokens.get(i);
			if (tok.getValue().equals("("))
				block++;
			else if (tok.getValue().equals(")"))
				block--;
			else if (block == 0 && tok.getValue().equals("*"))
			{
				//there is a number before it
				if (i - 1 >= 0
						&& leftTokens.get(i - 1).getTokenClass() == EnumTokenClass.NUMBER)
				{
					//the index column has to follow the operator
					int indexColumnIdx = i + 1;

					if(indexColumnIdx < leftTokens.size()
							&& (leftTokens.get(indexColumnIdx).getValue().equals("+") || leftTokens.get(indexColumnIdx).getValue().equals("-")))
					{
						indexColumnIdx++;
					}

					// The column must follow the *, with an optional sign in between. A number
					// times some other expression is left alone.
					if(indexColumnIdx < leftTokens.size() && isIndexColumn(leftIndexColumns, leftTokens, indexColumnIdx))
					{
						boolean divideWithSubtract = false;
						int subtractSignIndex = -1;
						int idx = i - 1;

						if (idx > 0)
						{
							if (idx - 1 == 0)
							{
								ITokenDescriptor beforeBefore = leftTokens.get(0);
								if(beforeBefore.getValue().equals("-"))
								{
									subtractSignIndex = 0;
									divideWithSubtract = true;
								}
							}

							if(!divideWithSubtract && idx - 1 == 0 && leftTokens.get(idx - 1).getValue().equals("-"))
							{
								if (idx - 2 >= 0 && leftTokens.get(idx - 2).getValue().equals("*"))
								{
									divideWithSubtract = true;
									subtractSignIndex = idx - 1;
								}
							}
						}									

						//order in which they're added is important!
						ITokenDescriptor lparenToken = TokenCreator.createToken(null, 35);
						ITokenDescriptor rparenToken = TokenCreator.createToken(null, 36);
						ITokenDescriptor divisionSign = TokenCreator.createToken(null, 55);

						List<ITokenDescriptor> toksToBeMoved = new ArrayList<ITokenDescriptor>();

						//need to get one before, to keep the formatting				
						ISQLFragment parentFrag = rightTokens.get(rightTokens.size()-1).getParentFragment();

						idx = i - 1;
						// For example 3 * col < 12: the left side keeps col, and the right side
						// becomes lparenToken 12 rparenToken divisionSign 3.
						ITokenDescriptor before = leftTokens.get(idx);

						if (before.getTokenClass() == EnumTokenClass.NUMBER)
						{
							before.setParentFragment(parentFrag);
							toksToBeMoved.add(before);
						}

						isDirty = true;							
						leftTokens.remove(i);

						//have to remove backwards, otherwise, the indexes get jacked
						idx = i - 1;
						for (int u = 0; u < toksToBeMoved.size(); u++)
						{
							if (idx >= 0 && idx < leftTokens.size())
								leftTokens.remove(idx);

							idx--;
						}

						ITokenDescriptor subtractSign = null;

						if(divideWithSubtract)
						{
							subtractSign = leftTokens.remove(subtractSignIndex);
						}

						rightTokens.add(0, lparenToken);	
						rightTokens.add(rparenToken);
						rightTokens.add(divisionSign);		

						if(divideWithSubtract)
						{
							rightTokens.add(subtractSign);
						}

						for(int u = toksToBeMoved.size() -1 ; u >= 0; u--)
						{
							rightTokens.add(toksToBeMoved.get(u));
						}

						//change the sign, flip it
						if(divideWithSubtract)
						{
							ITokenDescriptor oper =  condBody.getOperator();
							ITokenDescriptor invOper = getInversOperator(oper);
							if(invOper != null)
							{
								FragmentModifier.replaceFirst(condBody, oper, invOper);
							}												
						}

						replaceFirst(condBody, leftExpression, leftTokens, true);
						replaceFirst(condBody, rightExpression, rightTokens, false);
						i = -1;
					}
				}

				else //after star
				{	
					boolean divideWithSubtract = false;
					int idx = i + 1;
					if(idx < leftTokens.size())
					{
						ITokenDescriptor subtractionToken = leftTokens.get(idx);

						if (subtractionToken.getValue().equals("-") || subtractionToken.getValue().equals("+"))
						{
							if(subtractionToken.getValue().equals("-"))
							{
								divideWithSubtract = true;
							}
							idx++;
						}

						if(idx < leftTokens.size() && leftTokens.get(idx).getTokenClass() == EnumTokenClass.NUMBER)
						{							
							//order in which they're added is important!
							ITokenDescriptor lparenToken = TokenCreator.createToken(null, 35);
							ITokenDescriptor rparenToken = TokenCreator.createToken(null, 36);
							ITokenDescriptor divisionSign = TokenCreator.createToken(null, 55);

							//list of tokens to be added after operator
							List<ITokenDescriptor> toksToBeMoved = new ArrayList<ITokenDescriptor>();

							// After-star case, for example col * 3 < 12. Reached only when the
							// token before * is not a number.
							ITokenDescriptor after = leftTokens.get(idx);

							if (after.getTokenClass() == EnumTokenClass.NUMBER)
							{
								toksToBeMoved.add(after);
							}

							ITokenDescriptor subtractSign = null;						

							isDirty = true;
							for (int u = 0; u < toksToBeMoved.size(); u++)
							{
								if (idx < leftTokens.size())
									leftTokens.remove(idx);
							}

							if(divideWithSubtract)
							{
								subtractSign = leftTokens.remove(i+1);
							}

							//remove the plus sign after the operator
							if(idx == i + 2 && !divideWithSubtract && i+1 < leftTokens.size() && leftTokens.get(i + 1).getValue().equals("+"))
							{
								leftTokens.remove(i+1);
							}									

							//remove multiplication token
							leftTokens.remove(i);

							rightTokens.add(0, lparenToken);	
							rightTokens.add(rparenToken);
							rightTokens.add(divisionSign);	

							if(divideWithSubtract)
							{
								rightTokens.add(subtractSign);
							}

							for(ITokenDescriptor tokenToBeMoved : toksToBeMoved)
							{
								rightTokens.add(tokenToBeMoved);
							}	

							//change the sign, flip it
							if(divideWithSubtract)
							{
								ITokenDescriptor oper =  condBody.getOperator();
								ITokenDescriptor invOper = getInversOperator(oper);
								if(invOper != null)
								{
									FragmentModifier.replaceFirst(condBody, oper, invOper);
								}
							}

							replaceFirst(condBody, leftExpression, leftTokens, true);
							replaceFirst(condBody, rightExpression, rightTokens, false);							
							i = -1;	
						}
					}
				}
			}
		}

		if (isDirty == true)
		{
			methodModifiedTokens = true;
		}
	}

	//expression(col) / const1 < const2  >>  expression(col) < (const2) * const1 // inverse sign for negative divisor
	private void transformToRightDivision(IConditionBody condBody)
	{
		// Mirror of transformToLeftDivision. For example col / 4 < 10 becomes col < lparenToken 10
		// rparenToken multiplySign 4, and a "-" before the divisor also inverts the comparison.
		boolean isDirty = false;

		ISQLFragment leftExpression = condBody.getLeftExpression();
		List<ITokenDescriptor> leftTokens = getTokensForMath(leftExpression);

		//this could be null, makes no sense to doing anything
		if (leftTokens == null)
			return;

		int block = 0;
		for (int i = 0; i < leftTokens.size(); i++)
		{
			//reset tokens
			leftExpression = condBody.getLeftExpression();
			leftTokens = getTokensForMath(leftExpression);

			ISQLFragment rightExpression = condBody.getRightExpression();
			List<ITokenDescriptor> rightTokens = getTokensForMath(rightExpression);

			if(leftTokens == null || rightTokens == null)
				return;

			ITokenDescriptor tok = leftTokens.get(i);
			if (tok.getValue().equals("("))
				block++;
			else if (tok.getValue().equals(")"))
				block--;
			else if (block == 0 && tok.getValue().equals("/"))
			{
				boolean multiplyWithSubtract = false;
				int idx = i + 1;
				if(idx < leftTokens.size())
				{								
					ITokenDescriptor subtractionToken = leftTokens.get(idx);

					if(subtractionToken.getValue().equals("-") || subtractionToken.getValue().equals("+"))
					{
						if(subtractionToken.getValue().equals("-"))
							multiplyWithSubtract = true;

						idx++;
					}
				}

				if(idx < leftTokens.size() && leftTokens.get(idx).getTokenClass() == EnumTokenClass.NUMBER)
				{
					//order in which they're added is important!
					ITokenDescriptor lparenToken = TokenCreator.createToken(null, 35);
					ITokenDescriptor rparenToken = TokenCreator.createToken(null, 36);
					ITokenDescriptor multiplySign = TokenCreator.createToken(null, 50);

					// Read before any removal, because the removals below change what sits at idx.
					ITokenDescriptor tokenToBeMoved = leftTokens.get(idx);					

					ITokenDescriptor subtractSign = null;

					isDirty = true;

					if(multiplyWithSubtract)
					{
						leftTokens.remove(i+2);				
						subtractSign = leftTokens.remove(i+1);
					}

					else
					{
						leftTokens.remove(idx);
					}

					leftTokens.remove(i);

					rightTokens.add(0, lparenToken);	
					rightTokens.add(rparenToken);
					rightTokens.add(multiplySign);		

					if(multiplyWithSubtract)
					{
						rightTokens.add(subtractSign);
					}					

					rightTokens.add(tokenToBeMoved);

					//change the sign, flip it
					if(multiplyWithSubtract)
					{
						ITokenDescriptor oper =  condBody.getOperator();
						ITokenDescriptor invOper = getInversOperator(oper);
						if(invOper != null)
						{
							FragmentModifier.replaceFirst(condBody, oper, invOper);
						}												
					}

					replaceFirst(condBody, leftExpression, leftTokens, true);
					replaceFirst(condBody, rightExpression, rightTokens, false);
					i = -1;
				}
			}
		}

		if (isDirty == true)
		{
			methodModifiedTokens = true;
		}
	}

	private ITokenDescriptor getInversOperator(ITokenDescriptor oper)
	{			
		TokenUtils.isOperator(oper);

		oper.getType();
		oper.getTokenClass();

		// Every call site follows a multiplication or division of one side by a negative value,
		// which reverses an inequality.
		if(oper.getValue().equals(">"))
		{
			ITokenDescriptor negOper = TokenCreator.createToken(EnumSQLTypes.EXPRESSION_OPERATOR, 69);
			TokenUtils.isOperator(negOper);
			return negOper;
		}
		else if(oper.getValue().equals("<"))
		{
			ITokenDescriptor negOper = TokenCreator.createToken(EnumSQLTypes.EXPRESSION_OPERATOR, 70);
			TokenUtils.isOperator(negOper);
			return negOper;
		}
		else if(oper.getValue().equals("<="))
		{
			ITokenDescriptor negOper = TokenCreator.createToken(EnumSQLTypes.EXPRESSION_OPERATOR, 61);
			TokenUtils.isOperator(negOper);
			return negOper;
		}
		else if(oper.getValue().equals(">="))
		{
			ITokenDescriptor negOper = TokenCreator.createToken(EnumSQLTypes.EXPRESSION_OPERATOR, 62);
			TokenUtils.isOperator(negOper);
			return negOper;
		}
		//other operators are returned unchanged
		else
			return oper;
	}	

	//returns the index of the first column token from tokenIndex if it is an index column, -1 otherwise
	private int getEndIndexToColumn(List<IColumnName> indexColumns, List<ITokenDescriptor> tokensList, int tokenIndex)
	{
		// Walks forward from tokenIndex to the first COLUMN token and returns its index if that
		// name matches an index column, case-sensitively. For the tokens - t . col with tokenIndex
		// 1, it returns 3.
		int returnPos = -1;

		if(tokenIndex < 0 || tokenIndex >= tokensList.size())
			return returnPos;		
		
		int colIndex = tokenIndex;
		ITokenDescriptor token = tokensList.get(colIndex);
		
		//find column
		while(token.getTokenType() != EnumSQLTypes.COLUMN)
		{
			colIndex++;
			
			if(colIndex < 0 || colIndex >= tokensList.size())
				return returnPos;
			
			token = tokensList.get(colIndex);
		}
		
		for(IColumnName tok : indexColumns)
		{
			if(tok.getName().getValue().equals(token.getValue()))
				return colIndex;
		}
		
		return returnPos;
	}
	
	//just a simple helper method to check if something is an index column, nothing more, nothing less
	private boolean isIndexColumn(List<IColumnName> indexColumns, List<ITokenDescriptor> tokensList, int tokenIndex)
	{
		// Same forward walk as getEndIndexToColumn. It answers only whether the found column
		// matches an index column name, case-sensitively.
		if(tokenIndex < 0 || tokenIndex >= tokensList.size())
			return false;
		
		int colIndex = tokenIndex;
		ITokenDescriptor token = tokensList.get(colIndex);
		
		//find column
		while(token.getTokenType() != EnumSQLTypes.COLUMN)
		{
			colIndex++;
			
			if(colIndex < 0 || colIndex >= tokensList.size())
				return false;
			
			token = tokensList.get(colIndex);
		}
		
		for(IColumnName tok : indexColumns)
		{
			if(tok.getName().getValue().equals(token.getValue()))
				return true;
		}
		
		return false;
	}

	//true only if it's a column that is not in the index columns
	private boolean isTokenColumnNotIndex(List<IColumnName> indexColumns, List<ITokenDescriptor> tokensList, int tokenIndex)
	{
		// Returns true only for a column, possibly qualified, whose name is not among the index
		// columns. Numbers, operators and index columns return false.
		if(tokenIndex < 0 || tokenIndex >= tokensList.size())
			return false;

		//could be e.g. table --> column, or column only
		ITokenDescriptor token = tokensList.get(tokenIndex);

		if (token.getTokenType() != EnumSQLTypes.TABLE && token.getTokenType() != EnumSQLTypes.SCHEMA && token.getTokenType() != EnumSQLTypes.ALIAS && token.getTokenType() != EnumSQLTypes.COLUMN)
		{
			return false;
		}

		//need to find column token to render a reliable response
		int colIndex = tokenIndex;
		token = tokensList.get(colIndex);

		//find column
		while(token.getTokenType() != EnumSQLTypes.COLUMN)
		{
			colIndex++;

			if(colIndex < 0 || colIndex >= tokensList.size())
				return false;

			token = tokensList.get(colIndex);
		}

		if (token.getTokenClass() == EnumTokenClass.NUMBER)
		{
			return false;
		}

		// Assumes the layout schema . table . column. For the tokens s . t . c, the column is at
		// 4, the table at 2 and the schema at 0.
		ITokenDescriptor tableToken = null;
		if ((colIndex - 2) >= 0)
			if (tokensList.get(colIndex - 2).getTokenType() == EnumSQLTypes.TABLE)
				tableToken = tokensList.get(colIndex - 2); 

		ITokenDescriptor schemaToken = null;
		if ((colIndex - 4) >= 0)
			if (tokensList.get(colIndex - 4).getTokenType() == EnumSQLTypes.SCHEMA)
				schemaToken = tokensList.get(colIndex - 4);

		boolean foundIt = false;
		//if it's not in the list of index columns, return true
		for(IColumnName tok : indexColumns)
		{
			if (tok.getName().getValue().equalsIgnoreCase(token.getValue()))
			{
				// Names compare ignoring case. Table and schema are compared only when both the
				// token and the index column carry them; otherwise a name match alone counts as
				// found.
				if (tableToken != null && tok.getTable() != null)
				{
					if (tok.getTable().getValue().equalsIgnoreCase(tableToken.getValue()))
					{
						if (schemaToken != null && tok.getSchema() != null)
						{
							if (tok.getSchema().getValue().equalsIgnoreCase(schemaToken.getValue()))
							{									
								foundIt = true;
							}
						}
						else
							foundIt = true;
					}
				}
				else
					foundIt = true;
			}
		}

		if (foundIt || token.getValue().equals("*") || token.getValue().equals("/")
				||token.getValue().equals("+") || token.getValue().equals("-")
				||token.getValue().equals("(") || token.getValue().equals(")")
				||token.getValue().equals("."))
					return false;

		return true;
	}

	private void resetMethodModifiedTokens()
	{
		methodModifiedTokens = false;
	}
	
	/**
	 * Method which simplifies Expression found in SQLFragment
	 * 
	 * @param condBody
	 *            condition body to be transformed
	 * @param left
	 *            if true, try to simplify expression on left side. Else on right
	 *            side
	 * @return simplified expression in the condition body
	 * @throws NoTransformationPossibleException 
	 */
	private IConditionBody simplifyExpression(IConditionBody condBody, boolean left) throws NoTransformationPossibleException
	{
		IConditionBody returnCondBody = condBody;
		
		ISQLFragment expression;
		if (left)
			expression = returnCondBody.getLeftExpression();
		else
			expression = returnCondBody.getRightExpression();

		List<ITokenDescriptor> tokensList = getTokensForMath(expression);

		if (expression == null || tokensList == null)
			throw new NoTransformationPossibleException();
		
		// Runs signs, parentheses, identity elements, multiplication/division and
		// addition/subtraction in that order. It repeats until a full pass changes nothing,
		// because each step can open work for an earlier one.
		boolean tokensChanged = false;
		
		//repeat everything until there's no more change in the list
		do{
			tokensChanged = false;
			
			try
			{
				resetMethodModifiedTokens();
				returnCondBody = resolveSigns(returnCondBody, expression, tokensList, left);
				if(methodModifiedTokens == true)
					tokensChanged = true;	
				
				//refresh tokens
				expression = left ? returnCondBody.getLeftExpression() : returnCondBody.getRightExpression();
				// The helper rebuilt the side, so both the expression and its token list must be
				// read again. A stale list would edit tokens that are no longer in the tree.
				tokensList = getTokensForMath(expression);

				if(tokensList == null)
					throw new NoTransformationPossibleException();
				
				resetMethodModifiedTokens();
				returnCondBody = removeUnnecessaryParenthesis(returnCondBody, expression, tokensList, left);
				if(methodModifiedTokens == true)
					tokensChanged = true;	
				
				//refresh tokens
				expression = left ? returnCondBody.getLeftExpression() : returnCondBody.getRightExpression();
				tokensList = getTokensForMath(expression);

				if(tokensList == null)
					throw new NoTransformationPossibleException();
				
				resetMethodModifiedTokens();
				returnCondBody = computeIdentityElement(returnCondBody, expression, tokensList, left);
				if(methodModifiedTokens == true)
					tokensChanged = true;	
				
				//refresh tokens
				expression = left ? returnCondBody.getLeftExpression() : returnCondBody.getRightExpression();
				tokensList = getTokensForMath(expression);

				if(tokensList == null)
					throw new NoTransformationPossibleException();
				
				resetMethodModifiedTokens();
				returnCondBody = computeMultiplicationDivision(returnCondBody, expression, tokensList, left);
				if(methodModifiedTokens == true)
					tokensChanged = true;	
				
				//refresh tokens
				expression = left ? returnCondBody.getLeftExpression() : returnCondBody.getRightExpression();
				tokensList = getTokensForMath(expression);

				if(tokensList == null)
					throw new NoTransformationPossibleException();
				
				resetMethodModifiedTokens();
				returnCondBody = computeAdditionSubtraction(returnCondBody, expression, tokensList, left);
				if(methodModifiedTokens == true)
					tokensChanged = true;	
				
				//refresh tokens
				expression = left ? returnCondBody.getLeftExpression() : returnCondBody.getRightExpression();
				tokensList = getTokensForMath(expression);

				if(tokensList == null)
					throw new NoTransformationPossibleException();
				
			}
			catch (Exception e)
			{
				// Any failure, including runtime exceptions from index arithmetic or division,
				// ends the simplification as not possible.
				throw new NoTransformationPossibleException();
			}
		}while(tokensChanged);
		
		return returnCondBody;
	}

	/**
	 * Add or subtract all constants with constants. All constants with same
	 * block level will be added or subtracted. Level refers to parenthesis
	 * nesting level.
	 * 
	 * @param tokensList
	 *            list of tokens to be executed with
	 * @param left
	 *            specify if the column is on left side of expression
	 */
	private IConditionBody computeAdditionSubtraction(IConditionBody condBody, ISQLFragment expression, List<ITokenDescriptor> tokensList,
			boolean left) throws NoTransformationPossibleException
	{
		// Adds up the numbers that are terms of the same parenthesis group. The first number keeps
		// its place, later ones are removed with their sign, and the first is then replaced by the
		// sum. For example, col + 2 + 3 becomes col + 5, and col - 7 + 3 becomes col - 4.
		boolean isDirty = false;

		List<ITokenDescriptor> tokens = tokensList;

		Hashtable<Integer, ArrayList<ITokenDescriptor>> levelTokens = new Hashtable<Integer, ArrayList<ITokenDescriptor>>();

		ArrayList<ITokenDescriptor> ltokens = null;

		Integer curblock = 0;
		Integer blocks = 0;
		Stack<Integer> blockStack = new Stack<Integer>();
		blockStack.add(curblock);

		for (int k = 0; k < tokens.size(); k++)
		{
			ITokenDescriptor tok = tokens.get(k);

            if (tok.getValue().equals("("))
            {
            	// Every "(" gets a fresh id, so sibling groups at the same depth are summed
            	// separately: (1 + 2) * (3 + 4) becomes (3) * (7).
            	curblock = ++blocks;
                blockStack.add(curblock);
            }
            else if (tok.getValue().equals(")"))
            {
                // An unmatched ")" empties the stack. The resulting exception ends the whole
                // simplification.
                blockStack.pop();
                
            	try
            	{
            	    curblock = blockStack.peek();
            	}
            	catch(Exception e)
            	{
            		throw new NoTransformationPossibleException();
            	}
            }
            else if (tok.getTokenClass() == EnumTokenClass.NUMBER)
			{
				// A leading number is collected only when it is not a factor of a following * or
				// /.
				if (k == 0)
				{
					if (levelTokens.containsKey(curblock) == false)
					{
						ltokens = new ArrayList<ITokenDescriptor>();
						levelTokens.put(curblock, ltokens);
					}

					ltokens = levelTokens.get(curblock);

					boolean okright = true;
					okright = (k + 1 >= tokens.size()) || (!tokens.get(k + 1).getValue().equals("*") && !tokens.get(k + 1).getValue().equals("/"));

					if (okright == true)
						ltokens.add(tok);
				}
				else if (k == tokens.size() - 1 && ((k - 1) > 0) && (tokens.get(k -1).getValue().equals("+") || tokens.get(k -1).getValue().equals("-")))
				{
					if (levelTokens.containsKey(curblock) == false)
					{
						ltokens = new ArrayList<ITokenDescriptor>();
						levelTokens.put(curblock, ltokens);
					}

					ltokens = levelTokens.get(curblock);

					boolean okleft = true;

					okleft = (k - 2 < 0) || (!tokens.get(k - 2).getValue().equals("*") && !tokens.get(k - 2).getValue().equals("/"));

					if (okleft == true)
					{
						int toksize = ltokens.size();
						//if there is a minus sign in front of the number, add it to tokens
						if(ltokens.size() > 0 || tokens.get(k -1).getValue().equals("-"))
						{
							ltokens.add(tokens.get(k - 1));
						}

						ltokens.add(tokens.get(k));

						// Two tokens at or before k were removed, so stepping back two makes the
						// loop continue with the first unseen token.
						if (toksize > 0)
						{
							tokens.remove(k);
							tokens.remove(k - 1);

							k--;
							k--;
						}
					}
				}
				else if (k - 1 >= 0 && k + 1 < tokens.size())
				{
					ITokenDescriptor before = tokens.get(k - 1);
					ITokenDescriptor after = tokens.get(k + 1);

					if ((before.getValue().equals("(") || before.getValue().equals("+") || before.getValue().equals("-")) && (after.getValue().equals(")") || after.getValue().equals("+") || after.getValue().equals("-")))
					{
						if (levelTokens.containsKey(curblock) == false)
						{
							ltokens = new ArrayList<ITokenDescriptor>();
							levelTokens.put(curblock, ltokens);
						}

						ltokens = levelTokens.get(curblock);

						boolean okleft = true;
						//a number following a multiplication or division is not added
						if (before.getValue().equals("(") == false)
						{
							if((k - 2) >= 0 && (tokens.get(k -2).getValue().equals("*") || tokens.get(k -2).getValue().equals("/")))
							{
								okleft = false;
							}
						}

						if (okleft == true)
						{
							int toksize = ltokens.size();
							//if there is a minus sign in front of the number, add it to tokens
							if(ltokens.size() > 0 || tokens.get(k -1).getValue().equals("-"))
							{
								ltokens.add(tokens.get(k - 1));
							}

							ltokens.add(tokens.get(k));

							if (toksize > 0)
							{
								tokens.remove(k);
								tokens.remove(k - 1);

								k--;
								k--;
							}
						}
					}
				}
			}
		}

		// now compute them all

		Iterator iterator = levelTokens.keySet().iterator();

		while (iterator.hasNext())
		{
			Integer curBlock = (Integer) iterator.next();
			ArrayList<ITokenDescriptor> toks = levelTokens.get(curBlock);

			// One number, with or without its minus, has nothing to combine with.
			if (toks.size() <= 2)
				continue;

			int rez = computeSum(toks);

			//replace in tokens first index
			curblock = 0;
			blocks = 0;
			blockStack = new Stack<Integer>();
			blockStack.add(curblock);

			// The ids are recomputed with exactly the same numbering as the collection pass, so
			// curblock == curBlock identifies the same group.
			for (int k = 0; k < tokens.size(); k++)
			{
				ITokenDescriptor tok = tokens.get(k);

				if (tok.getValue().equals("("))
				{
					curblock = ++blocks;
					blockStack.add(curblock);
				}
				else if (tok.getValue().equals(")"))
				{
					blockStack.pop();
					curblock = blockStack.peek();
				}
				else if (tok.getTokenClass() == EnumTokenClass.NUMBER && (tok == toks.get(0) || tok == toks.get(1)) && curblock == curBlock)
				{
					// Replaces the number of the group that is the first or second collected token,
					// which is the number that was kept in the list.
					boolean hasToRemoveMinus = false;

					if(k-1 >= 0 && tokens.get(k-1).getValue().equals("-"))
					{
						hasToRemoveMinus = true;
					}
					if (rez >= 0)
					{
						isDirty = true;
						tokens.remove(k);
						tokens.add(k, TokenCreator.createNumber(rez));

						if(hasToRemoveMinus)
						{
							tokens.set(k - 1, TokenCreator.createToken(null, 52));
						}
					}
					//negative result
					else
					{
						// For a negative sum, the number is written as its absolute value. A sign
						// token is inserted only when no "-" already precedes it.
						isDirty = true;
						tokens.remove(k);
						tokens.add(k, TokenCreator.createNumber(Math.abs(rez)));

						if(hasToRemoveMinus == false)
						{
							ITokenDescriptor sign = TokenCreator.createToken(null, 48);
							tokens.add(k, sign);
						}
					}

					// Only one replacement per group.
					break;
				}
			}
		}
		
		if (isDirty == true)
		{
			replaceFirst(condBody, expression, tokens, left);
			methodModifiedTokens = true;
		}

		return condBody;
	}
	
	/**
	 * From various tokens which represent an addition/subtraction of numbers an int value will
	 * be computed.
	 * 
	 * @param tokens
	 *            the list of tokens to be used for computation
	 * @return return int value from computation
	 */
	private int computeSum(ArrayList<ITokenDescriptor> tokens) throws NoTransformationPossibleException
	{
		// Works on a copy, so the caller's list of collected tokens is not changed.
		ArrayList<ITokenDescriptor> retTokens = new ArrayList<ITokenDescriptor>(tokens);

		int resultInt = -99999999;

		// Folds "number sign number" from the left, restarting after each step. The tokens 2 + 3
		// give 5, and the tokens - 7 + 3 give -4.
		for (int i = 0; i < retTokens.size(); i++)
		{
			ITokenDescriptor tok = retTokens.get(i);
			if ((tok.getValue().equals("+") || tok.getValue().equals("-")) && i > 0 && i + 1 < retTokens.size())
			{
				ITokenDescriptor before = retTokens.get(i - 1);
				ITokenDescriptor after = retTokens.get(i + 1);

				if (before.getTokenClass() == EnumTokenClass.NUMBER && after.getTokenClass() == EnumTokenClass.NUMBER)
				{
					int n1 = getNumber(before.getValue());
					boolean hasToRemoveMinus = false;
					// A "-" before the left number makes it negative and is then dropped, so the
					// sign is not applied twice.
					if(i-2 >= 0 && retTokens.get(i-2).getValue().equals("-"))
					{
						n1 = 0 - n1;
						hasToRemoveMinus = true;
					}
					
					int n2 = getNumber(after.getValue());

					if (tok.getValue().equals("-"))
						n2 = 0 - n2;

					int rez = n1 + n2;

					retTokens.remove(i + 1);
					retTokens.remove(i);

					ITokenDescriptor oldToken = retTokens.remove(i - 1);

					ITokenDescriptor token = null;

					if (rez >= 0)
					{
						token = TokenCreator.createNumber(rez);

						token.setParentFragment(oldToken.getParentFragment());
						retTokens.add(i - 1, token);

						if(hasToRemoveMinus)
						{
							retTokens.remove(i - 2);
						}
					}
					else
					{
						//set to positive number
						token = TokenCreator.createNumber(Math.abs(rez));

						token.setParentFragment(oldToken.getParentFragment());
						retTokens.add(i - 1, token);
						
						if(hasToRemoveMinus == false)
						{
							token = TokenCreator.createToken(null, 48);
							
							token.setParentFragment(oldToken.getParentFragment());
							retTokens.add(i - 1, token);
						}
					}

					// reset i value to 0 for every operation
					i = -1;
				}
			}
		}

		// now one number
		if (retTokens.size() == 1 && retTokens.get(0).getTokenClass() == EnumTokenClass.NUMBER)
		{
			resultInt = getNumber(retTokens.get(0).getValue());
		}
		else
		{
			// Only a single number or "-" followed by a number is accepted as a result. Anything
			// else cannot be computed.
			if (retTokens.size() != 2 || retTokens.get(1).getTokenClass() != EnumTokenClass.NUMBER || retTokens.get(0).getValue().equals("-") == false)
				throw new NoTransformationPossibleException();
			
			resultInt = -getNumber(retTokens.get(1).getValue());
		}
		
		return resultInt;
	}

	/**
	 * Method which computes multiplications and divisions of numbers.
	 * A division is computed only if the result is an int value
	 * 
	 * @param tokensList
	 *            list of tokens to be computed
	 * @param left
	 *            if true, the expression is on the left side
	 */
	private IConditionBody computeMultiplicationDivision(IConditionBody condBody, ISQLFragment expression, List<ITokenDescriptor> tokensList, boolean left) throws NoTransformationPossibleException
	{
		// Folds number / number, but only when the division is exact, and then number * number.
		// For example, col + 6 / 3 becomes col + 2, while 7 / 2 is left as it is. Each fold
		// restarts the scan.
		boolean isDirty = false;

		int i;

		List<ITokenDescriptor> tokens = tokensList;

		for (i = 0; i < tokens.size(); i++)
		{
			ITokenDescriptor tok = tokens.get(i);
			if (tok.getValue().equals("/") && i > 0 && i + 1 < tokens.size())
			{
				ITokenDescriptor before = tokens.get(i - 1);
				ITokenDescriptor after = tokens.get(i + 1);
				
				// A division whose left operand is itself a divisor, or whose result is divided
				// again, is skipped. For example, 24 / 6 / 2 stays as written.
				boolean isOkBeforeBefore = false;

				if (i - 2 >= 0)
				{
					String tokenValue = tokens.get(i - 2).getValue();

					if (!tokenValue.equals("/"))
						isOkBeforeBefore = true;
				}
				else
					isOkBeforeBefore = true;
				
				boolean isMinus = false;
				boolean isPlus = false;
				if (after.getValue().equals("-"))
				{
					isMinus = true;
				}
				else if (after.getValue().equals("+"))
				{
					isPlus = true;
				}
				
				int idxAfter = i + 1;

				// Accepts a signed divisor such as 12 / - 3, but only when a number follows the
				// sign.
				if (isMinus || isPlus)
				{
					if ((i + 2 < tokens.size()) && (tokens.get(i + 2).getTokenClass() == EnumTokenClass.NUMBER))
					{
						idxAfter = i + 2;
						after = tokens.get(idxAfter);
					}
					// sign, but not followed by a number
					else
						continue;
				}
				
				boolean isOkAfterAfter = false;

				if ((idxAfter + 1) < tokens.size())
				{
					String tokenValue = tokens.get(idxAfter + 1).getValue();

					if (!tokenValue.equals("/"))
						isOkAfterAfter = true;
				}
				else
					isOkAfterAfter = true;
				
				if (isOkBeforeBefore && isOkAfterAfter && before.getTokenClass() == EnumTokenClass.NUMBER && after.getTokenClass() == EnumTokenClass.NUMBER)
				{
					int n1 = getNumber(before.getValue());
					int n2 = getNumber(after.getValue());
					int rez = -999999999;

					//is integer value, can divide
					if ((n1 % n2) == 0)
					{
						if (n2 == 0)
							throw new NoTransformationPossibleException();
						
						rez = n1 / n2;

						if (isMinus == false)
						{
							if (isPlus)
								tokens.remove(i + 2);

							isDirty = true;
							tokens.remove(i + 1);
							tokens.remove(i);
							ITokenDescriptor oldToken = tokens.remove(i - 1);
							ITokenDescriptor token = TokenCreator.createNumber(rez);

							token.setParentFragment(oldToken.getParentFragment());
							tokens.add(i -1, token);
							i = -1;
						}
						//keep the minus sign
						else
						{
							// 12 / - 3 becomes - 4. The sign stays and the number after it is
							// replaced by the quotient.
							isDirty = true;
							ITokenDescriptor oldToken = tokens.remove(i + 2);
							ITokenDescriptor token = TokenCreator.createNumber(rez);

							token.setParentFragment(oldToken.getParentFragment());
							tokens.add(i + 2, token);
							//remove division sign and the number before
							tokens.remove(i);
							tokens.remove(i - 1);
							i = -1;
						}
					}
				}
			}
		}

		for (i = 0; i < tokens.size(); i++)
		{
			ITokenDescriptor tok = tokens.get(i);
			
			if (tok.getValue().equals("*") && i > 0 && i + 1 < tokens.size())
			{
				// The product is not folded when its left operand is the right operand of a
				// division, since a / 2 * 3 is not a / 6. The same holds when only a sign stands
				// between them, as in a / - 2 * 3.
				boolean isOKBeforeBefore = false;

				if (i - 2 >= 0)
				{
					String valueToken = tokens.get(i - 2).getValue();

					if (!valueToken.equals("*") && !valueToken.equals("("))
					{
						if (valueToken.equals("+") || valueToken.equals("-")) {
							if (i - 3 >= 0) {
								String tempValueToken = tokens.get(i - 3).getValue();
								if (!tempValueToken.equals("/"))
									isOKBeforeBefore = true;
							} else
								isOKBeforeBefore = true;
						}
					} else
						isOKBeforeBefore = true;
				}
                else
					isOKBeforeBefore = true;


				ITokenDescriptor before = tokens.get(i - 1);
				ITokenDescriptor after = tokens.get(i + 1);

				boolean isMinus = false;
				boolean isPlus = false;
				if (after.getValue().equals("-"))
				{
					isMinus = true;
				}
				else if (after.getValue().equals("+"))
				{
					isPlus = true;
				}

				if (isMinus || isPlus)
				{
					if ((i + 2 < tokens.size()) && (tokens.get(i + 2).getTokenClass() == EnumTokenClass.NUMBER))
						after = tokens.get(i + 2);
					else
						continue;
				}

				if (isOKBeforeBefore && before.getTokenClass() == EnumTokenClass.NUMBER && after.getTokenClass() == EnumTokenClass.NUMBER)
				{
					// For example, 2 * 3 * col becomes 6 * col, and col - 2 * 3 becomes col - 6.
					int n1 = getNumber(before.getValue());
					int n2 = getNumber(after.getValue());

					int rez = -999999999;
					rez = n1 * n2;

					if (isMinus == false)
					{
						if (isPlus)
							tokens.remove(i + 2);

						isDirty = true;
						tokens.remove(i + 1);
						tokens.remove(i);
						ITokenDescriptor oldToken = tokens.remove(i - 1);
						ITokenDescriptor token = TokenCreator.createNumber(rez);

						token.setParentFragment(oldToken.getParentFragment());
						tokens.add(i -1, token);
						i = -1;
					}
					else
					{
						isDirty = true;
						ITokenDescriptor oldToken = tokens.remove(i + 2);
						ITokenDescriptor token = TokenCreator.createNumber(rez);

						token.setParentFragment(oldToken.getParentFragment());
						tokens.add(i + 2, token);
						//remove multiplication sign and the number before
						tokens.remove(i);
						tokens.remove(i - 1);
						i = -1;
					}
				}
			}
		}

		if (isDirty == true)
		{
			replaceFirst(condBody, expression, tokens, left);
			methodModifiedTokens = true;
		}

		return condBody;
	}

	private int getNumber(String text)
	{
		// Text that Integer.parseInt rejects, such as a decimal or a value outside the int range,
		// throws NumberFormatException, which ends the simplification as not possible.
		return Integer.parseInt(text);
	}

	//first index of the operand ending at index s: back to the matching "(" or over "name ." pairs
	private int getOperandStart(List<ITokenDescriptor> tokens, int s)
	{
		for (int depth = 0; s > 0; s--)
		{
			if (tokens.get(s).getValue().equals(")"))
				depth++;
			else if (tokens.get(s).getValue().equals("("))
				depth--;
			if (depth == 0)
				break;
		}
		while (s > 1 && tokens.get(s - 1).getValue().equals("."))
			s -= 2;
		return s;
	}

	/**
	 * Method which removes identity elements (multiplication/division by one,
	 * addition of zero) and operations with zero
	 * 
	 * @param tokensList
	 *            list of tokens to be modified
	 * @param left
	 *            if true, try to compute identity element for left side. Else
	 *            on right side
	 */
	private IConditionBody computeIdentityElement(IConditionBody condBody, ISQLFragment expression, List<ITokenDescriptor> tokensList, boolean left)
	{
		boolean isDirty = false;

		List<ITokenDescriptor> tokens = tokensList;

		//remove division by one
		int i;
		for (i = 0; i < tokens.size(); i++)
		{
			ITokenDescriptor tok = tokens.get(i);
			if (tok.getValue().equals("/") && i > 0 && i + 1 < tokens.size())
			{
				ITokenDescriptor before = tokens.get(i - 1);
				ITokenDescriptor after = tokens.get(i + 1);

				boolean isOkBefore = false;

				// ) / 1
				if (before.getValue().equals(")"))
					continue;
				else
				{
					if (i - 2 >= 0)
					{
						if (tokens.get(i -2).getValue().equals("+") || tokens.get(i -2).getValue().equals("-"))
						{
							if (i - 3 >= 0)
							{
								if (! tokens.get(i - 3).getValue().equals("/"))
								{
									isOkBefore = true;
								}
							}
							else
							{
								isOkBefore = true;
							}
						}
						else
						{
							if (! tokens.get(i - 2).getValue().equals("/"))
							{
								isOkBefore = true;
							}
						}
					}
					else
					{
						isOkBefore = true;
					}
				}

				if (isOkBefore == true)
				{
					if (after.getTokenClass() == EnumTokenClass.NUMBER && after.getValue().equals(IDENTITYELEMENTMULTIPLICATION))
					{
						isDirty = true;
						tokens.remove(i + 1);
						tokens.remove(i);

						i = -1;
					}
					// / +1  or  / -1
					else if ((i + 2 < tokens.size() && (after.getValue().equals("+") || after.getValue().equals("-")))
							&& tokens.get(i + 2).getTokenClass() == EnumTokenClass.NUMBER && tokens.get(i + 2).getValue().equals(IDENTITYELEMENTMULTIPLICATION))
					{
						boolean isMinus = after.getValue().equals("-");
						isDirty = true;
						tokens.remove(i + 2);
						tokens.remove(i + 1);
						tokens.remove(i);
						
						//the minus sign has to be applied to the remaining term
						if(isMinus)
						{
							i = getOperandStart(tokens, i - 1) + 1; //i - 2 is now the token before the operand, i - 1 its first token
							if(i - 2 >= 0)
							{
								ITokenDescriptor beforeBefore = tokens.get(i-2);
								
								if(beforeBefore.getValue().equals("-"))
								{
									isDirty = true;
									ITokenDescriptor oldToken = tokens.remove(i-2);
									ITokenDescriptor newToken = TokenCreator.createToken(null, 52);
									newToken.setParentFragment(oldToken.getParentFragment());
									tokens.add(i-2, newToken);
								}
								else if (beforeBefore.getValue().equals("+"))
								{
									isDirty = true;
									ITokenDescriptor oldToken = tokens.remove(i-2);
									ITokenDescriptor newToken = TokenCreator.createToken(null, 48);
									newToken.setParentFragment(oldToken.getParentFragment());
									tokens.add(i-2, newToken);
								}
								else
								{
									isDirty = true;
									ITokenDescriptor newToken = TokenCreator.createToken(null, 48);
									newToken.setParentFragment(before.getParentFragment());
									tokens.add(i-1, newToken);
								}
							}
							else
							{
								isDirty = true;
								ITokenDescriptor newToken = TokenCreator.createToken(null, 48);
								newToken.setParentFragment(before.getParentFragment());
								tokens.add(0, newToken);
							}
						}
						
						//need to reset the iterator
						i = -1;
					}
				}
			}
		}

		//remove multiplication by one
		for (i = 0; i < tokens.size(); i++)
		{
			ITokenDescriptor tok = tokens.get(i);
			
			if (tok.getValue().equals("*") && i > 0 && i + 1 < tokens.size())
			{
				ITokenDescriptor before = tokens.get(i - 1);
				ITokenDescriptor after = tokens.get(i + 1);
				
				boolean isOkBefore = false;

				if (i - 2 >= 0)
				{
					if (tokens.get(i -2).getValue().equals("+") || tokens.get(i -2).getValue().equals("-"))
					{
						if (i - 3 >= 0)
						{
							if (! tokens.get(i - 3).getValue().equals("/"))
							{
								isOkBefore = true;
							}
						}
						else
						{
							isOkBefore = true;
						}
					}
					else
					{
						if (! tokens.get(i - 2).getValue().equals("/"))
						{
							isOkBefore = true;
						}
					}
				}
				else
				{
					isOkBefore = true;
				}

				if (isOkBefore)
				{
					if (after.getTokenClass() == EnumTokenClass.NUMBER && after.getValue().equals(IDENTITYELEMENTMULTIPLICATION))
					{
						boolean isOk = false;
						if((i + 2) < tokens.size())
						{
							isOk = tokens.get(i + 2).getValue().equals("/") == false;
						}
						else 
							isOk = true;

						if (isOk)
						{
							isDirty = true;
							tokens.remove(i + 1);
							tokens.remove(i);
							i = -1;
						}
					}
					// * +1  or  * -1
					else if ((i + 2 < tokens.size() && (after.getValue().equals("+") || after.getValue().equals("-"))) 
							&& tokens.get(i + 2).getTokenClass() == EnumTokenClass.NUMBER && tokens.get(i + 2).getValue().equals(IDENTITYELEMENTMULTIPLICATION))
					{
						boolean isMinus = after.getValue().equals("-");
						boolean isOk = false;
						if ( (i + 3) < tokens.size() ) isOk = tokens.get(i + 3).getValue().equals("/") == false;
						else isOk = true;
						if (isOk){
							isDirty = true;
							tokens.remove(i + 2);
							tokens.remove(i + 1);
							tokens.remove(i);
							if(isMinus){
								i = getOperandStart(tokens, i - 1) + 1;
								if(i - 2 >= 0){
									ITokenDescriptor beforeBefore = tokens.get(i-2);
									if(beforeBefore.getValue().equals("-")){
										isDirty = true;
										tokens.remove(i-2);
										tokens.add(i-2, TokenCreator.createToken(null, 52));
									}else if (beforeBefore.getValue().equals("+")){
										isDirty = true;
										tokens.remove(i-2);
										tokens.add(i-2, TokenCreator.createToken(null, 48));
									}else{
										isDirty = true;
										tokens.add(i-1, TokenCreator.createToken(null, 48));
									}
								}
								else{
									isDirty = true;
									tokens.add(0, TokenCreator.createToken(null, 48));
								}
							}
							i = -1;
						}
					}
					else if (before.getTokenClass() == EnumTokenClass.NUMBER && before.getValue().equals(IDENTITYELEMENTMULTIPLICATION))
					{
						isDirty = true;
						tokens.remove(i);
						tokens.remove(i - 1);

						i = -1;
					}
				}
			}
		}

		//clean up multiplication and division with zero
		for (i = 0; i < tokens.size(); i++)
		{
			ITokenDescriptor tok = tokens.get(i);

			if ((tok.getValue().equals("*") || tok.getValue().equals("/")) && i > 0 && i + 1 < tokens.size())
			{
				ITokenDescriptor before = tokens.get(i - 1);
				ITokenDescriptor after = tokens.get(i + 1);

				if (tok.getValue().equals("*") && after.getTokenClass() == EnumTokenClass.NUMBER && after.getValue().equals(IDENTITYELEMENTADDITION))
				{
					isDirty = true;
					tokens.remove(i);

					ITokenDescriptor tmptoken = tokens.remove(i - 1);

					if (before.getValue().equals(")"))
					{
						for (int k = i - 2; k >= 0; k--)
						{
							ITokenDescriptor removed = tokens.remove(k);

							if (removed.getValue().equals("("))
								break;
						}
					}
					else //remove the qualified column before
					{
						int idx = i - 2;

						if ((idx >= 0) && (idx < tokens.size()))
						{
							tmptoken = tokens.get(idx);

							while((tmptoken.getTokenType() == EnumSQLTypes.SCHEMA || tmptoken.getTokenType() == EnumSQLTypes.TABLE || tmptoken.getTokenType() == EnumSQLTypes.COLUMN || tmptoken.getValue().equals(".")) && idx < tokens.size() && idx >= 0)
							{
								tokens.remove(idx);

								//go backwards
								idx--;

								if(idx < 0)
									break;

								tmptoken = tokens.get(idx);
							}
						}
					}

					i = -1;
				}
				else if (before.getTokenClass() == EnumTokenClass.NUMBER && before.getValue().equals(IDENTITYELEMENTADDITION))
				{
					boolean isOkBefore = false;

					if (i - 2 >= 0)
					{
						if (tokens.get(i -2).getValue().equals("+") || tokens.get(i -2).getValue().equals("-"))
						{
							if (i - 3 >= 0)
							{
								if (! tokens.get(i - 3).getValue().equals("/"))
								{
									isOkBefore = true;
								}
							}
							else
							{
								isOkBefore = true;
							}
						}
						else
						{
							if (! tokens.get(i - 2).getValue().equals("/"))
							{
								isOkBefore = true;
							}
						}
					}
					else
					{
						isOkBefore = true;
					}

					if (isOkBefore)
					{
						//skip a sign after the operator
						if (i + 2 < tokens.size() && (after.getValue().equals("+") || after.getValue().equals("-")))
						{
							after = tokens.get(i + 2);
							tokens.remove(i + 1);
						}

						isDirty = true;
						tokens.remove(i);
						after = tokens.remove(i);

						//remove the parenthesized term
						if (after.getValue().equals("(") && i < tokens.size())
						{
							do
							{
								after = tokens.remove(i);
							}
							while (!after.getValue().equals(")") && i < tokens.size());
						}
						else //remove the qualified column
						{
							if(i < tokens.size())
							{
								ITokenDescriptor tmptoken = tokens.get(i);

								while((tmptoken.getTokenType() == EnumSQLTypes.SCHEMA || tmptoken.getTokenType() == EnumSQLTypes.TABLE || tmptoken.getTokenType() == EnumSQLTypes.COLUMN || tmptoken.getValue().equals(".")) && i < tokens.size())
								{
									tokens.remove(i);
									if (i >= tokens.size())
										break;
									tmptoken = tokens.get(i);
								}
							}
						}

						i = -1;
					}
				}
			}
		}
		
		//remove addition and subtraction of zero
		for (i = 0; i < tokens.size(); i++)
		{
			ITokenDescriptor tok = tokens.get(i);
			if (tok.getTokenClass() == EnumTokenClass.NUMBER && tok.getValue().equals(IDENTITYELEMENTADDITION))
			{
				if (i == 0 && i + 1 < tokens.size())
				{
					ITokenDescriptor after = tokens.get(i + 1);
					if (after.getValue().equals("+"))
					{
						isDirty = true;
						tokens.remove(i + 1);
						tokens.remove(i);

						i = -1;
					}
					else if (after.getValue().equals("-"))
					{
						if ((i + 2 < tokens.size()) && (tokens.get(i + 2).getValue().equals(IDENTITYELEMENTADDITION)))
						{
							isDirty = true;
							tokens.remove(i + 1);
							tokens.remove(i);

							i = -1;
						}
						else
						{
							isDirty = true;
							tokens.remove(i);
							
							i = -1;
						}
						
					}
				}
				else if (i == tokens.size() - 1 && i - 1 > 0)
				{
					ITokenDescriptor before = tokens.get(i - 1);
					if (before.getValue().equals("+") || before.getValue().equals("-"))
					{
						boolean isOk = false;
						//also check to make sure it's not following a / or *
						if (i - 2 > 0)
						{
							if (tokens.get(i -2).getValue().equals("/") || tokens.get(i -2).getValue().equals("*"))
								isOk = false;
							else
								isOk = true;
						}
						else
						{
							isOk = true;
						}
						
						if (isOk)
						{
							isDirty = true;
							tokens.remove(i);
							tokens.remove(i - 1);
							i = -1;
						}
					}
				}
				else if (i - 1 > 0 && i + 1 < tokens.size())
				{
					ITokenDescriptor before = tokens.get(i - 1);
					ITokenDescriptor after = tokens.get(i + 1);
					
					if ((before.getValue().equals("+") || before.getValue().equals("-")) && (after.getValue().equals("+") || after.getValue().equals("-")))
					{
						boolean isOk = false;
						//also check to make sure it's not following a / or *
						if (i - 2 > 0)
						{
							if (tokens.get(i -2).getValue().equals("/") || tokens.get(i -2).getValue().equals("*"))
								isOk = false;
							else
								isOk = true;
						}
						else
						{
							isOk = true;
						}
						
						if (isOk)
						{	
							isDirty = true;
							tokens.remove(i);
							tokens.remove(i - 1);
							i = -1;
						}
					}
				}
			}
		}
		
		if (isDirty == true)
		{
			replaceFirst(condBody, expression, tokens, left);
			methodModifiedTokens = true;
		}

		return condBody;
	}

	/**
	 * Remove unnecessary signs: trailing signs, double signs and plus signs
	 * at the start or after an operator.
	 * 
	 * @param tokensList
	 *            list of tokens to be transformed
	 * @param left
	 *            if true, try to simplify expression on left side. Else on right
	 *            side
	 */
	private IConditionBody resolveSigns(IConditionBody condBody, ISQLFragment expression, List<ITokenDescriptor> tokensList, boolean left)
	{
		// Each change restarts the scan at index 0. A trailing sign is dropped, "- +" keeps only
		// the minus, "+ -" keeps only the minus, "+ +" keeps one plus, and a plus at the start, at
		// the end, or after *, / or ( is dropped.
		boolean isDirty = false;

		List<ITokenDescriptor> tokens = tokensList;

		for (int i = 0; i < tokens.size(); i++)
		{
			ITokenDescriptor tok = tokens.get(i);
			//remove a trailing sign
			if ((tok.getValue().equals("+") || tok.getValue().equals("-")) && i == tokens.size() - 1)
			{
				isDirty = true;
				tokens.remove(i);
				i = -1;
			}
			else if (tok.getValue().equals("-") && i + 1 < tokens.size())
			{
				ITokenDescriptor after = tokens.get(i + 1);
				if (after.getValue().equals("+"))
				{
					isDirty = true;
					//remove plus sign
					tokens.remove(i + 1);
					i = -1;
				}
				else if (after.getValue().equals("-"))
				{
					//replace both signs with a single token
					isDirty = true;
					tokens.remove(i + 1);
					tokens.remove(i);
					tokens.add(i, TokenCreator.createToken(null, 52));
					i = -1;
				}
				else if (after.getValue().equals(IDENTITYELEMENTADDITION))
				{
					if(i == 0)
					{
						isDirty = true;
						tokens.remove(i);
						i = -1; 
					}
					else if(i-1 >= 0)
					{
						// * / (
						if(tokens.get(i - 1).getValue().equals("*") || tokens.get(i - 1).getValue().equals("/") || tokens.get(i - 1).getValue().equals("("))
						{
							isDirty = true;
							tokens.remove(i);
							i = -1; 
						}
					}
				}
			}
			else if (tok.getValue().equals("+") && (i == 0 || i == tokens.size() - 1))
			{
				isDirty = true;
				//remove plus sign
				tokens.remove(i);
				i = -1;
			}
			else if (tok.getValue().equals("+") && i + 1 < tokens.size())
			{
				ITokenDescriptor after = tokens.get(i + 1);
				//remove second plus
				if (after.getValue().equals("+"))
				{
					isDirty = true;
					tokens.remove(i + 1);
					i = -1;
				}
				//plus followed by minus
				else if (after.getValue().equals("-"))
				{
					// For example, col + - 3 becomes col - 3.
					isDirty = true;
					tokens.remove(i);
					i = -1;
				}
				//plus after an operator or an opening parenthesis
				else if (i-1 >= 0 && (tokens.get(i - 1).getValue().equals("/") || tokens.get(i - 1).getValue().equals("*") || tokens.get(i - 1).getValue().equals("(")))
				{
					isDirty = true;
					tokens.remove(i);
					i = -1;
				}
			}
		}
		
		if (isDirty == true)
		{
			replaceFirst(condBody, expression, tokens, left);
			methodModifiedTokens = true;
		}
		
		return condBody;
	}

	/**
	 * Remove unnecessary parenthesis; a minus sign in front of the parenthesis
	 * switches the signs inside.
	 * 
	 * @param tokensList
	 *            list of tokens to be transformed
	 * @param left
	 *            if true, try to simplify expression on left side. Else on right
	 *            side
	 */
	private IConditionBody removeUnnecessaryParenthesis(IConditionBody condBody, ISQLFragment expression, List<ITokenDescriptor> tokensList, boolean left) throws NoTransformationPossibleException
	{
		// Removes a pair of parentheses when that cannot change the value: no * or / touches the
		// group, the group holds a single token, or everything inside and around is
		// multiplication. A "-" in front switches the signs inside before the pair is removed.
		boolean isDirty = false;
		
		List<ITokenDescriptor> tokens = tokensList;
		
		for (int i = 0; i < tokens.size(); i++)
		{
			if (tokens.get(i).getValue().equals("("))
			{
				boolean isMinusInFront = false;
				boolean isMultiplyInFront = false;
				boolean isDivideInFront = false;

				if(i > 0)
				{
					ITokenDescriptor beforeParen = tokens.get(i-1);

					if(beforeParen.getValue().equals("-"))
					{
						isMinusInFront = true;
					}

					if(beforeParen.getValue().equals("*"))
					{
						isMultiplyInFront = true;
					}
					else if(beforeParen.getValue().equals("/"))
					{
						isDivideInFront = true;
					}
				}
				
				if((i - 2) >= 0 && (tokens.get(i - 2).getValue().equals("/") || tokens.get(i - 2).getValue().equals("*")))
					continue;
				
				int curBlock = 0;
				boolean foundRparen = false;
				int j = i + 1;

				boolean isOnlyMultiplyOp = true;
				
				//check for easy special case
				//const < ( - const )
				if((j+2) < tokens.size() && tokens.get(j).getValue().equals("-") && tokens.get(j+1).getTokenClass() == EnumTokenClass.NUMBER && tokens.get(j+2).getValue().equals(")"))
				{
					// A single negated number such as ( - 3 ) needs no grouping, whatever
					// surrounds it. For example, 2 * ( - 3 ) becomes 2 * - 3.
					foundRparen = true;
					j += 2;
				}
				
				if(foundRparen == false)
				{
					for (; j < tokens.size(); j++)
					{
						//if set to false at some point, no need to check
						if(isOnlyMultiplyOp && curBlock == 0)
						{
							// A sign directly after "(" or after * is a unary sign and does not
							// count as an addition.
							if(tokens.get(j).getValue().equals("+") || tokens.get(j).getValue().equals("-"))
							{
								if(j-1 >= i+1)
								{
									if(tokens.get(j-1).getValue().equals("*") == false)
									{
										isOnlyMultiplyOp = false;
									}
								}
							}
						}

						if(isOnlyMultiplyOp)
						{
							if(tokens.get(j).getValue().equals("/"))
							{
								isOnlyMultiplyOp = false;
							}
						}
						
						if (tokens.get(j).getValue().equals("("))
						{
							curBlock++;
						}
						else if (tokens.get(j).getValue().equals(")"))
						{
							if (curBlock <= 0)
							{
								boolean isMultiplyAfter = false;
								boolean isDivideAfter = false;
								
				        		if(j + 1 < tokens.size())
				        		{
			        				ITokenDescriptor tokAfterRparen = tokens.get(j + 1);
			        				if(tokAfterRparen.getValue().equals("*"))
			        				{
			        					isMultiplyAfter = true;
			        				}

			        				if(tokAfterRparen.getValue().equals("/"))
			        				{
			        					isDivideAfter = true;
			        				}
				        		}
				        		
								//no multiplication or division around, a single token inside,
								//or only multiplications inside and around
								if ((isMultiplyAfter == false && isDivideAfter == false && isDivideInFront == false && isMultiplyInFront == false)
										|| j - i == 2
										|| ((isMultiplyInFront || isMultiplyAfter) && isDivideInFront == false && isDivideAfter == false && isOnlyMultiplyOp))
								{
									// For example, (col + 2) alone becomes col + 2 and 2 * (3 *
									// col) becomes 2 * 3 * col, but 2 * (col + 1) and 6 / (2 *
									// col) are kept.
									foundRparen = true;
								}
								break;
							}
							else
							{
								curBlock--;
							}
						}
					}
				}
				
				//remove
				if (foundRparen == true)
				{
					// - ( X - Y) <= 1
					if (isMinusInFront)
					{
						// curBlock is 0 here because the search above only stops at the matching
						// ")" of this depth.
						int k = i + 1;
						for (; k < tokens.size(); k++)
						{
							if (tokens.get(k).getValue().equals("("))
							{
								curBlock++;
							}
							else if (tokens.get(k).getValue().equals(")"))
							{
								if (curBlock <= 0)
								{
									//final one, same as found, do nothing
									break;
								}
								else
								{
									curBlock--;
								}
							}
							else
							{
								if (curBlock == 0)
								{
									ITokenDescriptor tok = tokens.get(k);
									
									//switch the signs inside the parenthesis
									if(tok.getValue().equals("+"))
									{
										isDirty = true;
										tokens.remove(k);
										tokens.add(k, TokenCreator.createToken(null, 48));
									}
			            			else if(tok.getValue().equals("-"))
			            			{
			            				isDirty = true;
			            				tokens.remove(k);
			            				tokens.add(k, TokenCreator.createToken(null, 52));
			            			}
			            		}
							}
						}

						// The ")" at j is removed before the "(" at i, so that removing i does not
						// shift j.
						tokens.remove(j);
						tokens.remove(i);

						if (i > 0)
						{
							ITokenDescriptor before = tokens.get(i - 1);
							
							if(before.getValue().equals("-") == false)
								throw new NoTransformationPossibleException();

							// The inner signs were already switched. When the first inner token is
							// a sign, the outer minus is dropped so the sign is not applied twice.
							ITokenDescriptor after = tokens.get(i);								

							if(after.getValue().equals("+") || after.getValue().equals("-"))
							{
								isDirty = true;
								tokens.remove(i - 1);
								i--;
							}
						}

						//remove a leading plus
						if(tokens.get(0).getValue().equals("+"))
						{
							isDirty = true;
							tokens.remove(0);
							i--;
						}
						
						//recheck after modification
						i--;
					}					

					else {
						isDirty = true;
						tokens.remove(j);
						tokens.remove(i);

						//now look before (
						if (i > 0) {
							
							ITokenDescriptor before = tokens.get(i - 1);
							ITokenDescriptor after = tokens.get(i);

							//+(-2) --> -2
							if (before.getValue().equals("+") && after.getValue().equals("-")) {
								isDirty = true;
								tokens.remove(i - 1);
								i--;
							}
							//+(+2) --> +2
							else if (before.getValue().equals("+") && after.getValue().equals("+")) {
								isDirty = true;
								tokens.remove(i);
								i--;
							}
							//-(-2) --> +2
							else if (before.getValue().equals("-") && after.getValue().equals("-")) {
								isDirty = true;
								tokens.remove(i);
								tokens.add(i, TokenCreator.createToken(null, 52));
								tokens.remove(i - 1);
								i--;
							}
						}

						if (tokens.get(0).getValue().equals("+")) {
							isDirty = true;
							tokens.remove(0);
							i--;
						}
					}

					// Several decrements may push i below -1. Clamping makes the loop's increment
					// restart at index 0 instead of reading a negative index.
					if(i < -1){
						i = -1;
					}
				}
			}
		}

		if (isDirty == true)
		{
			replaceFirst(condBody, expression, tokens, left);
			methodModifiedTokens = true;
		}
		
		return condBody;
	}

	/**
	 * Method will create a new Expression based on the list of tokens and
	 * will replace with it the first fragment owned by the expression
	 * 
	 * @param condBody
	 *            condition body to be transformed
	 * @param expression
	 *            the expression whose first owned fragment is replaced
	 * @param tokens
	 *            the new tokens which will replace the old ones
	 * @param left
	 *            if true, replace on left side. Else on right side
	 */
	private void replaceFirst(IConditionBody condBody, ISQLFragment expression, List<ITokenDescriptor> tokens, boolean left)
	{
		ISQLFragment newExpression;

		// Requires myFragCreator, which fixProblem sets. The token list is turned into a new
		// expression fragment.
		newExpression = myFragCreator.createExpression(tokens);

		ISQLFragment[] ownedFragments = expression.getOwnedFragments();
		// The expression must have at least one owned fragment. Only the first one is replaced,
		// inside the side of condBody that is current now.
		ISQLFragment oldFrag = ownedFragments[0];
		
		FragmentModifier.replaceFirst(left ? condBody.getLeftExpression() : condBody.getRightExpression(), oldFrag, newExpression);
	}

	/**
	 * Overriding parent method to check if condition body really has problems!
	 * Optimization and other transformations will be not taken care of!
	 * 
	 * @param condBody
	 *            codition body to be checked
	 * @param analyzer
	 *            analyzer of the statement
	 * @param currentCatalog
	 *            represents current catalog
	 * 
	 * @return true if the condition body can be transformed
	 */
	@Override
	protected boolean hasProblems(IConditionBody condBody, SQLStatementAnalyzer analyzer, String currentCatalog)
	{
		// Follows the same checks as fixProblem and adds a rejection of a division by a
		// parenthesised group containing an index column. It reports a problem when there is an
		// identity element or constant arithmetic to fold, a term to move, or an empty string to
		// remove.
		ISQLFragment leftExp = condBody.getLeftExpression();
		ISQLFragment rightExp = condBody.getRightExpression();

		//both sides are needed and the operator has to be a comparison
		if (leftExp == null || rightExp == null || TransformationsUtils.isComparisonOperator(condBody.getOperator()) == false)
			return false;

		boolean couldOptimizeLeft = true;
		List<IColumnName> leftIndexColumns = getIndexColumns(leftExp, analyzer, 1, currentCatalog);
		if(leftIndexColumns == null || leftIndexColumns.size() != 1)
			couldOptimizeLeft = false;
		
		boolean couldOptimizeRight = true;
		List<IColumnName> rightIndexColumns = getIndexColumns(rightExp, analyzer, 1, currentCatalog);
		if(rightIndexColumns == null || rightIndexColumns.size() != 1)
			couldOptimizeRight = false;
		
		if(!couldOptimizeLeft && !couldOptimizeRight)
			return false;
		
		//get all tokens from left expression and from right expression
		List<ITokenDescriptor> leftTokens = getTokensForMath(leftExp);
		List<ITokenDescriptor> rightTokens = getTokensForMath(rightExp);

		if (leftTokens != null && rightTokens != null)
		{
			if (hasJoinCondition(leftTokens) || hasJoinCondition(rightTokens))
			{
				return false;	
			}

			if((couldOptimizeLeft && isOnlyColumnInExpression(leftExp, leftTokens)) || (couldOptimizeRight && isOnlyColumnInExpression(rightExp, rightTokens)))
			{
				return false;
			}

			// A division by a group containing the index column cannot be moved across the
			// comparison.
			if((couldOptimizeLeft && hasDivideToColumnExpression(leftTokens, leftIndexColumns)) || (couldOptimizeRight && hasDivideToColumnExpression(rightTokens, rightIndexColumns)))
			{
				return false;
			}
			
			if((couldOptimizeLeft && noTransfPosibleForExpression(leftExp, leftTokens, leftIndexColumns)) || (couldOptimizeRight && noTransfPosibleForExpression(rightExp, rightTokens, rightIndexColumns)) )
			{
				return false;
			}
			
			//now check if we have problems
			if(couldOptimizeLeft && (hasReduceIdentityProblems(leftTokens) || hasComputeValuesProblems(leftTokens)))
			{
				return true;
			}
			if(couldOptimizeRight && (hasReduceIdentityProblems(rightTokens) || hasComputeValuesProblems(rightTokens)))
			{
				return true;
			}			
			if(couldOptimizeLeft && (canTransfromToTheOtherSide(leftTokens, leftIndexColumns)))
			{
				return true;
			}			
			if(couldOptimizeRight && (canTransfromToTheOtherSide(rightTokens, rightIndexColumns)))
			{
				return true;
			}			
		}
		
		// Reached also when either token list is null, because the string reduction uses its own
		// token filter.
		if(canTransformString(condBody, leftIndexColumns, rightIndexColumns))
		{
			return true;
		}
		
		return false;
	}	

	//no transformation for divisions by zero or by columns, and for multiplications of columns
	private boolean noTransfPosibleForExpression(ISQLFragment expression, List<ITokenDescriptor> tokenList, List<IColumnName> indexColumnList)
	{
		// Any null argument counts as not transformable.
		if (expression == null || tokenList == null || indexColumnList == null)
			return true;
		
		for (int i=0; i<tokenList.size(); i++)
		{
			if (tokenList.get(i).getValue().equals("/") && i + 1 < tokenList.size())
			{
				if(tokenList.get(i + 1).getValue().equals(IDENTITYELEMENTADDITION))
					return true;
				
				else if (i + 2 < tokenList.size() && tokenList.get(i + 2).getValue().equals(IDENTITYELEMENTADDITION) 
						&& (tokenList.get(i + 1).getValue().equals("-") || tokenList.get(i + 1).getValue().equals("+")))
					return true;
				
				else if (isColumnStaring(i + 1, tokenList))
					return true;
				
				else if (i + 2 < tokenList.size() && isColumnStaring(i + 2, tokenList) 
						&& (tokenList.get(i + 1).getValue().equals("-") || tokenList.get(i + 1).getValue().equals("+")))
					return true;
			}				
		
			// A column times a column, possibly qualified or signed, as in a * t . b, cannot be
			// reduced to a single column.
			if (tokenList.get(i).getValue().equals("*") && i - 1 >= 0 && i + 1 < tokenList.size() && tokenList.get(i - 1).getTokenType() == EnumSQLTypes.COLUMN)
			{
				if (isColumnStaring(i + 1, tokenList))
					return true;
				
				else if (i + 2 < tokenList.size() && isColumnStaring(i + 2, tokenList) 
						&& (tokenList.get(i + 1).getValue().equals("-") || tokenList.get(i + 1).getValue().equals("+")))
					return true;
			}					
		}
		
		return false;
	}
	
	private boolean isOnlyColumnInExpression(ISQLFragment expression, List<ITokenDescriptor> tokens)
	{
		// True only when the expression has exactly one column fragment and its tokens equal all
		// the expression's tokens by value and order. The tokens t . col qualify; col + 1 does
		// not. The expression must not be null.
		ISQLFragment[] columnNames = expression.getFragments(EnumFragmentType.COLUMNNAME);

		if (columnNames.length == 1)
		{
			List<ITokenDescriptor> testTokens = getTokensForMath(columnNames[0]);
			
			//the tokens of the column have to be all the tokens of the expression
			if (testTokens != null && testTokens.size() == tokens.size())
			{
				int i = 0;
				while (i < testTokens.size())
				{		
					if(testTokens.get(i).getValue().equals(tokens.get(i).getValue()) == false)
						break;
					else
						i++;
				}
				
				if (i >= testTokens.size())
					return true;
				else
					return false;
			}
		}

		return false;
	}
	
	/**
	 * Method which verify if there is join condition in expression
	 * 
	 * If the statemnt contains at least one join condition,
	 * Arithmetical expression will be not transformed!
	 * 
	 * @param tokens
	 *            the tokens of fragment to be checked
	 */
	private boolean hasJoinCondition(List<ITokenDescriptor> tokens)
	{
		if (tokens == null)
			return false;
		
		for (int i = 0; i < tokens.size(); i++)
		{
			// Matches the tokens column ( + ), which marks a join condition. Such conditions are
			// never rewritten.
			ITokenDescriptor tok = tokens.get(i);
			//column (+)
			if (i >= 2 && tok.getValue().equals("+") && (i + 1) < tokens.size() && tokens.get(i + 1).getValue().equals(")") && (i - 1) >= 0 && tokens.get(i - 1).getValue().equals("(") && tokens.get(i - 2).getTokenType() == EnumSQLTypes.COLUMN)
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Method responsible for searching index columns in expression
	 * 
	 * @param expression
	 *            SQL expression to be rationalized
	 * @param analyzer
	 *            represents analyzer corresponding to current sql statement
	 * @param limit
	 *            the search stops when more index columns than this are found
	 * @param currentCatalog
	 *            represents current catalog
	 */
	private List<IColumnName> getIndexColumns(ISQLFragment expression, SQLStatementAnalyzer analyzer, int limit, String currentCatalog)
	{
		// A null fragment array gives null, which callers treat as a side with no usable index
		// column.
		ISQLFragment[] columns = expression.getFragments(EnumFragmentType.COLUMNNAME);
		if (columns == null)
			return null;

		List<IColumnName> indexColumns = new ArrayList<IColumnName>();
		for (ISQLFragment column : columns)
		{
			if (isColumnIndexed((IColumnName) column, analyzer, currentCatalog))
			{
				indexColumns.add((IColumnName) column);
				// Stops once the list is larger than limit, so callers see at most limit + 1
				// entries.
				if (indexColumns.size() > limit)
					return indexColumns;
			}
		}

		return indexColumns;
	}
	
	//checks for a column multiplied or divided by one, or a column added to or subtracted with zero
	private boolean hasReduceIdentityProblems(List<ITokenDescriptor> tokens)
	{
		if (tokens == null || tokens.size() == 0)
		{
			return false;
		}
		
		int idx = -1;
		for(ITokenDescriptor tok : tokens)
		{
			idx++;
			if(tok.getType() != 50 && tok.getType() != 55 && tok.getType() != 67)
				continue;

			//column op 1
			if(idx > 0 && tokens.size() > (idx + 1) && tokens.get(idx + 1).getTokenClass() == EnumTokenClass.NUMBER
					&& tokens.get(idx + 1).getValue().equals(IDENTITYELEMENTMULTIPLICATION)
					&& tokens.get(idx - 1).getTokenClass() == EnumTokenClass.TOKEN
					&& tokens.get(idx - 1).getTokenType() == EnumSQLTypes.COLUMN)
			{
				return true;
			}

			//1 * column
			if (tok.getType() == 50 && idx > 0 && tokens.size() > (idx + 1)
					&& tokens.get(idx - 1).getTokenClass() == EnumTokenClass.NUMBER
					&& tokens.get(idx - 1).getValue().equals(IDENTITYELEMENTMULTIPLICATION)
					&& tokens.get(idx + 1).getTokenClass() == EnumTokenClass.TOKEN
					&& tokens.get(idx + 1).getTokenType() == EnumSQLTypes.COLUMN)
			{
				return true;
			}
		}
		
		idx = -1;
		
		//check for pluses and minuses
		for(ITokenDescriptor tok : tokens)
		{
			idx++;
			if(tok.getType() != 52 && tok.getType() != 48)
				continue;

			//column op 0
			if(idx > 0 && tokens.size() > (idx + 1) && tokens.get(idx + 1).getTokenClass() == EnumTokenClass.NUMBER
					&& tokens.get(idx + 1).getValue().equals(IDENTITYELEMENTADDITION)
					&& tokens.get(idx - 1).getTokenClass() == EnumTokenClass.TOKEN
					&& tokens.get(idx - 1).getTokenType() == EnumSQLTypes.COLUMN)
			{
				if ((idx - 2 >= 0)
						? (!canExecuteOpertation(tokens.get(idx - 2), tok) && idx + 2 < tokens.size()
								&& !canExecuteOpertation(tokens.get(idx + 2), tok))
						: (idx + 2 < tokens.size() && !canExecuteOpertation(tokens.get(idx + 2), tok)))
					continue;

				return true;
			}

			//0 op column
			if(idx > 0 && tokens.size() > (idx + 1) && tokens.get(idx - 1).getTokenClass() == EnumTokenClass.NUMBER
					&& tokens.get(idx - 1).getValue().equals(IDENTITYELEMENTADDITION)
					&& tokens.get(idx + 1).getTokenClass() == EnumTokenClass.TOKEN
					&& tokens.get(idx + 1).getTokenType() == EnumSQLTypes.COLUMN
					&& ((idx - 2 >= 0)
						? (canExecuteOpertation(tokens.get(idx - 2), tok) || idx + 2 >= tokens.size()
								|| canExecuteOpertation(tokens.get(idx + 2), tok))
						: (idx + 2 >= tokens.size() || canExecuteOpertation(tokens.get(idx + 2), tok))))
			{
				return true;
			}
		}					
		
		return false;
	}
	
	private boolean canExecuteOpertation(ITokenDescriptor nearbyOperation, ITokenDescriptor currentOperation)
	{
		if(currentOperation.getType() == 52)
		{
			return true;
		}

		if(currentOperation.getType() == 48)
		{
			if(nearbyOperation.getType() == 52 || nearbyOperation.getType() == 48 || nearbyOperation.getType() == 35 || nearbyOperation.getType() == 36)
			{
				return true;
			}
		}
		
		return false;
	}
		
	/**
	 * Method responsible for extracting from a fragment the tokens of an arithmetical expression;
	 * white space and comments are skipped
	 * 
	 * @param frag
	 *            fragment to be used
	 * @return the tokens, or null if the fragment contains a token that does not belong to an arithmetical expression
	 */
	private List<ITokenDescriptor> getTokensForMath(ISQLFragment frag)
	{
		// Returns null as soon as one token does not belong to an arithmetical expression, so
		// callers reject the whole side. White space and comments are dropped, so indexes in this
		// list do not match token positions in the fragment.
		if (frag == null)
			return null;

		// A new list each time, so callers may edit it freely before passing it to replaceFirst.
		List<ITokenDescriptor> tokens = new ArrayList<ITokenDescriptor>();

		for (ITokenDescriptor token : frag.getTokens())
		{
			//ignore comments and white space
			if(token.getTokenClass() == EnumTokenClass.WS || token.getTokenClass() == EnumTokenClass.SINGLE_LINE_COMMENT || token.getTokenClass() == EnumTokenClass.MULTI_LINE_COMMENT)
				continue;	
			
			if (token.getTokenClass() == EnumTokenClass.NUMBER 
					|| (token.getTokenClass() == EnumTokenClass.TOKEN 
						&& token.getTokenType() == EnumSQLTypes.COLUMN)
					|| token.getType() == 52 
					|| token.getType() == 48 
					|| token.getType() == 50 
					|| token.getType() == 67 
					|| token.getType() == 55 
					|| token.getType() == 35 
					|| token.getType() == 36
					|| token.getType() == 39
					|| (token.getType() == 11 
						&& token.getTokenType() != EnumSQLTypes.ROUTINE)
					|| token.getValue().equals("+") 
					|| token.getValue().equals("-") 
					|| token.getValue().equals("*") 
					|| token.getValue().equals("/") 
					|| token.getValue().equals("(") 
					|| token.getValue().equals(")") 
					|| token.getValue().equals("."))
			{
				tokens.add(token);
			}
			else //something it does not recognize
			{
				return null;
			}
		}

		return tokens;
	}
	
	/**
	 * Method responsible for extracting from a fragment the tokens of a string expression;
	 * white space and comments are skipped
	 * 
	 * @param frag
	 *            fragment to be used
	 * @return the tokens, or null if the fragment contains a token that is not recognized
	 */
	private List<ITokenDescriptor> getTokensForStringTransformation(ISQLFragment frag)
	{
		// Same contract as getTokensForMath, but with the token set used for string concatenation.
		// Plain numbers are not accepted here.
		if (frag == null)
			return null;

		List<ITokenDescriptor> tokens = new ArrayList<ITokenDescriptor>();

		for (ITokenDescriptor token : frag.getTokens())
		{
			//ignore comments and white space
			if(token.getTokenClass() == EnumTokenClass.WS || token.getTokenClass() == EnumTokenClass.SINGLE_LINE_COMMENT || token.getTokenClass() == EnumTokenClass.MULTI_LINE_COMMENT)
				continue;	
			
			if ((token.getTokenClass() == EnumTokenClass.TOKEN 
					&& token.getTokenType() == EnumSQLTypes.COLUMN)
					|| token.getType() == 54 
					|| token.getType() == 52
					|| token.getType() == 104
					|| token.getType() == 21
					|| token.getType() == 35
					|| token.getType() == 36
					|| token.getType() == 39
					|| token.getType() == 11)
			{
				tokens.add(token);
			}
			else //something it does not recognize
			{
				return null;
			}
		}

		return tokens;
	}
	
	private boolean hasComputeValuesProblems(List<ITokenDescriptor> tokens)
	{
		if (tokens == null || tokens.size() <= 0)
		{
			return false;
		}
		
		if(hasComputeValuesMultiplicationDivisionProblems(tokens))
		{
			return true;
		}
		
		else if(hasComputeValuesAdditionSubstractProblems(tokens))
		{
			return true;
		}		
										
		return false;
	}

	//checks for additions or subtractions of two numbers which can be computed
	private boolean hasComputeValuesAdditionSubstractProblems(List<ITokenDescriptor> tokens)
	{
		int idx = -1;
		for(ITokenDescriptor tok : tokens)
		{
			idx++;
			
			if(tok.getType() != 52 && tok.getType() != 48)
				continue;

			//n op n
			if(idx > 0 && tokens.size() > (idx + 1) 
					&& tokens.get(idx + 1).getTokenClass() == EnumTokenClass.NUMBER && tokens.get(idx - 1).getTokenClass() == EnumTokenClass.NUMBER)
			{
				if ((idx - 2 >= 0)
						? (!canExecuteOpertation(tokens.get(idx - 2), tok) && idx + 2 < tokens.size()
								&& !canExecuteOpertation(tokens.get(idx + 2), tok))
						: (idx + 2 < tokens.size() && !canExecuteOpertation(tokens.get(idx + 2), tok)))
					continue;

				return true;
			}
			
			if(idx > 0 && tokens.size() > (idx + 1) && tokens.get(idx - 1).getTokenClass() == EnumTokenClass.NUMBER
					&& tokens.get(idx + 1).getTokenClass() == EnumTokenClass.NUMBER
					&& ((idx - 2 >= 0)
						? (canExecuteOpertation(tokens.get(idx - 2), tok) || idx + 2 >= tokens.size()
								|| canExecuteOpertation(tokens.get(idx + 2), tok))
						: (idx + 2 >= tokens.size() || canExecuteOpertation(tokens.get(idx + 2), tok))))
				return true;
		}												
		
		return false;
	}

	//checks for multiplications, divisions or modulus of two numbers
	private boolean hasComputeValuesMultiplicationDivisionProblems(
			List<ITokenDescriptor> tokens) {
		int idx = -1;
		for(ITokenDescriptor tok : tokens)
		{
			idx++;
			if(tok.getType() == 50 || tok.getType() == 55 || tok.getType() == 67)
			{
				//check that before and after have constant value							
				if(idx > 0 && tokens.size() > (idx + 1) && tokens.get(idx + 1).getTokenClass() == EnumTokenClass.NUMBER && tokens.get(idx - 1).getTokenClass() == EnumTokenClass.NUMBER)
					return true;
			}						
		}												
		
		//found nothing if it got this far
		return false;
	}

	/**
	 * Method which checks if the expression has more than one token and at most one index column,
	 * so that parts of it can be moved to the other side
	 * 
	 * @param tokens list of tokens in the expression to be checked
	 * @param indexColumns index columns of the expression
	 */
	private boolean canTransfromToTheOtherSide(List<ITokenDescriptor> tokens, List<IColumnName> indexColumns)
	{
		// Called only for a side with exactly one index column, so this reduces to the side having
		// more than one token.
		if(tokens.size() > 1 && indexColumns.size() <= 1)
			return true;
		
		return false;
	}
	
	private boolean canTransformString(IConditionBody condBody, List<IColumnName> leftIndexColumns, List<IColumnName> rightIndexColumns)
	{
		ITokenDescriptor operator = condBody.getOperator();
		
		//only operator type 51 is allowed
		if(operator == null || operator.getType() != 51)
		{
			//nothing to transform here
			return false;
		}
		
		ISQLFragment leftExp = condBody.getLeftExpression();
		ISQLFragment rightExp = condBody.getRightExpression();
		
		// Either side is enough. transformString then checks and reduces both sides on its own.
		List<ITokenDescriptor> leftTokens = getTokensForStringTransformation(leftExp);
		
		if(leftTokens != null && leftTokens.size() > 0 && leftIndexColumns.size() == 1 && isTransformStringExpression(leftTokens))
		{
			return true;
		}

		List<ITokenDescriptor> rightTokens = getTokensForStringTransformation(rightExp);
		
		if(rightTokens != null && rightTokens.size() > 0 && rightIndexColumns.size() == 1 && isTransformStringExpression(rightTokens))
		{
			//left not transformable, right is
			return true;
		}
		
		return false;
	}
	
	//checks for an empty string combined with a column
	private boolean isTransformStringExpression(
			List<ITokenDescriptor> tokens) {
		
		// For example, the tokens col op '' or '' op t . col match when the operator type is 54,
		// 104 or 52.
		int idx = -1;
		for(ITokenDescriptor tok : tokens)
		{
			idx++;
			
			if(idx > 0 && idx + 1 < tokens.size() && (tok.getType() == 54 || tok.getType() == 104 || tok.getType() == 52))
			{							
				//column op ''
				if((tokens.get(idx - 1).getTokenType() == EnumSQLTypes.COLUMN) 
						&& (tokens.get(idx + 1).getType() == 21) 
						&& (tokens.get(idx + 1).getValue().equals(SQLEMPTYSTRING)))
				{
					return true;
				}
				//'' op column
				else if((isColumnStaring(idx + 1, tokens)) 
						&& (tokens.get(idx - 1).getType() == 21) 
						&& (tokens.get(idx - 1).getValue().equals(SQLEMPTYSTRING)))
				{
					return true;
				}
			}
		}												
		
		return false;
	}

	//checks if a (qualified) column starts at the given index
	private boolean isColumnStaring(int index, List<ITokenDescriptor> tokens)
	{
		// Walks over schema, table, column and "." tokens and is true at the first COLUMN token.
		// Any other token, or an index past the end, gives false.
		for (int u = index; u < tokens.size(); u++)
		{
			ITokenDescriptor tok = tokens.get(u);
			
			if (tok.getTokenType() == EnumSQLTypes.SCHEMA || tok.getTokenType() == EnumSQLTypes.TABLE || tok.getTokenType() == EnumSQLTypes.COLUMN || tok.getValue().equals("."))
			{
				if (tok.getTokenType() == EnumSQLTypes.COLUMN)
					return true;
			}
			else
				break;
		}
		
		return false;
	}

	//checks if the first division is by a parenthesized expression that contains an index column
	private boolean hasDivideToColumnExpression(List<ITokenDescriptor> tokens, List<IColumnName> indexedColumns)
	{
		// Only the first "/" is examined. For example, 10 / (col + 1) is true when col is an index
		// column, compared ignoring case.
		int index = 0;
		while (index < tokens.size())
		{
			if (tokens.get(index).getValue().equals("/"))
				break;
			else
				index++;
		}
		
		// A "/" that is the last token, or no "/" at all, gives false.
		if (index < tokens.size() - 1)
		{
			index++;
			List<ITokenDescriptor> tokensAfterDiv = tokens.subList(index, tokens.size());
			
			if (tokensAfterDiv.size() > 2 && tokensAfterDiv.get(0).getValue().equals("("))
			{
				int block = 0;
				int indexRparen = -1;
				
				for (int i = 1; i < tokensAfterDiv.size(); i++)
				{
					if (tokensAfterDiv.get(i).getValue().equals(")"))
					{
						if (block == 0)
						{
							indexRparen = i;
							break;
						}
						else
							block--;
					}
					else if (tokensAfterDiv.get(i).getValue().equals("("))
						block++;
				}
				
				if (indexRparen != -1)
				{
					for (IColumnName indexedColumn : indexedColumns)
					{
						for (int i = 1; i < indexRparen; i++)
						{
							if (tokensAfterDiv.get(i).getValue().equalsIgnoreCase(indexedColumn.getName().getValue()))
								return true;
						}
					}
					
					return false;
				}
				else
					return false;
			}
			else
				return false;
		}
		else
			return false;
	}
}
