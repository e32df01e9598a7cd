/*
 * Runs the dialect's null-function transformation, which handles COALESCE and leaves NVL to other
 * transformations.
 */
package com.lanronia.sqleditor.core.transformations.impl.db2.expressions;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.lanronia.sqleditor.core.transformations.impl.expressions.TypedEmpCases;
import com.lanronia.sqleditor.host.EclipseRunner;

@RunWith( EclipseRunner.class )
public class Db2IsNullFunctionTransformationTest extends TypedEmpCases
{
    private static final Maker DIS = Db2IsNullFunctionTransformation::new;

    @Test
    public void coalesceBesideAndIsNested() throws Exception
    {
        // Inside an AND, only the COALESCE comparison is reported and returned. Its rewrite is
        // parenthesized so the surrounding AND cannot bind into the OR.
        check( "DB2", DIS, "COALESCE(bonus, 0) = 100 AND dept_id = 1", "COALESCE(bonus, 0) = 100",
            "(bonus = 100 OR (bonus IS NULL AND 0 = 100)) AND dept_id = 1", "(bonus = 100 OR (bonus IS NULL AND 0 = 100))" );
        // NVL is a different function name, so this transformation must not report it.
        none( "DB2", DIS, "NVL(bonus, 0) = 100" );
    }
}
