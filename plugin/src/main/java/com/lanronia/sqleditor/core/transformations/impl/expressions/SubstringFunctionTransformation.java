/*
 * Applies the SUBSTR prefix rewrite, including its validation and LIKE construction, unchanged to
 * calls named SUBSTRING, since getFunctionType is its only override.
 */
package com.lanronia.sqleditor.core.transformations.impl.expressions;

import com.lanronia.sqleditor.core.transformations.ITransformationInfoProvider;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.idera.sql.model.ifaces.ISQLFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SubstringFunctionTransformation extends SubstrFunctionTransformation {


    public SubstringFunctionTransformation(ITransformationInfoProvider infoProvider, Map<ISQLFragment, SQLStatementAnalyzer> cache) {
        super(infoProvider, cache);
    }

    /**
     * The list names only SUBSTRING; the parent class keeps its own list naming SUBSTR.
     */
    @Override
    public List<String> getFunctionType() {
        List<String> functionTypes = new ArrayList<String>();
        functionTypes.add("SUBSTRING");

        return functionTypes;
    }
}
