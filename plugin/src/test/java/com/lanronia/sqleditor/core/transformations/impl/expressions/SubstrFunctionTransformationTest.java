/*
 * Runs the SUBSTR and SUBSTRING transformations on t5a_emp. An equality between a prefix of
 * indexed name and a literal becomes a LIKE with a trailing %.
 */
package com.lanronia.sqleditor.core.transformations.impl.expressions;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.lanronia.sqleditor.host.EclipseRunner;

@RunWith( EclipseRunner.class )
public class SubstrFunctionTransformationTest extends IndexedEmpCases
{
    private static final Maker SUBSTR = SubstrFunctionTransformation::new, SUBSTRING = SubstringFunctionTransformation::new;

    @Test
    public void prefixBecomesLike() throws Exception
    {
        // A start of 1 with length 3 matching the 3-character 'abc' gives the pattern 'abc%'.
        check( "ORACLE", SUBSTR, "SUBSTR(name, 1, 3) = 'abc'", "SUBSTR(name, 1, 3) = 'abc'", "name LIKE 'abc%'",
            "name LIKE 'abc%'" );
        // Unreported cases: a start other than 1, an empty literal, <>, the unindexed code, a
        // length not matching the literal, and a literal containing the LIKE wildcard _.
        none( "ORACLE", SUBSTR, "SUBSTR(name, 2, 3) = 'abc'", "SUBSTR(name, 1, 3) = ''", "SUBSTR(name, 1, 3) <> 'abc'",
            "SUBSTR(code, 1, 3) = 'abc'", "SUBSTR(name, 1, 2) = 'abc'", "SUBSTR(name, 1, 3) = 'a_c'" );
    }

    @Test
    public void literalOnTheLeftOrBodyInAnd() throws Exception
    {
        // With no length argument, the literal's own length sets the prefix.
        check( "POSTGRESQL", SUBSTR, "'ab' = SUBSTR(name, 1)", "'ab' = SUBSTR(name, 1)", "name LIKE 'ab%'",
            "name LIKE 'ab%'" );
        // Inside an AND, only the SUBSTR equality is returned.
        check( "DB2", SUBSTR, "SUBSTR(name, 1, 2) = 'ab' AND dept_id = 1", "SUBSTR(name, 1, 2) = 'ab'",
            "name LIKE 'ab%' AND dept_id = 1", "name LIKE 'ab%'" );
    }

    @Test
    public void substringForSqlServerAndSybase() throws Exception
    {
        check( "SQLSERVER", SUBSTRING, "SUBSTRING(name, 1, 3) = 'abc'", "SUBSTRING(name, 1, 3) = 'abc'",
            "name LIKE 'abc%'", "name LIKE 'abc%'" );
        // The SUBSTRING transformation does not report SUBSTR.
        none( "SYBASE", SUBSTRING, "SUBSTR(name, 1, 3) = 'abc'" );
    }
}
