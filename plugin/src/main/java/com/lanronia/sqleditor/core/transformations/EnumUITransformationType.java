/*
 * Pairs each user-visible transformation kind with a display name and a message from the Messages
 * bundle, and maps EnumTransformationType values onto these constants. Several constants override
 * getMessage to pick a message by parser version, so callers pass the version of the SQL being
 * shown; the others ignore the argument. NONE has an empty name and message and is also the result
 * for any type without a mapping.
 */
package com.lanronia.sqleditor.core.transformations;

import com.lanronia.sqleditor.core.framework.impl.Messages;
import com.idera.sql.model.infrastructure.EnumParserVersion;

/** Types of transformations visible to the user.
 *
 */

public enum EnumUITransformationType{
	
	/**
	 * NONE stores empty strings rather than null, so getName and getMessage return "" for it.
	 */
	NONE ("",""),
	NULL_COMPARISON(Messages.NullComparison_Name,Messages.NullComparison_Message), 
	/**
	 * Many constants share Messages.Expression_Name as their name, so the name alone does not
	 * identify a constant; only the message tells them apart.
	 */
	NULL_COLUMN(Messages.Expression_Name,Messages.NullColumn_Message), 	
	ABS_FUNCTION_OPTIMIZATION(Messages.Expression_Name, Messages.AbsFunction_Message),
	/**
	 * Each overriding constant tests the parser version first and otherwise falls back to
	 * super.getMessage, which returns the constructor message. For example, SUBSTR gets
	 * SubstringFunction_Message when isSybase or isSqlServer is true, and SubstrFunction_Message
	 * for any other version.
	 */
	SUBSTR_FUNCTION_OPTIMIZATION(Messages.Expression_Name, Messages.SubstrFunction_Message){
		@Override
		public String getMessage(EnumParserVersion parserVersion) {
			if(parserVersion.isSybase() || parserVersion.isSqlServer())
				return Messages.SubstringFunction_Message;
			else
				return super.getMessage(parserVersion);
		}
	},
	LENGTH_FUNCTION_OPTIMIZATION(Messages.Expression_Name, Messages.LengthFunction_Message){
		@Override
		public String getMessage(EnumParserVersion parserVersion) {
			if(parserVersion.isSybase() || parserVersion.isSqlServer())
				return Messages.LenFunction_Message;
			else
				return super.getMessage(parserVersion);
		}
	},
	ROUND_FUNCTION_OPTIMIZATION(Messages.Expression_Name, Messages.RoundFunction_Message),
	TRUNC_FUNCTION_OPTIMIZATION(Messages.Expression_Name, Messages.TruncFunction_Message){
		@Override
		public String getMessage(EnumParserVersion parserVersion) {
			// TRUNC and TO_CHAR both switch to ConvertFunction_Message when isSybase or
			// isSqlServer is true.
			if(parserVersion.isSybase() || parserVersion.isSqlServer())
				return Messages.ConvertFunction_Message;
			else
				return super.getMessage(parserVersion);
		}
	},
	TO_CHAR_FUNCTION(Messages.Expression_Name, Messages.ToCharFunction_Message){
		@Override
		public String getMessage(EnumParserVersion parserVersion) {
			if(parserVersion.isSybase() || parserVersion.isSqlServer())
				return Messages.ConvertFunction_Message;
			else
				return super.getMessage(parserVersion);
		}
	},
	ISNULL_FUNCTIONS_OPTIMIZATION(Messages.Expression_Name, Messages.NvlFunction_Message){
		@Override
		public String getMessage(EnumParserVersion parserVersion) {
			// isDB2 is tested before isSybase and isSqlServer, so a version answering true to both
			// checks gets CoalesceFunction_Message.
			if(parserVersion.isDB2())
				return Messages.CoalesceFunction_Message;
			else
				if(parserVersion.isSybase() || parserVersion.isSqlServer())
					return Messages.IsNullFunction_Message;
				else
					return super.getMessage(parserVersion);
		}
	},
	ARITHMETICAL_OPTIMIZATION(Messages.Expression_Name, Messages.ArithmetocalReduction_Message), 
	INCOMPATIBLE_TYPES(Messages.Expression_Name, Messages.IncompatibleTypes_Message) ,
	CARTESIAN_PRODUCT(Messages.CartesianProduct_Name, Messages.CartesianProduct_Message), 
	INVALID_OUTER_JOIN(Messages.OuterJoin_Name, Messages.OuterJoin_Message), 
	HAVING_EXPRESSIONS(Messages.HavingExpr_Name, Messages.HavingExpr_Message), 
	TRANSITIVITY_CORRECTION(Messages.Transitivity_Name, Messages.Transitivity_Message), 
	PUSH_SUBQUERY(Messages.PushSubquery_Name, Messages.PushSubquery_Message), 
	/**
	 * MISMATCHED_TYPES is the only constant whose name differs from its EnumTransformationType
	 * counterpart, MISMATCHED_COLUMNS, so a lookup by name would miss it; the explicit switch
	 * covers it.
	 */
	MISMATCHED_TYPES(Messages.Mismatched_Name, Messages.Mismatched_Message) 
	;
	private String name;
	private String message;
	/** Constructor for the ui transformation types*/
	EnumUITransformationType(String name, String message){
		this.name = name;
		this.message = message;
	}
	
