/*
 * Runs the LENGTH and LEN transformations on t5a_emp. An equality on the length of indexed name
 * becomes a LIKE pattern of underscores.
 */
package com.lanronia.sqleditor.core.transformations.impl.expressions;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.lanronia.sqleditor.host.EclipseRunner;

@RunWith( EclipseRunner.class )
public class LengthFunctionTransformationTest extends IndexedEmpCases
{
    /**
     * LENGTH and LEN are separate makers, one per function name.
     */
    private static final Maker LENGTH = LengthFunctionTransformation::new, LEN = LenFunctionTransformation::new;

    @Test
    public void lengthBecomesUnderscorePattern() throws Exception
    {
        // Length 3 gives a pattern of three underscores.
        check( "ORACLE", LENGTH, "LENGTH(name) = 3", "LENGTH(name) = 3", "name LIKE '___'", "name LIKE '___'" );
        // A unary plus is accepted, so +4 gives four underscores.
        check( "POSTGRESQL", LENGTH, "LENGTH(name) = +4", "LENGTH(name) = +4", "name LIKE '____'", "name LIKE '____'" );
        // Unreported cases: lengths 256 and +300, a non-equality, a negative length, and the
        // unindexed code.
        none( "ORACLE", LENGTH, "LENGTH(name) = 256", "LENGTH(name) > 3", "LENGTH(name) = -3", "LENGTH(name) = +300",
            "LENGTH(code) = 3" );
    }

    @Test
    public void lengthAgainstColumnUsesDecode() throws Exception
    {
        // A column length builds its pattern at run time: RPAD repeats '_' qty times, and DECODE
        // yields NULL unless qty is positive.
        String like = "name LIKE DECODE(SIGN(qty), 1, RPAD('_', qty, '_'), NULL)";
        check( "ORACLE", LENGTH, "LENGTH(name) = qty", "LENGTH(name) = qty", like, like );
    }

    @Test
    public void lenForSqlServerAndSybase() throws Exception
    {
        check( "SQLSERVER", LEN, "LEN(name) = 3", "LEN(name) = 3", "name LIKE '___'", "name LIKE '___'" );
        // The other dialect builds the same pattern with CASE and REPLICATE.
        String like = "name LIKE CASE WHEN SIGN(qty) = 1 THEN REPLICATE('_', qty) ELSE NULL END";
        check( "SYBASE", LEN, "LEN(name) = qty", "LEN(name) = qty", like, like );
        // LEN of 300, and the other function name, must stay unreported.
        none( "SQLSERVER", LEN, "LEN(name) = 300", "LENGTH(name) = 3" );
    }
}
