/*
 * Runs the dialect's incompatible-types transformation on the TypedEmpCases columns. A number
 * compared with code becomes quoted, while note = 5 is left unreported.
 */
package com.lanronia.sqleditor.core.transformations.impl.db2.expressions;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.lanronia.sqleditor.core.transformations.impl.expressions.TypedEmpCases;
import com.lanronia.sqleditor.host.EclipseRunner;

@RunWith( EclipseRunner.class )
public class Db2IncompatibleTypesTransformationTest extends TypedEmpCases
{
    @Test
    public void characterTypesOfTheDialect() throws Exception
    {
        // The sign stays inside the quotes, so -5 becomes '-5' rather than losing its minus.
        check( "DB2", Db2IncompatibleTypesTransformation::new, "code = -5", "code = '-5'" );
        none( "DB2", Db2IncompatibleTypesTransformation::new, "note = 5" );
    }
}
