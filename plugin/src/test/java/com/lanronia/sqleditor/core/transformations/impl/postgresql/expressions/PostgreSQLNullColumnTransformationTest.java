/*
 * Checks the PostgreSQL null-column fix. = and <> on nullable columns gain IS NULL branches, and a
 * condition inside a sub-select is reported once. A set of other conditions gives no problem. fix
 * takes the whole statement, the text the single problem must cover and the expected offset of the
 * affected region. It applies the fix and returns the normalised statement.
 */
package com.lanronia.sqleditor.core.transformations.impl.postgresql.expressions;

import static com.lanronia.sqleditor.core.transformations.TransformationFixture.norm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.idera.sql.model.ifaces.ISQLFragment;
import com.lanronia.sqleditor.core.transformations.IProblem;
import com.lanronia.sqleditor.core.transformations.TransformationFixture;
import com.lanronia.sqleditor.core.transformations.impl.StatementSchema;
import com.lanronia.sqleditor.host.EclipseRunner;

/** NULL_COLUMN, PostgreSQL: comparisons on nullable columns also match NULLs. */
@RunWith( EclipseRunner.class )
public class PostgreSQLNullColumnTransformationTest
{
    private static final String FROM = "SELECT o.order_id FROM t7b_np_orders o, t7b_np_customers c WHERE ";

    @ClassRule
    public static final StatementSchema schema = new StatementSchema( "t7b_np_" );

    /** Fixes the one problem, the body {@code body} at {@code offset} in its statement; the statement after. */
    private static String fix( String sql, String body, int offset ) throws Exception
    {
        try ( TransformationFixture fixture = new TransformationFixture( "POSTGRESQL", sql ) )
        {
            PostgreSQLNullColumnTransformation t = fixture.create( PostgreSQLNullColumnTransformation::new );
            List<IProblem> problems = fixture.problems( t );
            assertEquals( 1, problems.size() );
            assertTrue( problems.get( 0 ).isFixable() );
            ISQLFragment fragment = problems.get( 0 ).getFragment();
            assertEquals( body, fragment.getSQL() );
            // The start is compared with the first occurrence of body in sql, so body must not
            // appear earlier in the statement.
            assertEquals( sql.indexOf( body ), fragment.getSQLStart() );
            ISQLFragment result = t.transform( fragment );
            // The offset is passed separately from the fragment start. In fixesSubSelectOnlyOnce
            // it is sub.length(), 48, while the body starts at 68 in sql.
            assertEquals( offset, t.getAffectedRegion().getOffset() );
            assertEquals( result.getSQL().length() + 1, t.getAffectedRegion().getLength() );
            // The rewritten condition must appear in the normalised statement, so the returned
            // fragment matches the edit actually made.
            assertTrue( norm( fixture.statement( 0 ).getSQL() ).contains( norm( result.getSQL() ) ) );
            return norm( fixture.statement( 0 ).getSQL() );
        }
    }

    @Test
    public void addsNullTestsToComparisons() throws Exception
    {
        String sql = FROM + "o.cust_id = c.cust_id AND o.amount <> c.credit_limit";
        // For <>, two branches are added that each accept a NULL on exactly one side. The first
        // conjunct, o.cust_id = c.cust_id, stays as written. The region offset here is 91, where
        // o.amount begins.
        assertEquals( norm( FROM + "o.cust_id = c.cust_id AND ((c.credit_limit IS NULL AND o.amount IS NOT NULL)"
            + " OR (c.credit_limit IS NOT NULL AND o.amount IS NULL) OR o.amount <> c.credit_limit)" ),
            fix( sql, "o.amount <> c.credit_limit", sql.indexOf( "o.amount" ) ) );
        sql = FROM + "100 = o.amount";
        // With the constant on the left, only the column gets an IS NULL test.
        assertEquals( norm( FROM + "(o.amount IS NULL OR 100 = o.amount)" ), fix( sql, "100 = o.amount", FROM.length() ) );
    }

    @Test
    public void fixesSubSelectOnlyOnce() throws Exception
    {
        String sub = "SELECT MAX(i.amount) FROM t7b_np_orders i WHERE ";
        // The outer query has no WHERE, and fix requires exactly one problem, the sub-select's
        // condition.
        String sql = "SELECT o.order_id, (" + sub + "i.amount = 100) FROM t7b_np_orders o";
        assertEquals( norm( "SELECT o.order_id, (" + sub + "(i.amount IS NULL OR i.amount = 100)) FROM t7b_np_orders o" ),
            fix( sql, "i.amount = 100", sub.length() ) );
    }

    @Test
    public void leavesNotNullOrJoinedOrExplicitNullComparisons() throws Exception
    {
        // Each statement is expected to give no problem: o.cust_id against a constant, a
        // comparison under OR, an ordered comparison, and a comparison with the NULL literal.
        TransformationFixture.none( "POSTGRESQL", PostgreSQLNullColumnTransformation::new, FROM + "o.cust_id = 100",
            FROM + "o.amount = 100 OR o.status = 'NEW'", FROM + "o.amount > c.credit_limit", FROM + "o.amount = NULL" );
    }
}