	/** Gets the name of the transformation.
	 * 
	 * @return the name of the transformation.
	 */
	public String getName(){
		return name;
	}
	
	/** Gets the message for the transformation type.
	 * 
	 * @param parserVersion the parser version the message is shown for
	 * @return the message
	 */
	public String getMessage(EnumParserVersion parserVersion){
		// The base version ignores parserVersion, so a constant without an override, such as
		// ROUND_FUNCTION_OPTIMIZATION, returns the same message for every parser.
		return message;
	}
	
	/** Gets the matching UITransformation for the given transformation type*/
	public static EnumUITransformationType getTransformationUIType(EnumTransformationType transformationType){
		// Every EnumTransformationType constant has a case that returns the UI constant of the
		// same name, except MISMATCHED_COLUMNS. The default branch returns NONE for any value
		// without a case. Passing null throws a NullPointerException, because a switch on an enum
		// dereferences its argument.
		switch(transformationType){			
			case NULL_COLUMN: return NULL_COLUMN;
			case NULL_COMPARISON: return NULL_COMPARISON;						
			case CARTESIAN_PRODUCT	: return CARTESIAN_PRODUCT;
			case INVALID_OUTER_JOIN: return INVALID_OUTER_JOIN;
			case HAVING_EXPRESSIONS	: return HAVING_EXPRESSIONS;			
			case TRANSITIVITY_CORRECTION: return TRANSITIVITY_CORRECTION;
			case PUSH_SUBQUERY: return PUSH_SUBQUERY;	
			case ABS_FUNCTION_OPTIMIZATION: return ABS_FUNCTION_OPTIMIZATION;
			case SUBSTR_FUNCTION_OPTIMIZATION: return SUBSTR_FUNCTION_OPTIMIZATION;
			case LENGTH_FUNCTION_OPTIMIZATION: return LENGTH_FUNCTION_OPTIMIZATION;
			case ROUND_FUNCTION_OPTIMIZATION: return ROUND_FUNCTION_OPTIMIZATION;
			case TRUNC_FUNCTION_OPTIMIZATION: return TRUNC_FUNCTION_OPTIMIZATION;
			case TO_CHAR_FUNCTION: return TO_CHAR_FUNCTION;
			case ISNULL_FUNCTIONS_OPTIMIZATION: return ISNULL_FUNCTIONS_OPTIMIZATION;
			case INCOMPATIBLE_TYPES: return INCOMPATIBLE_TYPES;
			case ARITHMETICAL_OPTIMIZATION: return ARITHMETICAL_OPTIMIZATION;
			case MISMATCHED_COLUMNS: return MISMATCHED_TYPES;
			case NONE:
			default: return NONE;
		}
	}	

}
