/*
 * Runs TransitivityTransformation through the shared schema rule. One case expects the implied
 * join equality between the first and last tables to be appended to a three-table WHERE. The other
 * passes statements that must each yield nothing.
 */
package com.lanronia.sqleditor.core.transformations.impl;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.lanronia.sqleditor.host.EclipseRunner;

@RunWith( EclipseRunner.class )
public class TransitivityTransformationTest
{
    /**
     * The first table joins the second and the second joins the third on cust_id, with no direct
     * link between the first and third. TR1 is both the input and the start of the expected
     * output.
     */
    private static final String TR1 = "SELECT o.order_id, p.paid FROM orders o, customers c, payments p WHERE "
        + "o.cust_id = c.cust_id AND c.cust_id = p.cust_id";

    /**
     * As a ClassRule, the schema built with prefix t7a_tr_ is set up once and shared by both
     * tests.
     */
    @ClassRule
    public static final StatementSchema schema = new StatementSchema( "t7a_tr_" );

    /** o = c and c = p imply o = p, ANDed to the WHERE condition. */
    @Test
    public void impliedConditionIsAdded() throws Exception
    {
        schema.appended( "POSTGRESQL", TransitivityTransformation::new, TR1, TR1 + " AND o.cust_id = p.cust_id" );
    }

    /** The implied condition written already; two tables; no WHERE. */
    @Test
    public void writtenTooFewTablesOrNoWhereAreNotReported() throws Exception
    {
        // The cases are TR1 with the implied equality already present, two tables joined once, and
        // three tables with no WHERE at all.
        schema.none( "POSTGRESQL", TransitivityTransformation::new, TR1 + " AND o.cust_id = p.cust_id",
            "SELECT o.order_id FROM orders o, customers c WHERE o.cust_id = c.cust_id",
            "SELECT o.order_id, p.paid FROM orders o, customers c, payments p" );
    }
}
