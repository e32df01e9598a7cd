package com.lanronia.sqleditor.core.transformations;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumCharacterSet;
import com.idera.sql.model.infrastructure.FragmentManagerFactory;
import com.lanronia.sqleditor.core.TestProjects;
import com.lanronia.sqleditor.core.framework.SQLDefaultCatalogProvider;
import com.lanronia.sqleditor.core.transformations.impl.BaseTransformation;
import com.lanronia.talon.core.contentproviders.ETDBContentProvider;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.lanronia.talon.core.sqlassist.objectengine.ETLookupEngineFactory;
import com.lanronia.talon.core.support.resources.SQLFileUtil;

/**
 * One SQL file of a project whose datasource (of a given server type) is the local PostgreSQL database, parsed as
 * SQLBuilder parses it, and the transformations engine that SQLTransformationProblemDetector builds on it. The
 * licence check refuses, so transformations are created as SQLTransformationsEngine.getTransformer does after it.
 */
public final class TransformationFixture implements AutoCloseable
{
    /** A transformation's constructor, as getTransformer calls it. */
    public interface Maker<T extends BaseTransformation>
        extends BiFunction<SQLTransformationsEngine, Map<ISQLFragment, SQLStatementAnalyzer>, T> {}

    private static int count;

    public final IProject project;
    public final IFragmentManager manager;
    public final SQLTransformationsEngine engine;
    private final Map<ISQLFragment, SQLStatementAnalyzer> cache = new HashMap<>();

    public TransformationFixture( String serverType, String sql ) throws Exception
    {
        project = TestProjects.project( "transformation" + ++count, serverType, "q.sql", sql );
        IFile file = project.getFile( "q.sql" );
        manager = FragmentManagerFactory.createFragmentManager( SQLFileUtil.getParserVersion( file ) );
        manager.parse( SQLFileUtil.asFile( file ), EnumCharacterSet.valueFromCharset( StandardCharsets.UTF_8 ) );
        engine = new SQLTransformationsEngine( manager, SQLFileUtil.getContentProvider( file ),
            new SQLDefaultCatalogProvider( manager, file ) );
    }

    /** The i-th statement of the file. */
    public ISQLFragment statement( int i )
    {
        return manager.getStatement( i ).getStatement();
    }

    /** A transformation made as getTransformer makes it: new X(engine, cache), content provider, lookup engine. */
    public <T extends BaseTransformation> T create( Maker<T> constructor )
    {
        T transformation = constructor.apply( engine, cache );
        transformation.setContentProvider( SQLFileUtil.getContentProvider( project.getFile( "q.sql" ) ) );
        transformation.setLookupEngine( ETLookupEngineFactory.getEngine() );
        return transformation;
    }

    /** The problems the transformation finds in the first statement. */
    public List<IProblem> problems( ITransformation transformation )
    {
        return transformation.getProblems( statement( 0 ), engine.getCurrentCatalog( 0 ) );
    }

    /** Whitespace runs become one space, kept only between two word characters. */
    public static String norm( String sql )
    {
        return sql.replaceAll( "\\s+", " " ).replaceAll( "(?<![\\w$#'\"]) | (?![\\w$#'\"])", "" ).trim();
    }

    @Override
    public void close() throws Exception
    {
        ( (ETDBContentProvider) SQLFileUtil.getContentProvider( project.getFile( "q.sql" ) ) ).close();
        project.delete( true, true, null );
    }

    /** A file of one statement select + cond for every step-th of the conditions. */
    public static TransformationFixture conditions( String serverType, String select, int step, String... conds )
        throws Exception
    {
        StringBuilder sql = new StringBuilder();
        for ( int i = 0; i < conds.length; i += step )
            sql.append( select ).append( conds[i] ).append( ";\n" );
        return new TransformationFixture( serverType, sql.toString() );
    }

    /** Asserts that no select + cond is reported (one statement each, in one file). */
    public static void noneOf( String serverType, Maker<?> constructor, String select, String... conds )
        throws Exception
    {
        try ( TransformationFixture fixture = conditions( serverType, select, 1, conds ) )
        {
            BaseTransformation t = fixture.create( constructor );
            for ( int i = 0; i < conds.length; i++ )
                assertEquals( conds[i], List.of(),
                    t.getProblems( fixture.statement( i ), fixture.engine.getCurrentCatalog( 0 ) ) );
        }
    }

    /** Asserts that none of the statements is reported (each in a file of its own). */
    public static void none( String serverType, Maker<?> constructor, String... statements ) throws Exception
    {
        for ( String statement : statements )
        {
            try ( TransformationFixture fixture = new TransformationFixture( serverType, statement ) )
            {
                assertEquals( statement, List.of(), fixture.problems( fixture.create( constructor ) ) );
            }
        }
    }
}
