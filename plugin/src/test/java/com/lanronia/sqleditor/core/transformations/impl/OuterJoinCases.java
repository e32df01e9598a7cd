package com.lanronia.sqleditor.core.transformations.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import com.lanronia.sqleditor.core.transformations.IProblem;
import com.lanronia.sqleditor.core.transformations.TransformationFixture;
import com.lanronia.sqleditor.core.transformations.TransformationFixture.Maker;

/** The cases of OracleOuterJoinTransformation and PostgreSQLOuterJoinTransformation, run in the subclass's dialect. */
public abstract class OuterJoinCases
{
    protected static final String ED = "SELECT e.emp_id, d.dept_name FROM employees e, departments d WHERE "
        + "e.dept_id = d.dept_id(+) ";
    protected static final String EDL = "SELECT e.emp_id, l.city FROM employees e, departments d, locations l WHERE "
        + "e.dept_id = d.dept_id(+) AND ";

    private final StatementSchema schema;
    private final String serverType;
    private final Maker<?> constructor;

    protected OuterJoinCases( StatementSchema schema, String serverType, Maker<?> constructor )
    {
        this.schema = schema;
        this.serverType = serverType;
        this.constructor = constructor;
    }

    /** The outer table joined to a third one: the third gets (+). */
    @Test
    public void joinOfOuterTable() throws Exception
    {
        check( EDL, "d.loc_id = l.loc_id", "l.loc_id", "d.loc_id = l.loc_id(+)" );
    }

    /** The leading table compared to a constant; OR in the condition; one operand. */
    @Test
    public void leadingTableOrAndSingleOperandAreNotReported() throws Exception
    {
        schema.none( serverType, constructor, ED + "AND e.salary > 1000", ED + "OR d.status = 'A'",
            ED + "AND d.status IS NULL" );
    }

    /** The expression {@code text} of {@code body} gets (+), transform returns it; the region is (0, its length). */
    protected void check( String head, String body, String text, String fixed ) throws Exception
    {
        try ( TransformationFixture f = schema.fixture( serverType, head + body ) )
        {
            BaseTransformation t = f.create( constructor );
            IProblem problem = schema.problem( f, t, text, true );
            assertSame( problem.getFragment(), t.transform( problem.getFragment() ) );
            assertEquals( text + "(+)", TransformationFixture.norm( problem.getFragment().getSQL() ) );
            schema.fixed( f, t, head + fixed, 0, problem.getFragment().getSQL().length() );
        }
    }
}
