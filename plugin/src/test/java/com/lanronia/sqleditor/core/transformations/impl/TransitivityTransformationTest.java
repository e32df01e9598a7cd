package com.lanronia.sqleditor.core.transformations.impl;

import static org.junit.Assert.assertSame;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.lanronia.sqleditor.core.transformations.IProblem;
import com.lanronia.sqleditor.core.transformations.TransformationFixture;
import com.lanronia.sqleditor.host.EclipseRunner;

@RunWith( EclipseRunner.class )
public class TransitivityTransformationTest
{
    private static final String TR1 = "SELECT o.order_id, p.paid FROM orders o, customers c, payments p WHERE "
        + "o.cust_id = c.cust_id AND c.cust_id = p.cust_id";

    private static StatementSchema schema;

    @BeforeClass
    public static void createTables() throws Exception
    {
        schema = new StatementSchema( "t7a_tr_" );
    }

    @AfterClass
    public static void dropTables() throws Exception
    {
        schema.drop();
    }

    /** TR-1: o = c and c = p imply o = p, ANDed to the WHERE condition. */
    @Test
    public void impliedConditionIsAdded() throws Exception
    {
        TransformationFixture f = schema.fixture( "POSTGRESQL", TR1 );
        try
        {
            TransitivityTransformation t = f.create( TransitivityTransformation::new );
            IProblem problem = schema.problem( f, t, TR1, true );
            int before = f.statement( 0 ).getSQL().length();
            assertSame( f.statement( 0 ), t.transform( problem.getFragment() ) );
            schema.fixed( f, t, TR1 + " AND o.cust_id = p.cust_id", before, f.statement( 0 ).getSQL().length() - before );
        }
        finally
        {
            f.dispose();
        }
    }

    /** The implied condition written already; two tables; no WHERE. */
    @Test
    public void writtenTooFewTablesOrNoWhereAreNotReported() throws Exception
    {
        schema.none( "POSTGRESQL", f -> f.create( TransitivityTransformation::new ), TR1 + " AND o.cust_id = p.cust_id",
            "SELECT o.order_id FROM orders o, customers c WHERE o.cust_id = c.cust_id",
            "SELECT o.order_id, p.paid FROM orders o, customers c, payments p" );
    }
}
