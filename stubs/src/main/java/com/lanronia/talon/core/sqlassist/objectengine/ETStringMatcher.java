/* Stand-in for the maker's Talon core library (com.lanronia.talon.core.sqlassist.objectengine). */
package com.lanronia.talon.core.sqlassist.objectengine;

/** A name matcher; the analyzer compares names ignoring case whatever matcher it gets. */
public class ETStringMatcher {
    public static class SpecifiedInfoMatcher extends ETStringMatcher {
        private static final SpecifiedInfoMatcher INSTANCE = new SpecifiedInfoMatcher();

        public static SpecifiedInfoMatcher getInstance() {
            return INSTANCE;
        }
    }
}
