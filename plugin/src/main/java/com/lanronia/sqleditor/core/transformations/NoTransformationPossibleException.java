package com.lanronia.sqleditor.core.transformations;

/**
 * This exception is thrown when no transformation can be applied
 *
 */
public class NoTransformationPossibleException extends Exception
{
    private static final long serialVersionUID = -1276023119056453056L;
    
    /**
     * Every instance carries this same fixed message; only the cause differs.
     */
    private static final String MESSAGE = "No tranformations could be applied.";
    
    public NoTransformationPossibleException()
    {
        super(MESSAGE);
    }

    public NoTransformationPossibleException(Throwable cause)
    {
        super(MESSAGE, cause);
    }

}
