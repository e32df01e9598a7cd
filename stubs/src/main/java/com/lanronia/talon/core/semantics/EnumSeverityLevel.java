/* Stand-in for the maker's Talon core library (com.lanronia.talon.core.semantics). */
package com.lanronia.talon.core.semantics;

public enum EnumSeverityLevel {
    ERROR, WARNING, INFO
}
