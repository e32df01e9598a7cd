package com.lanronia.sqleditor.core.transformations.impl.postgresql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;


import com.lanronia.sqleditor.core.transformations.IProblem;
import com.lanronia.sqleditor.core.transformations.TransformationFixture;
import com.lanronia.sqleditor.core.transformations.impl.StatementSchema;
import com.lanronia.sqleditor.host.EclipseRunner;

@RunWith( EclipseRunner.class )
public class PostgreSQLOuterJoinTransformationTest
{
    static final String ED = "SELECT e.emp_id, d.dept_name FROM employees e, departments d WHERE e.dept_id = d.dept_id(+) ";
    static final String EDL = "SELECT e.emp_id, l.city FROM employees e, departments d, locations l WHERE "
        + "e.dept_id = d.dept_id(+) AND ";

    private static StatementSchema schema;

    @BeforeClass
    public static void createTables() throws Exception
    {
        schema = new StatementSchema( "t7a_ojp_" );
    }

    @AfterClass
    public static void dropTables() throws Exception
    {
        schema.drop();
    }

    /** OJ-3: a column of the outer table compared to a constant (on the left) gets (+). */
    @Test
    public void outerTableColumnComparedToConstant() throws Exception
    {
        check( ED + "AND ", "'A' = d.status", "d.status", "'A' = d.status(+)" );
    }

    /** OJ-4: the outer table joined to a third one: the third gets (+). */
    @Test
    public void joinOfOuterTable() throws Exception
    {
        check( EDL, "d.loc_id = l.loc_id", "l.loc_id", "d.loc_id = l.loc_id(+)" );
    }

    private void check( String head, String body, String text, String fixed ) throws Exception
    {
        TransformationFixture f = schema.fixture( "POSTGRESQL", head + body );
        try
        {
            PostgreSQLOuterJoinTransformation t = f.create( PostgreSQLOuterJoinTransformation::new );
            IProblem problem = schema.problem( f, t, text, true );
            assertSame( problem.getFragment(), t.transform( problem.getFragment() ) );
            assertEquals( text + "(+)", TransformationFixture.norm( problem.getFragment().getSQL() ) );
            schema.fixed( f, t, head + fixed, 0, problem.getFragment().getSQL().length() );
        }
        finally
        {
            f.dispose();
        }
    }

    /** The leading table compared to a constant; OR in the condition; one operand. */
    @Test
    public void leadingTableOrAndSingleOperandAreNotReported() throws Exception
    {
        schema.none( "POSTGRESQL", f -> f.create( PostgreSQLOuterJoinTransformation::new ), ED + "AND e.salary > 1000",
            ED + "OR d.status = 'A'", ED + "AND d.status IS NULL" );
    }
}
