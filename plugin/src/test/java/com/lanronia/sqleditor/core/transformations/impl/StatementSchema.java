package com.lanronia.sqleditor.core.transformations.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.List;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

import com.lanronia.sqleditor.core.TestProjects;
import com.lanronia.sqleditor.core.transformations.IProblem;
import com.lanronia.sqleditor.core.transformations.ITransformation;
import com.lanronia.sqleditor.core.transformations.TransformationFixture;
import com.lanronia.sqleditor.core.transformations.TransformationFixture.Maker;

/**
 * The statement cases' schema, its tables named with a prefix, and the checks its cases share. As a class rule
 * it creates the tables before the class's tests and drops them after.
 */
public final class StatementSchema implements TestRule
{
    private static final String TABLES = "\\b(regions|customers|orders|payments|locations|departments|employees)\\b";

    private final String prefix;

    public StatementSchema( String prefix )
    {
        this.prefix = prefix;
    }

    @Override
    public Statement apply( Statement base, Description description )
    {
        return new Statement()
        {
            @Override
            public void evaluate() throws Throwable
            {
                create();
                try
                {
                    base.evaluate();
                }
                finally
                {
                    drop();
                }
            }
        };
    }

    /** Creates the tables (keys, foreign keys, NOT NULL columns as the cases say) named prefix + name. */
    private void create() throws Exception
    {
        drop();
        TestProjects.execute( sql( "CREATE TABLE regions (region_id integer PRIMARY KEY, region_name varchar(30))" ),
            sql( "CREATE TABLE customers (cust_id integer PRIMARY KEY, name varchar(50) NOT NULL, region_id integer "
                + "REFERENCES regions (region_id), credit_limit numeric(10,2))" ),
            sql( "CREATE TABLE orders (order_id integer PRIMARY KEY, cust_id integer NOT NULL REFERENCES customers "
                + "(cust_id), amount numeric(10,2), status varchar(10))" ),
            sql( "CREATE TABLE payments (payment_id integer PRIMARY KEY, cust_id integer NOT NULL, order_ref bigint, "
                + "paid numeric(10,2))" ),
            sql( "CREATE TABLE locations (loc_id integer PRIMARY KEY, city varchar(30))" ),
            sql( "CREATE TABLE departments (dept_id integer PRIMARY KEY, dept_name varchar(30), loc_id integer, "
                + "region_id integer, status char(1))" ),
            sql( "CREATE TABLE employees (emp_id integer PRIMARY KEY, dept_id integer, region_id integer, "
                + "loc_id integer, salary numeric(10,2))" ) );
    }

    private void drop() throws Exception
    {
        TestProjects.execute( sql( "DROP TABLE IF EXISTS regions, customers, orders, payments, locations, departments, "
            + "employees CASCADE" ) );
    }

    /** The text with the table names prefixed. */
    public String sql( String text )
    {
        return text.replaceAll( TABLES, prefix + "$1" );
    }

    /** A fixture of that dialect on the statement. */
    public TransformationFixture fixture( String serverType, String statement ) throws Exception
    {
        return new TransformationFixture( serverType, sql( statement ) );
    }

    /** Asserts one problem, on the fragment written as text (marker from its start to its end), fixable or not. */
    public IProblem problem( TransformationFixture f, ITransformation t, String text, boolean fixable )
    {
        text = sql( text );
        List<IProblem> problems = f.problems( t );
        assertEquals( 1, problems.size() );
        IProblem problem = problems.get( 0 );
        int start = f.statement( 0 ).getSQL().indexOf( text );
        assertEquals( text, problem.getFragment().getSQL() );
        assertEquals( start, problem.getFragment().getSQLStart() );
        assertEquals( start + text.length() - 1, problem.getFragment().getEnd() );
        assertEquals( fixable, problem.isFixable() );
        return problem;
    }

    /** Asserts the statement text after transform and the affected region. */
    public void fixed( TransformationFixture f, ITransformation t, String expected, int offset, int length )
    {
        assertEquals( TransformationFixture.norm( sql( expected ) ), TransformationFixture.norm( f.statement( 0 ).getSQL() ) );
        assertEquals( offset, t.getAffectedRegion().getOffset() );
        assertEquals( length, t.getAffectedRegion().getLength() );
    }

    /**
     * Asserts that the one problem is the whole statement, fixable, and that transform returns the statement, its text
     * grown at the end to {@code expected} (the region).
     */
    public void appended( String serverType, Maker<?> constructor, String statement, String expected ) throws Exception
    {
        try ( TransformationFixture f = fixture( serverType, statement ) )
        {
            ITransformation t = f.create( constructor );
            IProblem problem = problem( f, t, statement, true );
            int before = f.statement( 0 ).getSQL().length();
            assertSame( f.statement( 0 ), t.transform( problem.getFragment() ) );
            fixed( f, t, expected, before, f.statement( 0 ).getSQL().length() - before );
        }
    }

    /** Asserts that none of the statements is reported. */
    public void none( String serverType, Maker<?> constructor, String... statements ) throws Exception
    {
        TransformationFixture.none( serverType, constructor,
            Arrays.stream( statements ).map( this::sql ).toArray( String[]::new ) );
    }
}
