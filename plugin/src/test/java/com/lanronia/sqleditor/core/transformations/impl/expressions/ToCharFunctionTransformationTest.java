/*
 * Runs ToCharFunctionTransformation. An equality between a formatted date column and a literal
 * becomes a range on the raw column, whose width follows the finest mask part.
 */
package com.lanronia.sqleditor.core.transformations.impl.expressions;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.lanronia.sqleditor.host.EclipseRunner;

@RunWith( EclipseRunner.class )
public class ToCharFunctionTransformationTest extends TypedEmpCases
{
    private static final Maker TC = ToCharFunctionTransformation::new;

    @Test
    public void dayMaskOnDateColumnBecomesDayRange() throws Exception
    {
        // A day mask gives a range from the parsed day up to that day + 1.
        check( "ORACLE", TC, "TO_CHAR(hire_date, 'YYYY-MM-DD') = '2020-01-15'",
            "(hire_date >= TO_DATE('2020-01-15', 'YYYY-MM-DD') AND hire_date < TO_DATE('2020-01-15', 'YYYY-MM-DD') + 1)" );
        // Unreported cases: created, a time-only mask, a mask with no date parts, a non-equality,
        // and a column value.
        none( "ORACLE", TC, "TO_CHAR(created, 'YYYY-MM-DD') = '2020-01-15'", "TO_CHAR(hire_date, 'HH24:MI') = '10:20'",
            "TO_CHAR(hire_date, 'YEAR') = 'x'", "TO_CHAR(hire_date, 'YYYY-MM-DD') > '2020'",
            "TO_CHAR(hire_date, 'YYYY-MM-DD') = code" );
    }

    @Test
    public void maskPartsSetTheRange() throws Exception
    {
        // A month mask widens the range by ADD_MONTHS of 1.
        check( "POSTGRESQL", TC, "TO_CHAR(hire_date, 'YYYY-MM') = '2020-01'", "(hire_date >= TO_DATE('2020-01', 'YYYY-MM') "
            + "AND hire_date < ADD_MONTHS(TO_DATE('2020-01', 'YYYY-MM'), 1))" );
        // A year-only mask is rebuilt as 'MM-YYYY' with '01-' before the literal, and the range is
        // widened by 12 months.
        check( "ORACLE", TC, "TO_CHAR(hire_date, 'YYYY') = '2020'", "(hire_date >= TO_DATE('01-2020', 'MM-YYYY') "
            + "AND hire_date < ADD_MONTHS(TO_DATE('01-2020', 'MM-YYYY'), 12))" );
        // Without a mask, TO_DATE also has none, and the range is one day.
        check( "ORACLE", TC, "TO_CHAR(hire_date) = '15-JAN-20'",
            "(hire_date >= TO_DATE('15-JAN-20') AND hire_date < TO_DATE('15-JAN-20') + 1)" );
        // A minute mask adds 1 / (24 * 60) of a day.
        check( "ORACLE", TC, "TO_CHAR(hire_date, 'YYYY-MM-DD HH24:MI') = '2020-01-15 10:20'",
            "(hire_date >= TO_DATE('2020-01-15 10:20', 'YYYY-MM-DD HH24:MI') "
            + "AND hire_date < TO_DATE('2020-01-15 10:20', 'YYYY-MM-DD HH24:MI') + (1 / (24 * 60)))" );
        // A mask down to seconds gives a plain equality instead of a range.
        check( "ORACLE", TC, "TO_CHAR(hire_date, 'YYYY-MM-DD HH24:MI:SS') = '2020-01-15 10:20:30'",
            "hire_date = TO_DATE('2020-01-15 10:20:30', 'YYYY-MM-DD HH24:MI:SS')" );
    }
}
