/* Stand-in for the maker's Talon core library (com.lanronia.talon.core.sqlassist.exceptions). */
package com.lanronia.talon.core.sqlassist.exceptions;

/** The database metadata of a statement could not be read. */
public class PopulationFailedException extends Exception {
    private static final long serialVersionUID = 1L;

    public PopulationFailedException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
