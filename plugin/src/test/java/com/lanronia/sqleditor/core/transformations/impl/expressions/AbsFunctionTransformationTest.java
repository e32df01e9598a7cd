/*
 * Runs AbsFunctionTransformation and its dialect variant on t5a_emp through IndexedEmpCases. Each
 * check gives the condition, the reported fragment, the rewritten WHERE and the returned fragment.
 * A comparison of ABS of the indexed price with a constant is split by sign.
 */
package com.lanronia.sqleditor.core.transformations.impl.expressions;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.lanronia.sqleditor.core.transformations.impl.db2.expressions.Db2AbsFunctionTransformation;
import com.lanronia.sqleditor.host.EclipseRunner;

@RunWith( EclipseRunner.class )
public class AbsFunctionTransformationTest extends IndexedEmpCases
{
    /**
     * There are two makers: the generic transformation and the dialect variant, which also
     * recognizes ABSVAL.
     */
    private static final Maker ABS = AbsFunctionTransformation::new, DB2 = Db2AbsFunctionTransformation::new;
    /**
     * The non-negative branch keeps > 3, and the negative branch mirrors it as < -3.
     */
    private static final String GT3 = "(price > 3 AND price >= 0) OR (price < -3 AND price < 0)";

    @Test
    public void greaterThanSplitsBySign() throws Exception
    {
        check( "ORACLE", ABS, "ABS(price) > 3", "ABS(price) > 3", GT3, GT3 );
        // Unreported cases are: unindexed qty, ABS inside arithmetic, negated ABS, LIKE, and ABS
        // inside a subquery.
        none( "ORACLE", ABS, "ABS(qty) > 3", "ABS(price) + 1 > 3", "-ABS(price) > 3", "qty - ABS(price) > 3",
            "ABS(price) LIKE 3", "5 = (SELECT ABS(price) FROM t5a_emp e2 WHERE e2.id = 1)" );
    }

    @Test
    public void functionOnTheRightMirrorsTheOperators() throws Exception
    {
        check( "POSTGRESQL", ABS, "3 < ABS(price)", "3 < ABS(price)", GT3, GT3 );
        // Inside an AND, only 3 = ABS(price) is reported. Its OR rewrite is parenthesized.
        check( "SQLSERVER", ABS, "dept_id = 1 AND 3 = ABS(price)", "3 = ABS(price)",
            "dept_id = 1 AND (price = 3 OR price = -3)", "(price = 3 OR price = -3)" );
    }

    @Test
    public void notEqualJoinsWithAnd() throws Exception
    {
        // Not-equal must exclude both signs, so its halves are joined with AND instead of OR.
        check( "SYBASE", ABS, "ABS(price) <> 3", "ABS(price) <> 3", "price <> 3 AND price <> -3",
            "price <> 3 AND price <> -3" );
    }

    @Test
    public void db2AlsoKnowsAbsval() throws Exception
    {
        // For <= 3, the negative branch becomes price >= -3.
        String le3 = "(price <= 3 AND price >= 0) OR (price >= -3 AND price < 0)";
        check( "DB2", DB2, "ABSVAL(price) <= 3", "ABSVAL(price) <= 3", le3, le3 );
        check( "DB2", DB2, "ABS(price) = 3", "ABS(price) = 3", "price = 3 OR price = -3", "price = 3 OR price = -3" );
        none( "DB2", DB2, "ABSVAL(qty) <= 3" );
    }
}
