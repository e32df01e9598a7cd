/*
 * Checks that the detector factory maps each problem type to its detector class, and where the
 * syntax detector places its errors in the text.
 */
package com.lanronia.sqleditor.core.framework;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.lanronia.sqleditor.core.TestParsing;
import com.lanronia.sqleditor.core.framework.impl.SQLSemanticProblemDetector;
import com.lanronia.sqleditor.core.framework.impl.SQLSyntaxProblemDetector;
import com.lanronia.sqleditor.core.framework.impl.SQLTransformationProblemDetector;
import com.lanronia.sqleditor.host.EclipseRunner;
import com.lanronia.talon.core.framework.SQLProblem;
import com.lanronia.talon.core.framework.SQLProblem.EnumSQLProblemType;

@RunWith( EclipseRunner.class )
public class SQLProblemDetectorFactoryTest
{
    @Test
    public void eachProblemTypeGetsItsDetector()
    {
        SQLProblemDetectorFactory factory = SQLProblemDetectorFactory.getInstance();
        assertEquals( SQLSyntaxProblemDetector.class,
            factory.createProblemDetector( EnumSQLProblemType.SYNTACTIC, "ds" ).getClass() );
        assertEquals( SQLSemanticProblemDetector.class,
            factory.createProblemDetector( EnumSQLProblemType.SEMANTIC, "ds" ).getClass() );
        assertEquals( SQLTransformationProblemDetector.class,
            factory.createProblemDetector( EnumSQLProblemType.TRANSFORMATION_OPTIMIZATION, "ds" ).getClass() );
    }

    @Test
    public void syntaxDetectorReportsEachErrorWithTheLastVisibleTokenForAnErrorWithoutLength() throws Exception
    {
        // The first statement lacks a select list, so its error sits on FROM at offset 7, length
        // 4; the second ends after WHERE with only a comment, an error without length, reported on
        // WHERE as the last token that is not a comment.
        String text = "SELECT FROM t;\nSELECT a FROM t WHERE  -- end\n";
        // The syntax detector is made with a null datasource id and needs only the parsed
        // fragments.
        SQLProblemDetector detector =
            SQLProblemDetectorFactory.getInstance().createProblemDetector( EnumSQLProblemType.SYNTACTIC, null );
        detector.setFragmentManager( TestParsing.parse( EnumParserVersion.POSTGRESQL, text ) );
        List<String> problems = new ArrayList<>();
        // Each problem is flattened to severity, offset+length and message, so the whole list
        // compares in one assertion.
        for ( SQLProblem problem : detector.detectProblems( new NullProgressMonitor() ) )
            problems.add( problem.getSeverity() + " " + problem.getOffset() + "+" + problem.getLength() + " "
                + problem.getMessage() );
        assertEquals( List.of( "ERROR 7+4 Syntax error: expected expression, found 'FROM'",
            "ERROR " + text.indexOf( "WHERE" ) + "+5 Syntax error: expected expression at end of statement" ),
            problems );
    }
}
