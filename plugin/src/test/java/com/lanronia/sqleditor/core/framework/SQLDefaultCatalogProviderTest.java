/*
 * Checks which catalog the default catalog provider names for an offset in parsed text.
 */
package com.lanronia.sqleditor.core.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.lanronia.sqleditor.core.TestParsing;
import com.lanronia.sqleditor.host.EclipseRunner;

@RunWith( EclipseRunner.class )
public class SQLDefaultCatalogProviderTest
{
    private static final String TEXT = "USE sales; SELECT 1; USE hr; SELECT 2";

    @Test
    public void catalogIsNamedByTheLastUseBeforeTheOffset() throws Exception
    {
        // No file is passed; the provider works from the parsed fragments alone.
        SQLDefaultCatalogProvider provider =
            new SQLDefaultCatalogProvider( TestParsing.parse( EnumParserVersion.SQLSERVER, TEXT ), null );
        // Two characters into the second SELECT, after USE hr, gives hr; into the first gives
        // sales; offset 2 lies inside the first USE, so none applies yet.
        assertEquals( "hr", provider.getCatalogForOffset( TEXT.lastIndexOf( "SELECT" ) + 2 ) );
        assertEquals( "sales", provider.getCatalogForOffset( TEXT.indexOf( "SELECT" ) + 2 ) );
        assertNull( provider.getCatalogForOffset( 2 ) );
    }

    @Test
    public void oracleHasNoCatalogs() throws Exception
    {
        // Parsed as Oracle, the same text gives no catalog even at its end.
        SQLDefaultCatalogProvider provider =
            new SQLDefaultCatalogProvider( TestParsing.parse( EnumParserVersion.ORACLE, TEXT ), null );
        assertNull( provider.getCatalogForOffset( TEXT.length() - 1 ) );
    }
}
