package com.lanronia.sqleditor.core.transformations.impl.expressions;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.idera.sql.model.ifaces.ISQLFragment;
import com.lanronia.sqleditor.core.TestProjects;
import com.lanronia.sqleditor.core.transformations.IProblem;
import com.lanronia.sqleditor.core.transformations.TransformationFixture;

@RunWith(com.lanronia.sqleditor.host.EclipseRunner.class)
public class T6ScratchTest
{
    @BeforeClass
    public static void setUp() throws Exception
    {
        TestProjects.execute("DROP TABLE IF EXISTS t6_items, t6_orders CASCADE",
            "CREATE TABLE t6_orders (id integer PRIMARY KEY, qty integer NOT NULL, price integer, code varchar(20), note text)",
            "CREATE INDEX t6_orders_qty_idx ON t6_orders (qty)", "CREATE INDEX t6_orders_code_idx ON t6_orders (code)",
            "CREATE TABLE t6_items (id integer PRIMARY KEY, order_id integer REFERENCES t6_orders (id), amount integer)",
            "CREATE INDEX t6_items_order_idx ON t6_items (order_id)");
    }

    @AfterClass
    public static void tearDown() throws Exception
    {
        TestProjects.execute("DROP TABLE IF EXISTS t6_items, t6_orders CASCADE");
    }

    static void run(String type, String from, String cond) throws Exception
    {
        TransformationFixture f = new TransformationFixture(type, "SELECT * FROM " + from + " WHERE " + cond);
        StringBuilder sb = new StringBuilder("CASE [" + cond + "] ");
        try
        {
            ArithmeticalReductionTransformation t = f.create(ArithmeticalReductionTransformation::new);
            List<IProblem> ps = f.problems(t);
            sb.append(ps.size()).append(" problems");
            for (IProblem p : ps)
            {
                ISQLFragment frag = p.getFragment();
                sb.append(" frag=[").append(frag.getSQL()).append("] fixable=").append(p.isFixable());
                try
                {
                    ISQLFragment r = t.transform(frag);
                    sb.append(" -> [").append(r.getSQL()).append("] stmt=[").append(f.statement(0).getSQL()).append("] region=").append(t.getAffectedRegion());
                }
                catch (Throwable e)
                {
                    sb.append(" THROWS ").append(e);
                }
            }
        }
        catch (Throwable e)
        {
            sb.append(" ERR ").append(e);
            e.printStackTrace();
        }
        finally
        {
            f.dispose();
        }
        System.out.println(sb);
    }

    @Test
    public void all() throws Exception
    {
        String o = "t6_orders o";
        String[] conds = {"o.qty + 5 = 10", "o.qty * 2 > o.price", "(o.qty - 1) / 2 <= 3", "o.code || '' = 'x'", "'' || o.code = 'x'",
            "'x' = o.code || ''", "10 = o.qty + 5", "o.qty / 4 < 10", "o.qty * - 2 < 6", "o.qty / - 2 > 3", "3 * o.qty + 5 = 20",
            "5 + 3 * o.qty = 20", "o.qty + 2 + 3 = 10", "o.qty * 2 * 3 = 12", "o.qty - 2 * 3 = 4", "2 * (o.qty + 1) = 10",
            "o.qty + o.price = 5", "(o.qty) = 5", "o.qty + 1 <> 5", "- o.qty = 5", "10 - (o.qty + 1) > 2", "- o.qty <= 5",
            "10 - o.qty >= 4", "o.qty * 1 = 5", "o.qty + 0 = 5", "2 * o.qty + 2 + 3 = 15", "o.qty - 3 + 7 = 10", "'x' = o.code + ''",
            "o.qty * - 1 = 5",
            "o.qty * - (2 + 3) = 10", "o.price * 2 + o.qty = 10", "20 = 5 + 3 * o.qty", "o.qty + 7 / 2 = 10", "2 * o.price + o.qty = 10",
            "o.qty * 0 = 0", "(o.qty + 1) * 0 = 0", "0 * o.qty = 0", "o.qty % 2 = 1",
            "o.qty + 1 = 5 / 0", "o.qty + 1.5 + 2 = 10",
            "o.price + 1 = 10", "o.qty = 10", "o.qty * o.price = 10", "o.qty / o.price = 2", "10 / (o.qty + 1) = 2",
            "o.qty + o.id = 5", "o.qty + 1 = ABS(o.price)", "o.code || 'b' = 'x'", "o.code || '' <> 'x'", "o.qty / 0 = 5",
            "o.qty + 5 BETWEEN 1 AND 10", "o.qty + 1 IN (1, 2)", "o.qty + 1 IS NULL",
            "o.qty + 5 = 10 AND o.price > 3", "(o.qty + 5 = 10 OR o.code || '' = 'x')",
            "o.id IN (SELECT i.order_id FROM t6_items i WHERE i.order_id + 1 = 5)"};
        for (String c : conds)
            run("POSTGRESQL", o, c);
        run("POSTGRESQL", "t6_orders o, t6_items i", "o.qty + 1 = i.amount");
        run("POSTGRESQL", "t6_orders o, t6_items i", "o.qty + 1 = i.order_id");
        run("POSTGRESQL", "t6_orders o, t6_items i", "id + 1 = 5");
        run("POSTGRESQL", "t6_orders", "qty + 5 = 10");
        run("POSTGRESQL", "t6_orders", "public.t6_orders.qty + 5 = 10");
        run("POSTGRESQL", "t6_orders", "2 * price + qty = 10");
        run("ORACLE", o, "o.qty(+) + 1 = 5");
        run("ORACLE", o, "o.qty + 5 = 10");
    }
}
