/*
 * Runs NullComparisonTransformation. A comparison of an operand with NULL through =, != or <>
 * becomes IS NULL or IS NOT NULL. Without a content provider, nothing is reported.
 */
package com.lanronia.sqleditor.core.transformations.impl.expressions;

import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.lanronia.sqleditor.core.transformations.TransformationFixture;
import com.lanronia.sqleditor.host.EclipseRunner;

@RunWith( EclipseRunner.class )
public class NullComparisonTransformationTest extends IndexedEmpCases
{
    private static final Maker NC = NullComparisonTransformation::new;

    @Test
    public void equalityWithNullBecomesIsNull() throws Exception
    {
        check( "POSTGRESQL", NC, "bonus = NULL", "bonus = NULL", "bonus IS NULL", "bonus IS NULL" );
        // Unreported cases: a condition already in IS form, a non-NULL constant, and an ordering
        // operator.
        none( "POSTGRESQL", NC, "bonus IS NULL", "bonus = 5", "bonus > NULL" );
    }

    @Test
    public void inequalitiesAndOperandShapes() throws Exception
    {
        check( "DB2", NC, "bonus != NULL", "bonus != NULL", "bonus IS NOT NULL", "bonus IS NOT NULL" );
        // With NULL on the left, the other operand becomes the subject of IS NOT NULL.
        check( "ORACLE", NC, "NULL <> qty + 1", "NULL <> qty + 1", "qty + 1 IS NOT NULL", "qty + 1 IS NOT NULL" );
        check( "POSTGRESQL", NC, "qty + 1 = NULL", "qty + 1 = NULL", "qty + 1 IS NULL", "qty + 1 IS NULL" );
        // Inside an AND, only the NULL comparison is reported and returned.
        check( "SQLSERVER", NC, "dept_id = 1 AND code = NULL", "code = NULL", "dept_id = 1 AND code IS NULL",
            "code IS NULL" );
    }

    @Test
    public void nothingWithoutContentProvider() throws Exception
    {
        // The fixture is built directly with the shared prefix instead of through check.
        try ( TransformationFixture fixture = new TransformationFixture( "SYBASE", SELECT + "bonus = NULL" ) )
        {
            // Constructed with an empty map as its second argument, the transformation must report
            // nothing for bonus = NULL.
            assertTrue( new NullComparisonTransformation( fixture.engine, new HashMap<>() )
                .getProblems( fixture.statement( 0 ), fixture.engine.getCurrentCatalog( 0 ) ).isEmpty() );
        }
    }
}
