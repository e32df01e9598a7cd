/*
 * Runs IncompatibleTypesTransformation. A number compared with a character column is quoted, and a
 * column on the right is moved left.
 */
package com.lanronia.sqleditor.core.transformations.impl.expressions;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.lanronia.sqleditor.host.EclipseRunner;

@RunWith( EclipseRunner.class )
public class IncompatibleTypesTransformationTest extends TypedEmpCases
{
    private static final Maker IT = IncompatibleTypesTransformation::new;

    @Test
    public void numberComparedWithCharacterColumnIsQuoted() throws Exception
    {
        check( "ORACLE", IT, "code = 5", "code = '5'" );
        // Unreported cases: a numeric column, a literal that is already quoted, column against
        // column, and note.
        none( "ORACLE", IT, "qty = 5", "code = '5'", "code = qty", "note = 5" );
    }

    @Test
    public void columnOnTheRightMovesLeftWithMirroredOperator() throws Exception
    {
        // Moving the column left mirrors the operator, so < becomes >.
        check( "ORACLE", IT, "5 < code", "code > '5'" );
    }
}
