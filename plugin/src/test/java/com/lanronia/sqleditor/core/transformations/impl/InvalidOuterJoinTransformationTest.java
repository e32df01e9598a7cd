/*
 * Checks InvalidOuterJoinTransformation in the SQL Server dialect, where *= marks an outer join. A
 * plain = that involves a table already outer-joined is reported on its right operand and turned
 * into *=. check compares both the returned fragment and the whole statement after transform. It
 * expects the affected region to start at the reported comparison and to span the returned
 * fragment.
 */
package com.lanronia.sqleditor.core.transformations.impl;

import static org.junit.Assert.assertEquals;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.idera.sql.model.ifaces.ISQLFragment;
import com.lanronia.sqleditor.core.transformations.IProblem;
import com.lanronia.sqleditor.core.transformations.TransformationFixture;
import com.lanronia.sqleditor.host.EclipseRunner;

@RunWith( EclipseRunner.class )
public class InvalidOuterJoinTransformationTest
{
    /**
     * ED and EDL end in WHERE or AND so that a body can be appended. EDL already outer-joins
     * employees to departments.
     */
    private static final String ED = "SELECT e.emp_id, d.dept_name FROM employees e, departments d WHERE ";
    private static final String EDL = "SELECT e.emp_id, l.city FROM employees e, departments d, locations l WHERE "
        + "e.dept_id *= d.dept_id AND ";

    @ClassRule
    public static final StatementSchema schema = new StatementSchema( "t7a_io_" );

    /** Another comparison of the outer-joined pair becomes an outer join too. */
    @Test
    public void comparisonOfOuterJoinedPair() throws Exception
    {
        check( ED + "e.dept_id *= d.dept_id AND ", "e.region_id = d.region_id", "d.region_id", "e.region_id *= d.region_id" );
    }

    /** The null-supplying table joined to a third one: that join must be outer as well. */
    @Test
    public void joinOfNullSupplyingTable() throws Exception
    {
        check( EDL, "d.loc_id = l.loc_id", "l.loc_id", "d.loc_id *= l.loc_id" );
    }

    private void check( String head, String body, String text, String fixed ) throws Exception
    {
        // The schema prefixes each table name in head + body, so the statement parsed is the
        // prefixed one.
        try ( TransformationFixture f = schema.fixture( "SQLSERVER", head + body ) )
        {
            InvalidOuterJoinTransformation t = f.create( InvalidOuterJoinTransformation::new );
            IProblem problem = schema.problem( f, t, text, true );
            // The body names only aliases, so it is found unchanged in the prefixed text.
            int offset = f.statement( 0 ).getSQL().indexOf( body );
            ISQLFragment result = t.transform( problem.getFragment() );
            // norm removes whitespace differences, so only the operator change is compared.
            assertEquals( TransformationFixture.norm( fixed ), TransformationFixture.norm( result.getSQL() ) );
            schema.fixed( f, t, head + fixed, offset, result.getSQL().length() );
        }
    }

    /** No outer join; a plain join of the preserved table. */
    @Test
    public void innerJoinsAreNotReported() throws Exception
    {
        // No *= at all in the first statement. In the second, the third table is joined only to
        // the preserved employees table.
        schema.none( "SQLSERVER", InvalidOuterJoinTransformation::new,
            ED + "e.dept_id = d.dept_id AND e.region_id = d.region_id", EDL + "e.loc_id = l.loc_id" );
    }
}
