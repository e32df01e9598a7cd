/*
 * Runs the shared OuterJoinCases for the ORACLE dialect, with the StatementSchema class rule given
 * the prefix t7a_ojo_, and adds one case where the constant sits on the right of the comparison.
 */
package com.lanronia.sqleditor.core.transformations.impl.oracle;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.lanronia.sqleditor.core.transformations.impl.OuterJoinCases;
import com.lanronia.sqleditor.core.transformations.impl.StatementSchema;
import com.lanronia.sqleditor.host.EclipseRunner;

@RunWith( EclipseRunner.class )
public class OracleOuterJoinTransformationTest extends OuterJoinCases
{
    @ClassRule
    public static final StatementSchema schema = new StatementSchema( "t7a_ojo_" );

    public OracleOuterJoinTransformationTest()
    {
        super( schema, "ORACLE", OracleOuterJoinTransformation::new );
    }

    /** A column of the outer table compared to a constant gets (+). */
    @Test
    public void outerTableColumnComparedToConstant() throws Exception
    {
        // The expected text differs from the condition only by (+) right after d.status, the
        // column named in the third argument.
        check( ED + "AND ", "d.status = 'A'", "d.status", "d.status(+) = 'A'" );
    }
}
