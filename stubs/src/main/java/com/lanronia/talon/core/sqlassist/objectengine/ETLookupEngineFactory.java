/* Stand-in for the maker's Talon core library (com.lanronia.talon.core.sqlassist.objectengine). */
package com.lanronia.talon.core.sqlassist.objectengine;

public final class ETLookupEngineFactory {
    private ETLookupEngineFactory() {}

    public static IETLookupEngine getEngine() {
        throw new UnsupportedOperationException();
    }
}
