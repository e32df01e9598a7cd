/*
 * Parses short statements in several dialects with TestParsing and checks what SQLFragmentUtil
 * says about the resulting fragments. It covers which children fold, which statement changes
 * context, length without trailing whitespace, whether parsing reported syntax errors and which
 * statements are not executable.
 */
package com.lanronia.sqleditor.core.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.lanronia.sqleditor.core.TestParsing;
import com.lanronia.sqleditor.host.EclipseRunner;

@RunWith( EclipseRunner.class )
public class SQLFragmentUtilTest
{
    private static ISQLFragment statement( IFragmentManager fragmentManager, int index )
    {
        // The manager's entry at index is unwrapped to its statement fragment. Index 0 is the
        // first statement of the text, as the USE case below relies on.
        return fragmentManager.getStatement( index ).getStatement();
    }

    @Test
    public void foldableChildrenAreMultiLineSubSelectsAndBlocks() throws Exception
    {
        // The sub-select and the parenthesized OR each span two lines and are expected as folds.
        // The IN list (1, 2) sits on one line and is not among them.
        ISQLFragment select = statement( TestParsing.parse( EnumParserVersion.ORACLE,
            "SELECT a,\n  (SELECT b\n   FROM c) AS x\nFROM d WHERE e IN (1, 2) AND (f = 1\n OR g = 2)" ), 0 );
        List<String> folds = new ArrayList<>();
        for ( ISQLFragment fragment : SQLFragmentUtil.getFoldableChildren( select ) )
            folds.add( fragment.getSQL() );
        // The sub-select's text leaves out its parentheses, while the OR condition's text keeps
        // them.
        assertEquals( List.of( "SELECT b\n   FROM c", "(f = 1\n OR g = 2)" ), folds );
        assertTrue( SQLFragmentUtil.canFold( select ) );
    }

    @Test
    public void useIsTheOnlyContextChange() throws Exception
    {
        IFragmentManager fragmentManager = TestParsing.parse( EnumParserVersion.SQLSERVER, "USE hr; SELECT 1" );
        assertTrue( SQLFragmentUtil.isContextChangeStatement( statement( fragmentManager, 0 ) ) );
        assertFalse( SQLFragmentUtil.isContextChangeStatement( statement( fragmentManager, 1 ) ) );
    }

    @Test
    public void lengthLeavesOutTrailingWhitespace() throws Exception
    {
        IFragmentManager fragmentManager = TestParsing.parse( EnumParserVersion.DB2, "SELECT 1 FROM t;  \n\t" );
        // 'SELECT 1 FROM t;' is 16 characters: the semicolon counts, but the two spaces, newline
        // and tab after it do not.
        assertEquals( 16, SQLFragmentUtil.getLengthNoTrailingWS( statement( fragmentManager, 0 ) ) );
    }

    @Test
    public void syntacticErrorsAreTheParserErrors() throws Exception
    {
        // SELECT with no column list makes the Sybase parse report an error. Adding a column gives
        // none.
        assertTrue( SQLFragmentUtil.hasSyntacticErrors( TestParsing.parse( EnumParserVersion.SYBASE, "SELECT FROM t" ) ) );
        assertFalse( SQLFragmentUtil.hasSyntacticErrors( TestParsing.parse( EnumParserVersion.SYBASE, "SELECT a FROM t" ) ) );
    }

    @Test
    public void sqlPlusCommandIsNotExecutable() throws Exception
    {
        // In Oracle the lone '/' after the query becomes statement 1 and counts as non-executable.
        // In SQL Server the GO at index 1 does not.
        IFragmentManager oracle = TestParsing.parse( EnumParserVersion.ORACLE, "SELECT 1 FROM dual\n/\n" );
        assertFalse( SQLFragmentUtil.isNonExecutableStatement( statement( oracle, 0 ) ) );
        assertTrue( SQLFragmentUtil.isNonExecutableStatement( statement( oracle, 1 ) ) );
        IFragmentManager sqlServer = TestParsing.parse( EnumParserVersion.SQLSERVER, "SELECT 1\nGO\n" );
        assertFalse( SQLFragmentUtil.isNonExecutableStatement( statement( sqlServer, 1 ) ) );
    }
}
