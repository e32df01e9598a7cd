/* Stand-in for the maker's Talon core library (com.lanronia.talon.core.support). */
package com.lanronia.talon.core.support;

public interface IETContentProvider {
    /** The datasource id. */
    String getUniqueIdentifier();
}
