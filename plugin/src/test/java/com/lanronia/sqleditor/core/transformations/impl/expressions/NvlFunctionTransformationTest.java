/*
 * Runs NvlFunctionTransformation. An equality on NVL of a column becomes a comparison of the
 * column itself, with a NULL branch kept only where the expected text shows one.
 */
package com.lanronia.sqleditor.core.transformations.impl.expressions;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.lanronia.sqleditor.host.EclipseRunner;

@RunWith( EclipseRunner.class )
public class NvlFunctionTransformationTest extends TypedEmpCases
{
    private static final Maker NVL = NvlFunctionTransformation::new;

    @Test
    public void nullableColumnKeepsTheNullBranch() throws Exception
    {
        // The fallback 0 is compared in the branch where bonus IS NULL.
        check( "ORACLE", NVL, "NVL(bonus, 0) = 100", "bonus = 100 OR (bonus IS NULL AND 0 = 100)" );
        // Unreported cases: a greater-than comparison, and NVL of qty.
        none( "ORACLE", NVL, "NVL(bonus, 0) > 100", "NVL(qty, 0) = 1" );
    }

    @Test
    public void notNullColumnIsComparedAlone() throws Exception
    {
        // price is compared alone, with no IS NULL branch. Inside an AND, only the NVL equality is
        // returned.
        check( "POSTGRESQL", NVL, "NVL(price, 0) = 100 AND dept_id = 1", "NVL(price, 0) = 100",
            "price = 100 AND dept_id = 1", "price = 100" );
    }
}
