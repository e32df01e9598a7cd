/*
 * Runs the shared outer-join cases for POSTGRESQL and adds two cases. In the first, the constant
 * is on the left and (+) still lands on the outer column. In the second, a statement analysed
 * after the connection's transaction has been aborted yields no problems. That test switches the
 * connection to manual commit and restores it at the end.
 */
package com.lanronia.sqleditor.core.transformations.impl.postgresql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.lanronia.sqleditor.core.transformations.TransformationFixture;
import com.lanronia.sqleditor.core.transformations.impl.BaseTransformation;
import com.lanronia.sqleditor.core.transformations.impl.OuterJoinCases;
import com.lanronia.sqleditor.core.transformations.impl.StatementSchema;
import com.lanronia.sqleditor.host.EclipseRunner;
import com.lanronia.talon.core.contentproviders.ETDBContentProvider;
import com.lanronia.talon.core.support.resources.SQLFileUtil;

@RunWith( EclipseRunner.class )
public class PostgreSQLOuterJoinTransformationTest extends OuterJoinCases
{
    @ClassRule
    public static final StatementSchema schema = new StatementSchema( "t7a_ojp_" );

    public PostgreSQLOuterJoinTransformationTest()
    {
        super( schema, "POSTGRESQL", PostgreSQLOuterJoinTransformation::new );
    }

    /** A column of the outer table compared to a constant (on the left) gets (+). */
    @Test
    public void outerTableColumnComparedToConstant() throws Exception
    {
        check( ED + "AND ", "'A' = d.status", "d.status", "'A' = d.status(+)" );
    }

    /** A statement whose metadata cannot be read after one that could is not judged with the earlier analysis. */
    @Test
    public void failedAnalysisReportsNothing() throws Exception
    {
        // The script holds the same statement twice, so statement 1 would give the same problem as
        // statement 0 if the earlier analysis were reused.
        String statement = EDL + "d.loc_id = l.loc_id;\n";
        try ( TransformationFixture f = schema.fixture( "POSTGRESQL", statement + statement ) )
        {
            BaseTransformation t = f.create( PostgreSQLOuterJoinTransformation::new );
            // Statement 0 is analysed while the connection still works and gives one problem.
            assertEquals( 1, f.problems( t ).size() );
            // an aborted transaction makes every later metadata query fail
            Connection connection = ( (ETDBContentProvider) SQLFileUtil.getContentProvider( f.project.getFile( "q.sql" ) ) )
                .getConnection();
            connection.setAutoCommit( false );
            // Division by zero raises an error, and because autocommit is off, it leaves the
            // transaction aborted.
            assertThrows( SQLException.class, () -> connection.createStatement().execute( "SELECT 1 / 0" ) );
            // Statement 1 is analysed directly against catalog 0 on the aborted connection, and an
            // empty list is expected.
            assertEquals( List.of(), t.getProblems( f.statement( 1 ), f.engine.getCurrentCatalog( 0 ) ) );
            // Rollback ends the aborted transaction, and autocommit is switched back on, so the
            // connection is left as the test found it.
            connection.rollback();
            connection.setAutoCommit( true );
        }
    }
}
