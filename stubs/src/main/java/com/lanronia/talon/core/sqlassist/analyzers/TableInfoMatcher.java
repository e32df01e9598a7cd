/* Stand-in for the maker's Talon core library (com.lanronia.talon.core.sqlassist.analyzers). */
package com.lanronia.talon.core.sqlassist.analyzers;

import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;

/** Matches elements by name, and by schema, catalog and alias where both spell one, ignoring case. */
public class TableInfoMatcher {
    private static final TableInfoMatcher INSTANCE = new TableInfoMatcher();

    public static TableInfoMatcher getComplexEqualsMatcher(ETModelUtil util, String catalog) { return INSTANCE; }

    public static TableInfoMatcher getSimpleStartsWithMatcher(ETModelUtil util, String catalog) { return INSTANCE; }

    public static TableInfoMatcher getSpecifiedInformationMatcher4Tables(ETModelUtil util) { return INSTANCE; }

    public boolean matches(ETDatabaseElement a, ETDatabaseElement b) {
        return a.getName() != null && a.getName().equalsIgnoreCase(b.getName()) && same(a.getSchema(), b.getSchema())
                && same(a.getCatalog(), b.getCatalog()) && same(a.getAlias(), b.getAlias());
    }

    private static boolean same(String a, String b) {
        return a == null || b == null || a.equalsIgnoreCase(b);
    }
}
