/*
 * Reuses AbsFunctionTransformation unchanged except for the function names it reports, ABS and
 * ABSVAL. The constructor forwards the info provider and analyzer cache to the superclass.
 */
package com.lanronia.sqleditor.core.transformations.impl.db2.expressions;

import com.lanronia.sqleditor.core.transformations.ITransformationInfoProvider;
import com.lanronia.sqleditor.core.transformations.impl.expressions.AbsFunctionTransformation;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.idera.sql.model.ifaces.ISQLFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Db2AbsFunctionTransformation extends AbsFunctionTransformation {

    public Db2AbsFunctionTransformation(ITransformationInfoProvider provider,
            Map<ISQLFragment, SQLStatementAnalyzer> softCache) {
        super(provider, softCache);
    }

    /**
     * Builds a fresh two-element list on every call, so a caller that modifies it does not affect
     * later calls.
     */
    @Override
    public List<String> getFunctionType() {
        List<String> functionTypes = new ArrayList<String>();
        functionTypes.add("ABS");
        functionTypes.add("ABSVAL");
        return functionTypes;
    }
}
