/*
 * Supplies EmpCases with a prefix for t5a_emp, and creates and drops that table around each
 * subclass. Tests extending it use the inherited check and none against this table.
 */
package com.lanronia.sqleditor.core.transformations.impl.expressions;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import com.lanronia.sqleditor.core.TestProjects;

/** The emp table as t5a_emp (name, price and bonus indexed), its cases run by EmpCases. */
public abstract class IndexedEmpCases extends EmpCases
{
    /**
     * The prefix ends in "WHERE " so each condition is appended directly.
     * NullComparisonTransformationTest also uses it to build its own fixture.
     */
    static final String SELECT = "SELECT id FROM t5a_emp WHERE ";

    protected IndexedEmpCases()
    {
        super( SELECT );
    }

    /**
     * Dropping first means a leftover table from an earlier run cannot break CREATE.
     */
    @BeforeClass
    public static void createTable() throws Exception
    {
        dropTable();
        // Only name, price and bonus are indexed. name and price are NOT NULL, while bonus, qty
        // and code allow NULL.
        TestProjects.execute( "CREATE TABLE t5a_emp (id integer PRIMARY KEY, name varchar(40) NOT NULL, code varchar(10), "
            + "qty integer, price numeric(10,2) NOT NULL, bonus numeric(10,2), dept_id integer)",
            "CREATE INDEX t5a_emp_name_ix ON t5a_emp (name)", "CREATE INDEX t5a_emp_price_ix ON t5a_emp (price)",
            "CREATE INDEX t5a_emp_bonus_ix ON t5a_emp (bonus)" );
    }

    @AfterClass
    public static void dropTable() throws Exception
    {
        TestProjects.execute( "DROP TABLE IF EXISTS t5a_emp CASCADE" );
    }
}
