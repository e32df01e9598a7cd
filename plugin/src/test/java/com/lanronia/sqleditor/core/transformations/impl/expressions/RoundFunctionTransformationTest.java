/*
 * Runs RoundFunctionTransformation on t5a_emp. A comparison of rounded indexed price with a
 * constant becomes a range on price, with half-open bounds offset by 0.5.
 */
package com.lanronia.sqleditor.core.transformations.impl.expressions;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.lanronia.sqleditor.host.EclipseRunner;

@RunWith( EclipseRunner.class )
public class RoundFunctionTransformationTest extends IndexedEmpCases
{
    private static final Maker ROUND = RoundFunctionTransformation::new;

    @Test
    public void equalityBecomesHalfOpenRange() throws Exception
    {
        // A round value of 5 covers price values from 4.5 up to but not including 5.5.
        check( "POSTGRESQL", ROUND, "ROUND(price) = 5", "ROUND(price) = 5", "price >= 4.5 AND price < 5.5",
            "price >= 4.5 AND price < 5.5" );
        // Unreported cases: a non-integer value, a column value, the unindexed qty, and IS NULL.
        none( "POSTGRESQL", ROUND, "ROUND(price) = 5.5", "ROUND(price) = qty", "ROUND(qty) = 5", "ROUND(price) IS NULL" );
    }

    @Test
    public void betweenAndSingleBoundInAnd() throws Exception
    {
        // BETWEEN takes the lower edge of 3 and the upper edge of 7, giving 2.5 and 7.5.
        check( "ORACLE", ROUND, "ROUND(price) BETWEEN 3 AND 7", "ROUND(price) BETWEEN 3 AND 7",
            "price >= 2.5 AND price < 7.5", "price >= 2.5 AND price < 7.5" );
        // A rounded value greater than 5 starts at 5.5. An explicit second argument of 0 is
        // accepted.
        check( "DB2", ROUND, "ROUND(price, 0) > 5 AND dept_id = 1", "ROUND(price, 0) > 5",
            "price >= 5.5 AND dept_id = 1", "price >= 5.5" );
    }

    @Test
    public void functionOnTheRightMirrorsTheOperator() throws Exception
    {
        // 5 < ROUND(price) is read as ROUND(price) > 5, so the same 5.5 bound results.
        check( "ORACLE", ROUND, "5 < ROUND(price)", "5 < ROUND(price)", "price >= 5.5", "price >= 5.5" );
    }

    @Test
    public void bangEqualsIsNotEqual() throws Exception
    {
        // != keeps everything outside the range for 5, joined with OR.
        check( "SQLSERVER", ROUND, "ROUND(price, 0) != 5", "ROUND(price, 0) != 5", "price < 4.5 OR price >= 5.5",
            "price < 4.5 OR price >= 5.5" );
    }
}
