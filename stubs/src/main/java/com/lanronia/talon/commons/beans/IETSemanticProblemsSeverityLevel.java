/* Stand-in for the maker's Talon commons library (com.lanronia.talon.commons.beans). */
package com.lanronia.talon.commons.beans;

/** The values of the semantic validation severity preference. */
public interface IETSemanticProblemsSeverityLevel {
    String ERROR = "ERROR";
    String WARNING = "WARNING";
    String IGNORE = "IGNORE";
}
