/*
 * Uses the typed emp table for Sybase: code = (5) becomes code = '5' without the parentheses,
 * while note = 5 on the TEXT column gives no problem.
 */
package com.lanronia.sqleditor.core.transformations.impl.sybase;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.lanronia.sqleditor.core.transformations.impl.expressions.TypedEmpCases;
import com.lanronia.sqleditor.host.EclipseRunner;

@RunWith( EclipseRunner.class )
public class SybaseIncompatibleTypesTransformationTest extends TypedEmpCases
{
    @Test
    public void characterTypesOfTheDialect() throws Exception
    {
        check( "SYBASE", SybaseIncompatibleTypesTransformation::new, "code = (5)", "code = '5'" );
        none( "SYBASE", SybaseIncompatibleTypesTransformation::new, "note = 5" );
    }
}
