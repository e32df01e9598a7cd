package com.lanronia.sqleditor.core.transformations.impl.expressions;

import com.lanronia.sqleditor.core.transformations.EnumTransformationType;
import com.lanronia.sqleditor.core.transformations.ITransformationInfoProvider;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.idera.sql.model.ifaces.ISQLFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class represents the TRUNC function transformations that are implemented for optimization purpose.
 */
public class TruncFunctionTransformation extends FunctionsTransformations {

    /**
     * Constructor of this class
     * @param provider - transformationInfoProvider in context
     * @param softCache - cache of the analyzers per fragment
     */
    public TruncFunctionTransformation(ITransformationInfoProvider provider, Map<ISQLFragment, SQLStatementAnalyzer> softCache) {
        super(provider, softCache);
    }

    /**
     * Only TRUNC is matched. A new list is returned on each call.
     */
    @Override
    public List<String> getFunctionType() {
        List<String> functionTypes = new ArrayList<>();
        functionTypes.add("TRUNC");
        return functionTypes;
    }

    @Override
    protected Integer getValueOfNumber(int number, boolean hasToAdd){
        // Adds one only when hasToAdd is set: (5, true) gives 6 and (5, false) gives 5.
        // Integer.MAX_VALUE plus one wraps to Integer.MIN_VALUE.
        return hasToAdd? number + 1 : number;
    }

    @Override
    public EnumTransformationType getType() {
        return EnumTransformationType.TRUNC_FUNCTION_OPTIMIZATION;
    }
}
