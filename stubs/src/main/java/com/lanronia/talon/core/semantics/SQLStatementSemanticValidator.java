/* Stand-in for the maker's Talon core library (com.lanronia.talon.core.semantics). */
package com.lanronia.talon.core.semantics;

import com.idera.sql.model.ifaces.IStatementContainer;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.framework.SQLProblem;
import com.lanronia.talon.core.sqlassist.objectengine.IETLookupEngine;

import java.util.List;

public class SQLStatementSemanticValidator {
    public SQLStatementSemanticValidator(IETLookupEngine engine) {}

    public void setSeverityLevel(EnumSeverityLevel severity) { throw new UnsupportedOperationException(); }

    public List<SQLProblem> performValidation(IETDBContentProvider provider, IStatementContainer statement, String catalog) {
        throw new UnsupportedOperationException();
    }
}
