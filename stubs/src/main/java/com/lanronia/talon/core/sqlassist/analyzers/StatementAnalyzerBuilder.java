/* Stand-in for the maker's Talon core library (com.lanronia.talon.core.sqlassist.analyzers). */
package com.lanronia.talon.core.sqlassist.analyzers;

import com.idera.sql.model.ifaces.ISQLFragment;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.lanronia.talon.core.sqlassist.exceptions.PopulationFailedException;
import com.lanronia.talon.core.sqlassist.objectengine.IETLookupEngine;

public final class StatementAnalyzerBuilder {
    private StatementAnalyzerBuilder() {}

    public static SQLStatementAnalyzer analyze(ISQLFragment statement, ISQLFragment fragment, IETLookupEngine engine,
            IETDBContentProvider provider) throws PopulationFailedException {
        throw new UnsupportedOperationException();
    }
}
