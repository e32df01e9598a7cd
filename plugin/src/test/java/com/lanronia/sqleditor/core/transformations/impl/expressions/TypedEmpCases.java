package com.lanronia.sqleditor.core.transformations.impl.expressions;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import com.lanronia.sqleditor.core.TestProjects;

/**
 * The emp table as t5b_emp, with the date and character columns the TO_CHAR, CONVERT,
 * NVL and incompatible types cases need (bonus, price, hire_date, created indexed; note is TEXT), its cases run by
 * EmpCases.
 */
public abstract class TypedEmpCases extends EmpCases
{
    protected static final String SELECT = "SELECT id FROM t5b_emp WHERE ";

    protected TypedEmpCases()
    {
        super( SELECT );
    }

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
}
