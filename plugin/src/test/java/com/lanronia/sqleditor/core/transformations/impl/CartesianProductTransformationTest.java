/*
 * Checks CartesianProductTransformation against tables that the class rule creates with the prefix
 * t7a_cp_. A FROM list with an unlinked table is reported on the whole statement. Where a foreign
 * key links the tables, the fix appends that key's equality. Unlinked tables are reported as not
 * fixable and transform throws, while linked, joined or derived sources are not reported. The last
 * test checks how a JOIN chain is flattened.
 */
package com.lanronia.sqleditor.core.transformations.impl;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.idera.sql.model.commands.ifaces.ITableReference;
import com.idera.sql.model.commands.ifaces.dml.ISelectStatement;
import com.lanronia.sqleditor.core.transformations.NoTransformationPossibleException;
import com.lanronia.sqleditor.core.transformations.TransformationFixture;
import com.lanronia.sqleditor.host.EclipseRunner;

@RunWith( EclipseRunner.class )
public class CartesianProductTransformationTest
{
    /**
     * Creates the prefixed tables before this class's tests and drops them after. orders.cust_id
     * references customers and customers.region_id references regions, and these keys supply the
     * conditions expected below.
     */
    @ClassRule
    public static final StatementSchema schema = new StatementSchema( "t7a_cp_" );

    /** No WHERE; the foreign key's condition goes into a new WHERE. */
    @Test
    public void missingJoinBecomesNewWhere() throws Exception
    {
        String sql = "SELECT o.order_id, c.name FROM orders o, customers c";
        // appended expects the fixed text to be the input plus this suffix. It also expects the
        // affected region to start at the old statement length.
        schema.appended( "POSTGRESQL", CartesianProductTransformation::new, sql, sql + " WHERE o.cust_id = c.cust_id" );
    }

    /** The missing condition is ANDed to the WHERE condition, whose OR is put in parentheses first. */
    @Test
    public void missingJoinIsAndedToWhere() throws Exception
    {
        String sql = "SELECT o.order_id, c.name, r.region_name FROM orders o, customers c, regions r WHERE ";
        // Only the regions condition is added, although the orders-to-customers comparison sits
        // under OR.
        schema.appended( "POSTGRESQL", CartesianProductTransformation::new, sql + "o.cust_id = c.cust_id OR c.name = 'X'",
            sql + "(o.cust_id = c.cust_id OR c.name = 'X') AND c.region_id = r.region_id" );
    }

    /** No key links the tables: reported, not fixable. */
    @Test( expected = NoTransformationPossibleException.class )
    public void unrelatedTablesAreNotFixable() throws Exception
    {
        // No key links orders and regions, and WHERE compares only against a constant.
        String sql = "SELECT o.order_id, r.region_name FROM orders o, regions r WHERE o.amount > 100";
        try ( TransformationFixture f = schema.fixture( "POSTGRESQL", sql ) )
        {
            CartesianProductTransformation t = f.create( CartesianProductTransformation::new );
            // problem asserts one non-fixable problem spanning the prefixed statement. transform
            // on its fragment must then throw.
            t.transform( schema.problem( f, t, sql, false ).getFragment() );
        }
    }

    @Test
    public void connectedSingleOrDerivedAreNotReported() throws Exception
    {
        // Each statement gets its own fixture: a WHERE link, an explicit JOIN, and a derived table
        // beside a single table. None may be reported.
        schema.none( "POSTGRESQL", CartesianProductTransformation::new,
            "SELECT o.order_id, c.name FROM orders o, customers c WHERE o.cust_id = c.cust_id",
            "SELECT o.order_id, c.name FROM orders o JOIN customers c ON o.cust_id = c.cust_id",
            "SELECT o.order_id FROM orders o, (SELECT 1 AS x) d" );
    }

    /** BaseTransformation.getTableReferences flattens a chain of four JOINed tables. */
    @Test
    public void tableReferencesOfJoinChain() throws Exception
    {
        String sql = "SELECT o.order_id FROM orders o JOIN customers c ON o.cust_id = c.cust_id JOIN regions r ON "
            + "c.region_id = r.region_id JOIN payments p ON p.cust_id = c.cust_id";
        try ( TransformationFixture f = schema.fixture( "POSTGRESQL", sql ) )
        {
            List<String> aliases = new ArrayList<>();
            // Given the FROM clause, the table references are expected to come back in written
            // order, read here by alias.
            for ( ITableReference table : BaseTransformation.getTableReferences(
                ( (ISelectStatement) f.statement( 0 ) ).getFromClause() ) )
                aliases.add( table.getAlias().getValue() );
            assertEquals( List.of( "o", "c", "r", "p" ), aliases );
        }
    }
}
