/*
 * Runs the TRUNC, dialect TRUNC/TRUNCATE and CONVERT truncation transformations on t5a_emp. A
 * comparison of truncated indexed price with a constant becomes a range on price.
 */
package com.lanronia.sqleditor.core.transformations.impl.expressions;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.lanronia.sqleditor.core.transformations.impl.db2.expressions.Db2TruncFunctionTransformation;
import com.lanronia.sqleditor.host.EclipseRunner;

@RunWith( EclipseRunner.class )
public class TruncFunctionTransformationTest extends IndexedEmpCases
{
    /**
     * There are three makers: the generic TRUNC, the dialect variant that also knows TRUNCATE, and
     * CONVERT to a numeric type.
     */
    private static final Maker TRUNC = TruncFunctionTransformation::new, DB2 = Db2TruncFunctionTransformation::new,
        CONVERT = ConvertDataTruncationTransformation::new;

    @Test
    public void truncEqualityAndMirror() throws Exception
    {
        // A truncated value of 5 covers 5 up to but not including 6.
        check( "ORACLE", TRUNC, "TRUNC(price) = 5", "TRUNC(price) = 5", "price >= 5 AND price < 6",
            "price >= 5 AND price < 6" );
        // 5 < TRUNC(price) means the truncated value is at least 6, which gives price >= 6.
        check( "ORACLE", TRUNC, "5 < TRUNC(price)", "5 < TRUNC(price)", "price >= 6", "price >= 6" );
        // A quoted literal must stay unreported.
        none( "ORACLE", TRUNC, "TRUNC(price) = '5'" );
    }

    @Test
    public void pairInAndIsNested() throws Exception
    {
        // <> keeps everything outside the range for 5. It is parenthesized so the AND cannot bind
        // into the OR.
        check( "POSTGRESQL", TRUNC, "TRUNC(price) <> 5 AND dept_id = 1", "TRUNC(price) <> 5",
            "(price < 5 OR price >= 6) AND dept_id = 1", "(price < 5 OR price >= 6)" );
    }

    @Test
    public void db2TruncAndTruncate() throws Exception
    {
        // For BETWEEN 3 AND 7, the upper edge is 7 + 1, giving price < 8.
        check( "DB2", DB2, "TRUNCATE(price, 0) BETWEEN 3 AND 7", "TRUNCATE(price, 0) BETWEEN 3 AND 7",
            "price >= 3 AND price < 8", "price >= 3 AND price < 8" );
        // >= 5 needs only the lower edge.
        check( "DB2", DB2, "TRUNC(price, 0) >= 5", "TRUNC(price, 0) >= 5", "price >= 5", "price >= 5" );
        // Comparing with the column itself is not reported.
        none( "DB2", DB2, "TRUNCATE(price, 0) = price" );
    }

    @Test
    public void convertToNumericType() throws Exception
    {
        // CONVERT to INT is treated as truncation, giving the same range as TRUNC.
        check( "SQLSERVER", CONVERT, "CONVERT(INT, price) = 5", "CONVERT(INT, price) = 5", "price >= 5 AND price < 6",
            "price >= 5 AND price < 6" );
        // <= 5 needs only the upper edge, 5 + 1.
        check( "SYBASE", CONVERT, "CONVERT(NUMERIC, price) <= 5", "CONVERT(NUMERIC, price) <= 5", "price < 6",
            "price < 6" );
        // A character target, and the unindexed qty, must stay unreported.
        none( "SQLSERVER", CONVERT, "CONVERT(VARCHAR(10), price) = 5", "CONVERT(INT, qty) = 5" );
    }
}
