/*
 * Uses the typed emp table for SQL Server: code <> +7 becomes code <> '7', while note = 5 on the
 * TEXT column and code = 3 + 4 give no problem.
 */
package com.lanronia.sqleditor.core.transformations.impl.sqlserver;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.lanronia.sqleditor.core.transformations.impl.expressions.TypedEmpCases;
import com.lanronia.sqleditor.host.EclipseRunner;

@RunWith( EclipseRunner.class )
public class SQLServerIncompatibleTypesTransformationTest extends TypedEmpCases
{
    @Test
    public void characterTypesOfTheDialect() throws Exception
    {
        check( "SQLSERVER", SQLServerIncompatibleTypesTransformation::new, "code <> +7", "code <> '7'" );
        none( "SQLSERVER", SQLServerIncompatibleTypesTransformation::new, "note = 5", "code = 3 + 4" );
    }
}
