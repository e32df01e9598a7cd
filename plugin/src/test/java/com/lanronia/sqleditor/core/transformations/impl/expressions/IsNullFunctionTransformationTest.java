/*
 * Runs IsNullFunctionTransformation on the TypedEmpCases columns.
 */
package com.lanronia.sqleditor.core.transformations.impl.expressions;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.lanronia.sqleditor.host.EclipseRunner;

@RunWith( EclipseRunner.class )
public class IsNullFunctionTransformationTest extends TypedEmpCases
{
    private static final Maker ISN = IsNullFunctionTransformation::new;

    @Test
    public void isNullOfNullableColumn() throws Exception
    {
        // The nullable bonus keeps a branch for its NULL case, which compares the fallback 0.
        check( "SQLSERVER", ISN, "ISNULL(bonus, 0) = 0", "bonus = 0 OR (bonus IS NULL AND 0 = 0)" );
        // NVL is another function name, so this transformation must not report it.
        none( "SQLSERVER", ISN, "NVL(bonus, 0) = 0" );
    }
}
