/*
 * Checks MismatchedColumnsTransformation on the prefixed schema. The problems helper requires
 * every reported comparison to be non-fixable, and transform on it must throw while leaving the
 * statement text as parsed. The helper then returns the problems, so the tests only assert what
 * was reported and where.
 */
package com.lanronia.sqleditor.core.transformations.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.idera.sql.model.ifaces.ISQLFragment;
import com.lanronia.sqleditor.core.transformations.IProblem;
import com.lanronia.sqleditor.core.transformations.NoTransformationPossibleException;
import com.lanronia.sqleditor.core.transformations.TransformationFixture;
import com.lanronia.sqleditor.host.EclipseRunner;

/** MISMATCHED_COLUMNS: columns of different types compared in WHERE are reported, never fixed. */
@RunWith( EclipseRunner.class )
public class MismatchedColumnsTransformationTest
{
    /**
     * Table names are written already prefixed, because problems builds its fixture directly
     * rather than through the schema.
     */
    private static final String FROM = "SELECT p.payment_id FROM t7b_mc_payments p, t7b_mc_orders o WHERE ";

    @ClassRule
    public static final StatementSchema schema = new StatementSchema( "t7b_mc_" );

    private static List<IProblem> problems( String sql ) throws Exception
    {
        try ( TransformationFixture fixture = new TransformationFixture( "POSTGRESQL", sql ) )
        {
            MismatchedColumnsTransformation t = fixture.create( MismatchedColumnsTransformation::new );
            List<IProblem> problems = fixture.problems( t );
            for ( IProblem problem : problems )
            {
                try
                {
                    t.transform( problem.getFragment() );
                    // Reached only if transform returned instead of throwing.
                    fail( "transformed" );
                }
                catch ( NoTransformationPossibleException e )
                {
                    // The statement text must be unchanged after the refused transform.
                    assertEquals( sql, fixture.statement( 0 ).getSQL() );
                }
            }
            return problems;
        }
    }

    @Test
    public void reportsComparedColumnsOfDifferentTypes() throws Exception
    {
        // payments.order_ref is bigint and orders.order_id integer, so only that comparison is
        // expected, even inside an OR. Both cust_id columns are integer.
        String sql = FROM + "p.cust_id = o.cust_id AND (o.status = 'A' OR p.order_ref = o.order_id)";
        List<IProblem> problems = problems( sql );
        assertEquals( 1, problems.size() );
        ISQLFragment body = problems.get( 0 ).getFragment();
        assertFalse( problems.get( 0 ).isFixable() );
        assertEquals( "p.order_ref = o.order_id", body.getSQL() );
        assertEquals( sql.indexOf( "p.order_ref" ), body.getSQLStart() );
        // The end is inclusive: 'p.order_ref = o.order_id' is 24 characters, so end - start + 1 =
        // 24.
        assertEquals( 24, body.getEnd() - body.getSQLStart() + 1 );
    }

    @Test
    public void comparesTypeNamesWithoutLengths() throws Exception
    {
        // name is varchar(50) and status varchar(10). The same type name with different lengths
        // must yield no problem.
        assertEquals( List.of(), problems( "SELECT o.order_id FROM t7b_mc_orders o, t7b_mc_customers c "
            + "WHERE c.name = o.status" ) );
    }
}
