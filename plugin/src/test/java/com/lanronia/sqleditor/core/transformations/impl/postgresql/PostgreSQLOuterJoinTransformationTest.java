package com.lanronia.sqleditor.core.transformations.impl.postgresql;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.lanronia.sqleditor.core.transformations.impl.OuterJoinCases;
import com.lanronia.sqleditor.core.transformations.impl.StatementSchema;
import com.lanronia.sqleditor.host.EclipseRunner;

@RunWith( EclipseRunner.class )
public class PostgreSQLOuterJoinTransformationTest extends OuterJoinCases
{
    @ClassRule
    public static final StatementSchema schema = new StatementSchema( "t7a_ojp_" );

    public PostgreSQLOuterJoinTransformationTest()
    {
        super( schema, "POSTGRESQL", PostgreSQLOuterJoinTransformation::new );
    }

    /** OJ-3: a column of the outer table compared to a constant (on the left) gets (+). */
    @Test
    public void outerTableColumnComparedToConstant() throws Exception
    {
        check( ED + "AND ", "'A' = d.status", "d.status", "'A' = d.status(+)" );
    }
}
