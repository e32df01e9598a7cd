package com.lanronia.sqleditor.core.transformations.impl.expressions;

import static com.lanronia.sqleditor.core.transformations.TransformationFixture.norm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import com.idera.sql.model.ifaces.ISQLFragment;
import com.lanronia.sqleditor.core.transformations.IProblem;
import com.lanronia.sqleditor.core.transformations.TransformationFixture;
import com.lanronia.sqleditor.core.transformations.impl.BaseTransformation;

/**
 * The run of one case on an emp table: {@code <select><cond>} in a dialect, its problems,
 * the rewrite and the affected region.
 */
public abstract class EmpCases
{
    protected interface Maker extends TransformationFixture.Maker<BaseTransformation> {}

    private final String select;

    /** {@code select} is the statement up to the condition: {@code SELECT id FROM <table> WHERE }. */
    protected EmpCases( String select )
    {
        this.select = select;
    }

    /** {@code cond} is the one problem and is rewritten to {@code where}, which transform returns. */
    protected void check( String dialect, Maker maker, String cond, String where ) throws Exception
    {
        check( dialect, maker, cond, cond, where, where );
    }

    /**
     * One problem, fixable, whose fragment is {@code body}; the transform rewrites the condition to {@code where} and
     * returns a fragment whose text is {@code returned}; the region starts at the body and is one longer than it.
     */
    protected void check( String dialect, Maker maker, String cond, String body, String where, String returned )
        throws Exception
    {
        try ( TransformationFixture fixture = new TransformationFixture( dialect, select + cond ) )
        {
            BaseTransformation t = fixture.create( maker );
            List<IProblem> problems = fixture.problems( t );
            assertEquals( 1, problems.size() );
            assertEquals( body, problems.get( 0 ).getFragment().getSQL() );
            assertTrue( problems.get( 0 ).isFixable() );
            ISQLFragment result = t.transform( problems.get( 0 ).getFragment() );
            assertEquals( norm( select + where ), norm( fixture.statement( 0 ).getSQL() ) );
            assertEquals( norm( returned ), norm( result.getSQL() ) );
            assertEquals( cond.indexOf( body ) + select.length(), t.getAffectedRegion().getOffset() );
            assertEquals( result.getSQL().length() + 1, t.getAffectedRegion().getLength() );
        }
    }

    /** None of the conditions is reported (one statement each, in one file). */
    protected void none( String dialect, Maker maker, String... conds ) throws Exception
    {
        TransformationFixture.noneOf( dialect, maker, select, conds );
    }
}
