/* Stand-in for the maker's Talon core library (com.lanronia.talon.core.sqlassist.analyzers). */
package com.lanronia.talon.core.sqlassist.analyzers;

import com.idera.sql.model.ifaces.ISQLFragment;
import com.lanronia.talon.core.contentproviders.ETDBContentProvider;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.lanronia.talon.core.sqlassist.exceptions.PopulationFailedException;
import com.lanronia.talon.core.sqlassist.objectengine.ETLookupEngineFactory;
import com.lanronia.talon.core.sqlassist.objectengine.IETLookupEngine;

import java.sql.SQLException;

public final class StatementAnalyzerBuilder {
    private StatementAnalyzerBuilder() {}

    /** Analyzes {@code statement} (the fragment is not used); fails only when the metadata cannot be read. */
    public static SQLStatementAnalyzer analyze(ISQLFragment statement, ISQLFragment fragment, IETLookupEngine engine,
            IETDBContentProvider provider) throws PopulationFailedException {
        try {
            return new SQLStatementAnalyzer(statement, engine != null ? engine : ETLookupEngineFactory.getEngine(),
                    (ETDBContentProvider) provider, false);
        } catch (SQLException e) {
            throw new PopulationFailedException(e);
        }
    }
}
