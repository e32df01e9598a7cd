package com.lanronia.sqleditor.core.transformations.impl;

import static org.junit.Assert.assertSame;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.idera.sql.model.commands.ifaces.dml.ISelectStatement;
import com.idera.sql.model.commands.ifaces.dml.IWhereClause;
import com.lanronia.sqleditor.core.transformations.IProblem;
import com.lanronia.sqleditor.core.transformations.TransformationFixture;
import com.lanronia.sqleditor.host.EclipseRunner;

@RunWith( EclipseRunner.class )
public class HavingExpressionsTransformationTest
{
    private static final String SELECT = "SELECT e.dept_id, COUNT(*) FROM employees e ";

    @ClassRule
    public static final StatementSchema schema = new StatementSchema( "t7a_hv_" );

    /** A body on the grouped column goes to a new WHERE; the NOT of the next body stays with it. */
    @Test
    public void groupedBodyMovesToNewWhere() throws Exception
    {
        check( "GROUP BY e.dept_id HAVING e.dept_id > 10 AND NOT COUNT(*) > 5", "e.dept_id > 10",
            "WHERE e.dept_id > 10 GROUP BY e.dept_id HAVING NOT COUNT(*) > 5", null );
    }

    /** A whole OR condition on grouped columns is ANDed, in parentheses, to WHERE; HAVING disappears. */
    @Test
    public void groupedOrConditionMovesToWhere() throws Exception
    {
        check( "WHERE e.salary > 1000 GROUP BY e.dept_id HAVING e.dept_id = 10 OR e.dept_id = 20",
            "e.dept_id = 10 OR e.dept_id = 20", "WHERE e.salary > 1000 AND (e.dept_id = 10 OR e.dept_id = 20) "
                + "GROUP BY e.dept_id", "e.salary > 1000" );
    }

    /** A body of a nested condition leaves that condition. */
    @Test
    public void nestedBodyMovesToNewWhere() throws Exception
    {
        check( "GROUP BY e.dept_id HAVING COUNT(*) > 5 AND (e.dept_id > 10 AND SUM(e.salary) > 100)", "e.dept_id > 10",
            "WHERE e.dept_id > 10 GROUP BY e.dept_id HAVING COUNT(*) > 5 AND (SUM(e.salary) > 100)", null );
    }

    /** Region: after FROM, the new WHERE; after the old WHERE condition (given), its growth. */
    private void check( String rest, String text, String expected, String where ) throws Exception
    {
        try ( TransformationFixture f = schema.fixture( "POSTGRESQL", SELECT + rest ) )
        {
            HavingExpressionsTransformation t = f.create( HavingExpressionsTransformation::new );
            IProblem problem = schema.problem( f, t, text, true );
            String sql = f.statement( 0 ).getSQL();
            int offset = where == null ? sql.indexOf( " GROUP" ) : sql.indexOf( where ) + where.length();
            assertSame( f.statement( 0 ), t.transform( problem.getFragment() ) );
            IWhereClause w = ( (ISelectStatement) f.statement( 0 ) ).getWhereClause();
            schema.fixed( f, t, SELECT + expected, offset,
                where == null ? w.getSQL().length() : w.getConditions()[0].getSQL().length() - where.length() );
        }
    }

    /** A function; OR with one side on an aggregate; no GROUP BY. */
    @Test
    public void functionOrAndNoGroupByAreNotReported() throws Exception
    {
        schema.none( "POSTGRESQL", HavingExpressionsTransformation::new,
            SELECT + "GROUP BY e.dept_id HAVING SUM(e.salary) > 1000",
            SELECT + "GROUP BY e.dept_id HAVING e.dept_id > 10 OR COUNT(*) > 5",
            "SELECT MAX(e.dept_id) FROM employees e HAVING e.dept_id > 10" );
    }
}
