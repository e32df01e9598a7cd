/*
 * Supplies the ROUND-specific pieces that the shared FunctionsTransformations logic asks for: the
 * function name to match, the transformation type to report, and a number shifted half a step up
 * or down.
 */
package com.lanronia.sqleditor.core.transformations.impl.expressions;

import com.lanronia.sqleditor.core.transformations.EnumTransformationType;
import com.lanronia.sqleditor.core.transformations.ITransformationInfoProvider;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.idera.sql.model.ifaces.ISQLFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RoundFunctionTransformation extends FunctionsTransformations {

    public RoundFunctionTransformation(ITransformationInfoProvider infoProvider, Map<ISQLFragment, SQLStatementAnalyzer> cache) {
        super(infoProvider, cache);
    }

    @Override
    public List<String> getFunctionType() {
        // A new list is built on each call, so each caller gets its own list and changing it
        // affects no other caller.
        List<String> functionTypes = new ArrayList<String>();
        functionTypes.add("ROUND");

        return functionTypes;
    }

    /**
     * Returns a value half a step away from number. For example, 3 gives 3.5 when hasToAdd is true
     * and 2.5 when it is false.
     */
    @Override
    protected Double getValueOfNumber(int number, boolean hasToAdd) {
        return hasToAdd ? number + 0.5 : number - 0.5;
    }


    @Override
    public EnumTransformationType getType() {
        // This type differs from the types used for NVL and SUBSTR.
        return EnumTransformationType.ROUND_FUNCTION_OPTIMIZATION;
    }
}
