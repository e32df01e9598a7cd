/*
 * Checks PushSubqueryTransformation, which moves a sub-select compared in WHERE into the outer
 * FROM as a derived table and compares against its column instead. push builds a fresh fixture on
 * each call and asserts exactly one fixable problem on the given sub-select. It transforms that
 * sub-select in place and returns the normalized statement with the generated column alias
 * replaced by COL. The fixture fields stay set after push so tests can check positions and the
 * affected region, and dispose closes the last fixture after each test.
 */
package com.lanronia.sqleditor.core.transformations.impl;

import static com.lanronia.sqleditor.core.transformations.TransformationFixture.norm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.idera.sql.model.commands.ifaces.dml.ISelectStatement;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.lanronia.sqleditor.core.transformations.IProblem;
import com.lanronia.sqleditor.core.transformations.TransformationFixture;
import com.lanronia.sqleditor.host.EclipseRunner;

/** PUSH_SUBQUERY: a sub-select compared in WHERE becomes a derived table of the outer FROM. */
@RunWith( EclipseRunner.class )
public class PushSubqueryTransformationTest
{
    /**
     * The table name carries the t7b_ps_ prefix directly, because these fixtures are built without
     * the schema's renaming.
     */
    private static final String AVG = "SELECT AVG(amount) FROM t7b_ps_orders";

    @ClassRule
    public static final StatementSchema schema = new StatementSchema( "t7b_ps_" );

    /**
     * Set by push and read by the tests afterwards. Only the fixture of the latest push is still
     * open.
     */
    private TransformationFixture fixture;
    private PushSubqueryTransformation t;
    private ISQLFragment sub;

    @After
    public void dispose() throws Exception
    {
        // Null when the test never called push.
        if ( fixture != null )
            fixture.close();
    }

    /** Pushes the one sub-select reported, {@code subSelect}; the statement after, its column alias written COL. */
    private String push( String sql, String subSelect ) throws Exception
    {
        // Closes a fixture from an earlier push in the same test, since one test pushes twice.
        dispose();
        fixture = new TransformationFixture( "POSTGRESQL", sql );
        t = fixture.create( PushSubqueryTransformation::new );
        List<IProblem> problems = fixture.problems( t );
        assertEquals( 1, problems.size() );
        sub = problems.get( 0 ).getFragment();
        assertTrue( problems.get( 0 ).isFixable() );
        assertEquals( subSelect, sub.getSQL() );
        // transform returns the same sub-select fragment it was given.
        assertSame( sub, t.transform( sub ) );
        // The generated alias is read from the first column of the moved sub-select.
        String alias = ( (ISelectStatement) sub ).getSelectClause().getColumns()[0].getAlias().getValue();
        return norm( fixture.statement( 0 ).getSQL() ).replace( alias, "COL" );
    }

    @Test
    public void pushesComparedSubqueryIntoFrom() throws Exception
    {
        String sql = "SELECT o.order_id, o.amount FROM t7b_ps_orders o WHERE o.amount > (" + AVG + ")";
        // With one outer table the derived table is T11, and with two it is T21 below. DISTINCT is
        // added, and WHERE now compares with T11.COL.
        assertEquals( norm( "SELECT o.order_id, o.amount FROM t7b_ps_orders o, (SELECT DISTINCT AVG(amount) AS COL"
            + " FROM t7b_ps_orders) T11 WHERE o.amount > T11.COL" ), push( sql, AVG ) );
        // The sub-select keeps its original position: it starts at the AVG text, and end - start +
        // 1 equals AVG's length.
        assertEquals( sql.indexOf( AVG ), sub.getSQLStart() );
        assertEquals( AVG.length(), sub.getEnd() - sub.getSQLStart() + 1 );
        // The region starts at ' WHERE' in the original text, right after the original FROM
        // clause.
        assertEquals( sql.indexOf( " WHERE" ), t.getAffectedRegion().getOffset() );
        // The region length is the FROM clause's growth, measured against the original
        // 20-character 'FROM t7b_ps_orders o'.
        assertEquals( ( (ISelectStatement) fixture.statement( 0 ) ).getFromClause().getSQL().length()
            - "FROM t7b_ps_orders o".length(), t.getAffectedRegion().getLength() );
    }

    @Test
    public void qualifiesOuterSelectColumnsAndNamesTableByCount() throws Exception
    {
        // SELECT * becomes alias.* for each outer table, keeping the FROM order.
        assertEquals( norm( "SELECT o.*, c.* FROM t7b_ps_orders o, t7b_ps_customers c, (SELECT DISTINCT AVG(amount) AS COL"
            + " FROM t7b_ps_orders) T21 WHERE o.cust_id = c.cust_id AND o.amount > T21.COL" ),
            push( "SELECT * FROM t7b_ps_orders o, t7b_ps_customers c WHERE o.cust_id = c.cust_id AND o.amount > ("
                + AVG + ")", AVG ) );
        // With no aliases, outer select columns are qualified by table name, while the unqualified
        // amount in WHERE stays as written.
        assertEquals( norm( "SELECT t7b_ps_orders.order_id FROM t7b_ps_orders, (SELECT DISTINCT MAX(amount) AS COL"
            + " FROM t7b_ps_orders) T11 WHERE amount = T11.COL" ),
            push( "SELECT order_id FROM t7b_ps_orders WHERE amount = (SELECT MAX(amount) FROM t7b_ps_orders)",
                "SELECT MAX(amount) FROM t7b_ps_orders" ) );
    }

    @Test
    public void leavesSubqueriesItCannotMove() throws Exception
    {
        String outer = "SELECT o.order_id FROM t7b_ps_orders o ";
        // In order: IN instead of a comparison, a correlated sub-select, an explicit JOIN in FROM,
        // SELECT * and SELECT ALL. None may be reported.
        TransformationFixture.none( "POSTGRESQL", PushSubqueryTransformation::new,
            outer + "WHERE o.cust_id IN (SELECT c.cust_id FROM t7b_ps_customers c)",
            outer + "WHERE o.amount > (SELECT AVG(i.amount) FROM t7b_ps_orders i WHERE i.cust_id = o.cust_id)",
            outer + "JOIN t7b_ps_customers c ON o.cust_id = c.cust_id WHERE o.amount > (" + AVG + ")",
            outer + "WHERE o.amount > (SELECT * FROM t7b_ps_orders)",
            outer + "WHERE o.amount > (SELECT ALL amount FROM t7b_ps_orders)" );
    }
}
