package com.lanronia.sqleditor.core.transformations.impl.expressions;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.lanronia.sqleditor.host.EclipseRunner;

@RunWith( EclipseRunner.class )
public class T5aSanityTest extends IndexedEmpCases
{
    @Test
    public void wrongWhere() throws Exception
    {
        check( "ORACLE", AbsFunctionTransformation::new, "ABS(price) > 3", "ABS(price) > 3", "price > 3", "x" );
    }
    @Test
    public void wrongNone() throws Exception
    {
        none( "ORACLE", AbsFunctionTransformation::new, "ABS(qty) > 3", "ABS(price) > 3" );
    }
}
