/*
 * Runs the dialect's character-formatting transformation. A timestamp formatted with a full
 * date-and-seconds mask and compared with a literal becomes an equality on the raw column.
 */
package com.lanronia.sqleditor.core.transformations.impl.db2.expressions;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.lanronia.sqleditor.core.transformations.impl.expressions.TypedEmpCases;
import com.lanronia.sqleditor.host.EclipseRunner;

@RunWith( EclipseRunner.class )
public class Db2ToCharFunctionTransformationTest extends TypedEmpCases
{
    private static final Maker DTC = Db2ToCharFunctionTransformation::new;

    @Test
    public void fullTimestampMaskBecomesEquality() throws Exception
    {
        // VARCHAR_FORMAT is accepted like TO_CHAR. The literal and the mask move unchanged into
        // TO_DATE on the other side.
        check( "DB2", DTC, "VARCHAR_FORMAT(created, 'YYYY-MM-DD HH24:MI:SS') = '2020-01-15 10:20:30'",
            "created = TO_DATE('2020-01-15 10:20:30', 'YYYY-MM-DD HH24:MI:SS')" );
        // A lower-case mask is copied into TO_DATE exactly as written.
        check( "DB2", DTC, "TO_CHAR(created, 'yyyy-mm-dd hh24:mi:ss') = '2020-01-15 10:20:30'",
            "created = TO_DATE('2020-01-15 10:20:30', 'yyyy-mm-dd hh24:mi:ss')" );
        // A date-only mask on created, and a full mask on hire_date, must both stay unreported by
        // this transformation.
        none( "DB2", DTC, "TO_CHAR(created, 'YYYY-MM-DD') = '2020-01-15'",
            "TO_CHAR(hire_date, 'YYYY-MM-DD HH24:MI:SS') = '2020-01-15 10:20:30'" );
    }
}
