/*
 * Uses the typed emp table for PostgreSQL: code = 5 on the varchar column becomes code = '5',
 * while qty = 5 on the integer column gives no problem.
 */
package com.lanronia.sqleditor.core.transformations.impl.postgresql;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.lanronia.sqleditor.core.transformations.impl.expressions.TypedEmpCases;
import com.lanronia.sqleditor.host.EclipseRunner;

@RunWith( EclipseRunner.class )
public class PostgreSQLIncompatibleTypesTransformationTest extends TypedEmpCases
{
    @Test
    public void characterTypesOfTheDialect() throws Exception
    {
        check( "POSTGRESQL", PostgreSQLIncompatibleTypesTransformation::new, "code = 5", "code = '5'" );
        none( "POSTGRESQL", PostgreSQLIncompatibleTypesTransformation::new, "qty = 5" );
    }
}
