package com.lanronia.sqleditor.core.transformations.impl.expressions;

import static com.lanronia.sqleditor.core.transformations.TransformationFixture.norm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import com.idera.sql.model.ifaces.ISQLFragment;
import com.lanronia.sqleditor.core.TestProjects;
import com.lanronia.sqleditor.core.transformations.IProblem;
import com.lanronia.sqleditor.core.transformations.SQLTransformationsEngine;
import com.lanronia.sqleditor.core.transformations.TransformationFixture;
import com.lanronia.sqleditor.core.transformations.impl.BaseTransformation;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;

/**
 * The emp table of cases-expressions.md as t5b_emp, with the date and character columns the TO_CHAR, CONVERT,
 * NVL and incompatible types cases need (bonus, price, hire_date, created indexed; note is TEXT), and the run of one
 * case: {@code SELECT id FROM t5b_emp WHERE <cond>} in a dialect, its problems, the rewrite and the affected region.
 */
public abstract class TypedEmpCases
{
    protected static final String SELECT = "SELECT id FROM t5b_emp WHERE ";

    protected interface Maker
        extends BiFunction<SQLTransformationsEngine, Map<ISQLFragment, SQLStatementAnalyzer>, BaseTransformation> {}

    @BeforeClass
    public static void createTable() throws Exception
    {
        dropTable();
        TestProjects.execute( "CREATE TABLE t5b_emp (id integer PRIMARY KEY, code varchar(10), note text, qty integer, "
            + "price numeric(10,2) NOT NULL, bonus numeric(10,2), hire_date date, created timestamp, dept_id integer)",
            "CREATE INDEX t5b_emp_price_ix ON t5b_emp (price)", "CREATE INDEX t5b_emp_bonus_ix ON t5b_emp (bonus)",
            "CREATE INDEX t5b_emp_hire_ix ON t5b_emp (hire_date)", "CREATE INDEX t5b_emp_created_ix ON t5b_emp (created)" );
    }

    @AfterClass
    public static void dropTable() throws Exception
    {
        TestProjects.execute( "DROP TABLE IF EXISTS t5b_emp CASCADE" );
    }

    /** {@code cond} is the one problem and is rewritten to {@code where}, which transform returns. */
    protected static void check( String dialect, Maker maker, String cond, String where ) throws Exception
    {
        check( dialect, maker, cond, cond, where, where );
    }

    /**
     * One problem, fixable, whose fragment is {@code body}; the transform rewrites the condition to {@code where} and
     * returns a fragment whose text is {@code returned}; the region starts at the body and is one longer than it.
     */
    protected static void check( String dialect, Maker maker, String cond, String body, String where, String returned )
        throws Exception
    {
        TransformationFixture fixture = new TransformationFixture( dialect, SELECT + cond );
        try
        {
            BaseTransformation t = fixture.create( maker );
            List<IProblem> problems = fixture.problems( t );
            assertEquals( 1, problems.size() );
            assertEquals( body, problems.get( 0 ).getFragment().getSQL() );
            assertTrue( problems.get( 0 ).isFixable() );
            ISQLFragment result = t.transform( problems.get( 0 ).getFragment() );
            assertEquals( norm( SELECT + where ), norm( fixture.statement( 0 ).getSQL() ) );
            assertEquals( norm( returned ), norm( result.getSQL() ) );
            assertEquals( cond.indexOf( body ) + SELECT.length(), t.getAffectedRegion().getOffset() );
            assertEquals( result.getSQL().length() + 1, t.getAffectedRegion().getLength() );
        }
        finally
        {
            fixture.dispose();
        }
    }

    /** None of the conditions is reported (one statement each, in one file). */
    protected static void none( String dialect, Maker maker, String... conds ) throws Exception
    {
        TransformationFixture fixture = new TransformationFixture( dialect, SELECT + String.join( ";\n" + SELECT, conds ) );
        try
        {
            BaseTransformation t = fixture.create( maker );
            for ( int i = 0; i < conds.length; i++ )
                assertEquals( conds[i], List.of(), t.getProblems( fixture.statement( i ), fixture.engine.getCurrentCatalog( 0 ) ) );
        }
        finally
        {
            fixture.dispose();
        }
    }
}
