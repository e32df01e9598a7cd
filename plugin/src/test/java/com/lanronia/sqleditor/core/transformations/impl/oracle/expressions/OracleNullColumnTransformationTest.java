/*
 * Checks that the Oracle null-column fix widens comparisons on nullable columns with IS NULL tests
 * and leaves o.cust_id alone. Every case goes through fix. fix builds a fixture over FROM plus one
 * WHERE condition and expects at most one fixable problem covering exactly that condition. It then
 * applies the fix and returns only the rewritten WHERE text.
 */
package com.lanronia.sqleditor.core.transformations.impl.oracle.expressions;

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

/** NULL_COLUMN, Oracle: comparisons on nullable columns also match NULLs. */
@RunWith( EclipseRunner.class )
public class OracleNullColumnTransformationTest
{
    private static final String FROM = "SELECT o.order_id FROM t7b_no_orders o, t7b_no_customers c WHERE ";

    @ClassRule
    public static final StatementSchema schema = new StatementSchema( "t7b_no_" );

    /** The problems of FROM + where; the one reported is fixed and the statement after it returned. */
    private static String fix( String where ) throws Exception
    {
        try ( TransformationFixture fixture = new TransformationFixture( "ORACLE", FROM + where ) )
        {
            OracleNullColumnTransformation t = fixture.create( OracleNullColumnTransformation::new );
            List<IProblem> problems = fixture.problems( t );
            // When there is no problem, fix returns null, which leavesNotNullColumns expects. Any
            // count other than zero or one fails the next assertion.
            if ( problems.isEmpty() )
                return null;
            assertEquals( 1, problems.size() );
            assertTrue( problems.get( 0 ).isFixable() );
            ISQLFragment fragment = problems.get( 0 ).getFragment();
            assertEquals( where, fragment.getSQL() );
            // FROM is 65 characters long, so the reported condition must start at offset 65 of the
            // statement.
            assertEquals( FROM.length(), fragment.getSQLStart() );
            ISQLFragment result = t.transform( fragment );
            assertEquals( FROM.length(), t.getAffectedRegion().getOffset() );
            // The region is one character longer than the replacement. For example, if the result
            // reads (o.amount IS NULL OR o.amount = 100), which is 36 characters, the region must
            // be 37.
            assertEquals( result.getSQL().length() + 1, t.getAffectedRegion().getLength() );
            // Both sides are normalised before cutting, so the prefix length is measured in the
            // same form as the statement text.
            return norm( fixture.statement( 0 ).getSQL() ).substring( norm( FROM ).length() );
        }
    }

    @Test
    public void addsNullTestsToComparisons() throws Exception
    {
        assertEquals( norm( "(o.amount IS NULL OR o.amount = 100)" ), fix( "o.amount = 100" ) );
        // When both sides are columns, the added branch requires both to be NULL.
        assertEquals( norm( "((c.credit_limit IS NULL AND o.amount IS NULL) OR o.amount = c.credit_limit)" ),
            fix( "o.amount = c.credit_limit" ) );
    }

    @Test
    public void leavesNotNullColumns() throws Exception
    {
        assertEquals( null, fix( "o.cust_id = 100" ) );
    }
}
