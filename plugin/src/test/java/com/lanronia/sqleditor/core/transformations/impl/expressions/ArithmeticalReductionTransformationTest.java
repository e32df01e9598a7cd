/*
 * Creates two tables for the class. Arithmetic conditions on indexed columns then go through
 * ArithmeticalReductionTransformation. Each condition is either one fixable problem rewritten in
 * place to its paired text, or it must stay unreported. check feeds all pairs into one fixture,
 * one statement per pair, and asserts the problem text, the rewrite and the affected region. none
 * hands conditions to TransformationFixture.noneOf.
 */
package com.lanronia.sqleditor.core.transformations.impl.expressions;

import static com.lanronia.sqleditor.core.transformations.TransformationFixture.norm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.idera.sql.model.ifaces.ISQLFragment;
import com.lanronia.sqleditor.core.TestProjects;
import com.lanronia.sqleditor.core.transformations.IProblem;
import com.lanronia.sqleditor.core.transformations.NoTransformationPossibleException;
import com.lanronia.sqleditor.core.transformations.TransformationFixture;
import com.lanronia.sqleditor.host.EclipseRunner;

/** The arithmetical reduction cases on t6_orders (qty, code and id indexed) and t6_items (id, order_id indexed). */
@RunWith( EclipseRunner.class )
public class ArithmeticalReductionTransformationTest
{
    /**
     * Both tables are aliased, so conditions name columns as o.qty or i.amount.
     */
    private static final String OI = "t6_orders o, t6_items i";

    /**
     * Tables are dropped first, so a leftover from an earlier run cannot make CREATE fail.
     */
    @BeforeClass
    public static void createTables() throws Exception
    {
        dropTables();
        // Only qty, code, and the primary keys on t6_orders are indexed. price and amount are not
        // indexed, and cases such as o.price + 1 = 10 are expected to stay unreported.
        TestProjects.execute( "CREATE TABLE t6_orders (id integer PRIMARY KEY, qty integer NOT NULL, price integer, "
            + "code varchar(20))", "CREATE INDEX t6_orders_qty_ix ON t6_orders (qty)",
            "CREATE INDEX t6_orders_code_ix ON t6_orders (code)",
            "CREATE TABLE t6_items (id integer PRIMARY KEY, order_id integer, amount integer)",
            "CREATE INDEX t6_items_order_ix ON t6_items (order_id)" );
    }

    @AfterClass
    public static void dropTables() throws Exception
    {
        // IF EXISTS keeps this harmless when the tables are absent, which createTables relies on.
        TestProjects.execute( "DROP TABLE IF EXISTS t6_orders, t6_items CASCADE" );
    }

    /**
     * Pairs of condition and rewrite, one statement each in one file: each condition is one fixable problem, rewritten
     * in place to its pair (null: transform throws), the region starting at the condition and one longer than it.
     */
    private static void check( String dialect, String from, String... pairs ) throws Exception
    {
        // Pairs are read with step 2: entry i is a condition and entry i + 1 is its rewrite.
        // Statement i / 2 holds condition i.
        try ( TransformationFixture fixture = TransformationFixture.conditions( dialect, select( from ), 2, pairs ) )
        {
            ArithmeticalReductionTransformation t = fixture.create( ArithmeticalReductionTransformation::new );
            for ( int i = 0; i < pairs.length; i += 2 )
            {
                // Problems are collected for one statement at a time against catalog 0. pairs[i]
                // is the assertion message, so a failure names its condition.
                List<IProblem> problems = t.getProblems( fixture.statement( i / 2 ), fixture.engine.getCurrentCatalog( 0 ) );
                assertEquals( pairs[i], 1, problems.size() );
                ISQLFragment body = problems.get( 0 ).getFragment();
                assertEquals( pairs[i], body.getSQL() );
                assertTrue( problems.get( 0 ).isFixable() );
                // A null rewrite means transform must throw. The region checks are then skipped,
                // because nothing was rewritten.
                if ( pairs[i + 1] == null )
                {
                    assertThrows( NoTransformationPossibleException.class, () -> t.transform( body ) );
                    continue;
                }
                // transform returns the fragment it was given. body.getSQL() therefore reads the
                // rewritten text afterwards.
                assertEquals( body, t.transform( body ) );
                assertEquals( pairs[i], norm( pairs[i + 1] ), norm( body.getSQL() ) );
                // The condition begins right after the prefix. For OI the prefix "SELECT * FROM
                // t6_orders o, t6_items i WHERE " is 44 characters long.
                assertEquals( select( from ).length(), t.getAffectedRegion().getOffset() );
                // Length is measured on the rewritten text. For o.qty = 10 - 5, which is 14
                // characters, the region must be 15.
                assertEquals( body.getSQL().length() + 1, t.getAffectedRegion().getLength() );
            }
        }
    }

