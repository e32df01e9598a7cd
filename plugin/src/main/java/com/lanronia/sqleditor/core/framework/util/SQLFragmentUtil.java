package com.lanronia.sqleditor.core.framework.util;

import com.idera.sql.facilities.describe.SQLObjectDescription;
import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;
import com.idera.sql.utils.TokenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * A collection of various SQL fragment utility methods
 * 
 */
public final class SQLFragmentUtil
{
	private SQLFragmentUtil()
	{
	    // no instantiation
	}
	
	/**
	 * Checks whether the given fragment can be folded
	 * @param fragment the fragment
	 * @return true if the fragment can be folded
	 */
	public static boolean canFold(ISQLFragment fragment)
	{
		return SQLObjectDescription.canFold(fragment);
	}
	
	/**
	 * Gets the foldable sub-fragments of this main fragment
	 * 
	 * @param fragment the main fragment
	 * @return the foldable children
	 */
	public static ArrayList<ISQLFragment> getFoldableChildren(ISQLFragment fragment)
	{
		ArrayList<ISQLFragment> foldableChildren = new ArrayList<ISQLFragment>();
		// A foldable child is returned without searching inside it; only non-foldable children are
		// descended into. Results come in child order, depth first. A fragment with no foldable
		// descendants gives an empty list.
		ISQLFragment[] children = fragment.getOwnedFragments();
		
		for(int i=0;i<children.length;i++)
		{
			if(canFold(children[i]))
			{
				foldableChildren.add(children[i]);
			}
			else
			{
				foldableChildren.addAll(getFoldableChildren(children[i]));
			}
		}
			
		return foldableChildren;
	}
	
	/**
	 * check if statement is a context change statement
	 * @param statement
	 * @return true if is a context change statement
	 */
	public static boolean isContextChangeStatement(ISQLFragment statement) 
	{
		// Only USE statements count as a context change.
		if (statement.getType() == EnumFragmentType.USE)
		{
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Gets the length of the fragment with any trailing whitespace and EOF tokens excluded
	 * @param fragment the fragment
	 * @return the length without trailing whitespace
	 */
	public static int getLengthNoTrailingWS(ISQLFragment fragment)
	{
		int sub=0;
		List<ITokenDescriptor> tokens = fragment.getTokens();
		ListIterator<ITokenDescriptor> tokReverseIter = tokens.listIterator(tokens.size());
		boolean doneEndingWS=false;
		
		// Tokens are walked from the end. Null tokens are skipped without stopping the walk, and
		// the first token that is neither whitespace nor EOF ends it.
		while(tokReverseIter.hasPrevious() && !doneEndingWS)
		{
			ITokenDescriptor token = tokReverseIter.previous();
			if(token != null)
			{
				if(TokenUtils.isEOF(token) || TokenUtils.isWS(token))
				{
					sub += token.getLength();
				}
				else
				{
					doneEndingWS=true;
				}
			}
		}				
		
		// Example: SQL length 20 whose last tokens are a space of length 1 and an EOF of length 0
		// gives 19.
		return (fragment.getSQLLength() - sub);
	}

	/**
	 * 
	 * @param fragmentManager
	 * @return true if there is at least one syntactic error parsed so far, false otherwise
	 */
	public static boolean hasSyntacticErrors(IFragmentManager fragmentManager){
		return !fragmentManager.getErrors().isEmpty();		
	}
	
	/**
	 * Check if statement is not a executable statement.<br>
	 * A non executable statement is one of the following type: EnumFragmentType.SQLPLUSCOMMAND, EnumFragmentType.CLPCOMMAND, EnumFragmentType.INTERPRETEDCOMMAND
	 * @param statement
	 * @return true if <code>statement</code> is a not a executable statement
	 */
	public static boolean isNonExecutableStatement(ISQLFragment statement) 
	{
		if (statement.getType() == EnumFragmentType.SQLPLUSCOMMAND
				|| statement.getType() == EnumFragmentType.CLPCOMMAND
				|| statement.getType() == EnumFragmentType.INTERPRETEDCOMMAND)
		{
			return true;
		}
		
		return false;
	}
}
