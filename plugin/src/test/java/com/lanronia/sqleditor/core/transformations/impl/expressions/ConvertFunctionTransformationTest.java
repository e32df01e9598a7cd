/*
 * Runs ConvertFunctionTransformation. A character CONVERT of a date column compared with a literal
 * becomes the column compared with a CONVERT of the literal.
 */
package com.lanronia.sqleditor.core.transformations.impl.expressions;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.lanronia.sqleditor.host.EclipseRunner;

@RunWith( EclipseRunner.class )
public class ConvertFunctionTransformationTest extends TypedEmpCases
{
    private static final Maker CF = ConvertFunctionTransformation::new;

    @Test
    public void characterConvertOfDateBecomesConvertOfValue() throws Exception
    {
        // The target becomes DATE, and style 101 is carried over to the converted literal.
        check( "SQLSERVER", CF, "CONVERT(VARCHAR(10), hire_date, 101) = '01/15/2020'",
            "hire_date = CONVERT(DATE, '01/15/2020', 101)" );
        // Unreported cases: a numeric column, a non-character target, and a comparison with a
        // column.
        none( "SQLSERVER", CF, "CONVERT(VARCHAR(10), price) = '5'", "CONVERT(INT, hire_date) = '5'",
            "CONVERT(VARCHAR(10), hire_date, 101) = code" );
    }

    @Test
    public void columnTypeNamesTheTargetWithoutStyle() throws Exception
    {
        // With no style, the target comes from the column's type. Here created becomes DATETIME.
        check( "SYBASE", CF, "CONVERT(CHAR(10), created) = '2020-01-15'", "created = CONVERT(DATETIME, '2020-01-15')" );
    }
}