    /** None of the conditions is reported. */
    private static void none( String dialect, String from, String... conds ) throws Exception
    {
        TransformationFixture.noneOf( dialect, ArithmeticalReductionTransformation::new, select( from ), conds );
    }

    /**
     * The prefix ends in "WHERE ", so each condition is appended as is.
     */
    private static String select( String from )
    {
        return "SELECT * FROM " + from + " WHERE ";
    }

    @Test
    public void movesArithmeticOffTheIndexedColumn() throws Exception
    {
        // The other side is wrapped before dividing, as in (o.price) / 2. In 20 = 5 + 3 * o.qty,
        // 20 - 5 folds to 15 and is divided by 3, while the column stays on the right.
        check( "POSTGRESQL", OI, "o.qty + 5 = 10", "o.qty = 10 - 5", "o.qty * 2 > o.price", "o.qty > (o.price) / 2",
            "10 = o.qty + 5", "10 - 5 = o.qty", "20 = 5 + 3 * o.qty", "(15) / 3 = o.qty", "o.qty + 1 = i.amount", "o.qty = i.amount - 1",
            "qty + 5 = 10", "qty = 10 - 5" );
        // A schema-qualified column is reduced the same way.
        check( "POSTGRESQL", "t6_orders", "public.t6_orders.qty + 5 = 10", "public.t6_orders.qty = 10 - 5" );
        none( "POSTGRESQL", OI, "o.price + 1 = 10", "o.qty = 10", "o.qty + 1 = i.order_id", "o.qty * o.price = 10",
            "o.qty / o.price = 2", "10 / (o.qty + 1) = 2", "o.qty + o.id = 5", "o.qty + 1 = ABS(o.price)", "id + 1 = 5",
            "o.qty + 5 BETWEEN 1 AND 10" );
        // A column carrying the outer-join marker (+) is not reported.
        check( "ORACLE", OI, "o.qty + 1 = 5", "o.qty = 5 - 1" );
        none( "ORACLE", OI, "o.qty(+) + 1 = 5" );
    }

    @Test
    public void negativeFactorsInvertTheComparison() throws Exception
    {
        // Dividing by a negative factor flips the comparison. For example, o.qty * - 2 < 6 gives
        // o.qty > (6) / - 2. In 10 - o.qty >= 4, 4 - 10 gives - 6 and the coefficient - 1 turns >=
        // into <=. The <> and = operators stay as they are.
        check( "POSTGRESQL", OI, "o.qty * - 2 < 6", "o.qty > (6) / - 2", "o.qty / - 2 > 3", "o.qty < (3) * - 2",
            "- o.qty <= 5", "o.qty >= (5) / - 1", "10 - o.qty >= 4", "o.qty <= (- 6) / - 1",
            "o.qty + 1 <> 5", "o.qty <> 5 - 1", "o.qty * - 1 = 5", "o.qty = (5) / - 1" );
    }

    @Test
    public void constantsAndIdentityElementsAreFolded() throws Exception
    {
        // For (o.qty - 1) / 2 <= 3, the 3 is multiplied by 2 to give 6, then 1 is added back. For
        // 2 * o.qty + 2 + 3 = 15, the constants fold to 15 - 5 = 10. Multiplying by 0 leaves 0 =
        // 0. A decimal constant makes transform throw.
        check( "POSTGRESQL", OI, "(o.qty - 1) / 2 <= 3", "o.qty <= 6 + 1", "5 + 3 * o.qty = 20", "o.qty = (15) / 3",
            "o.qty * 2 * 3 = 12", "o.qty = (12) / 6", "2 * o.qty + 2 + 3 = 15", "o.qty = (10) / 2",
            "o.qty - 3 + 7 = 10", "o.qty = 10 - 4", "o.qty * 1 = 5", "o.qty = 5", "o.qty + 0 = 5", "o.qty = 5",
            "(o.qty + 1) * 0 = 0", "0 = 0", "0 * o.qty = 0", "0 = 0", "o.qty * - (2 + 3) = 10", "o.qty * - (5) = 10",
            "o.price * 2 + o.qty = 10", "o.qty = 5 - o.price", "o.qty + 1.5 + 2 = 10", null );
        // Division by zero must stay unreported.
        none( "POSTGRESQL", OI, "o.qty / 0 = 5" );
    }

    @Test
    public void emptyStringIsDroppedFromConcatenation() throws Exception
    {
        // An empty string is dropped from either side of || or +, with the column on either side
        // of the equality.
        check( "POSTGRESQL", OI, "o.code || '' = 'x'", "o.code = 'x'", "'' || o.code = 'x'", "o.code = 'x'",
            "'x' = o.code || ''", "'x' = o.code", "'x' = o.code + ''", "'x' = o.code" );
        // Only an empty literal is dropped, and only under equality.
        none( "POSTGRESQL", OI, "o.code || 'b' = 'x'", "o.code || '' <> 'x'" );
    }
}
