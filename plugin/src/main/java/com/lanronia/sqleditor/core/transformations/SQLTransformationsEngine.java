/*
 * Builds the SQL rewrite objects for the statements of one editor, choosing a concrete
 * implementation for each transformation kind from the parser dialect that the fragment manager
 * reports. getTransformer first checks the license against the data source's server type. It then
 * dispatches on the requested kind to a private factory method and wires the content provider and
 * lookup engine into the result. getAvailableTransformations repeats this for every enum value and
 * keeps the non-null results. Each created transformation receives this engine as its info
 * provider (parser version, server type and version, catalog and default schema per offset) and
 * the shared softCache map, which clearCache empties.
 */
package com.lanronia.sqleditor.core.transformations;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.sqleditor.core.framework.ISQLCatalogContextProvider;
import com.lanronia.sqleditor.core.framework.ISQLSchemaContextProvider;
import com.lanronia.sqleditor.core.framework.SQLDefaultSchemaProvider;
import com.lanronia.sqleditor.core.transformations.impl.BaseTransformation;
import com.lanronia.sqleditor.core.transformations.impl.CartesianProductTransformation;
import com.lanronia.sqleditor.core.transformations.impl.HavingExpressionsTransformation;
import com.lanronia.sqleditor.core.transformations.impl.InvalidOuterJoinTransformation;
import com.lanronia.sqleditor.core.transformations.impl.MismatchedColumnsTransformation;
import com.lanronia.sqleditor.core.transformations.impl.PushSubqueryTransformation;
import com.lanronia.sqleditor.core.transformations.impl.TransitivityTransformation;
import com.lanronia.sqleditor.core.transformations.impl.db2.expressions.Db2AbsFunctionTransformation;
import com.lanronia.sqleditor.core.transformations.impl.db2.expressions.Db2IncompatibleTypesTransformation;
import com.lanronia.sqleditor.core.transformations.impl.db2.expressions.Db2IsNullFunctionTransformation;
import com.lanronia.sqleditor.core.transformations.impl.db2.expressions.Db2ToCharFunctionTransformation;
import com.lanronia.sqleditor.core.transformations.impl.db2.expressions.Db2TruncFunctionTransformation;
import com.lanronia.sqleditor.core.transformations.impl.expressions.AbsFunctionTransformation;
import com.lanronia.sqleditor.core.transformations.impl.expressions.ArithmeticalReductionTransformation;
import com.lanronia.sqleditor.core.transformations.impl.expressions.ConvertDataTruncationTransformation;
import com.lanronia.sqleditor.core.transformations.impl.expressions.ConvertFunctionTransformation;
import com.lanronia.sqleditor.core.transformations.impl.expressions.IncompatibleTypesTransformation;
import com.lanronia.sqleditor.core.transformations.impl.expressions.IsNullFunctionTransformation;
import com.lanronia.sqleditor.core.transformations.impl.expressions.LenFunctionTransformation;
import com.lanronia.sqleditor.core.transformations.impl.expressions.LengthFunctionTransformation;
import com.lanronia.sqleditor.core.transformations.impl.expressions.NullComparisonTransformation;
import com.lanronia.sqleditor.core.transformations.impl.expressions.NvlFunctionTransformation;
import com.lanronia.sqleditor.core.transformations.impl.expressions.RoundFunctionTransformation;
import com.lanronia.sqleditor.core.transformations.impl.expressions.SubstrFunctionTransformation;
import com.lanronia.sqleditor.core.transformations.impl.expressions.SubstringFunctionTransformation;
import com.lanronia.sqleditor.core.transformations.impl.expressions.ToCharFunctionTransformation;
import com.lanronia.sqleditor.core.transformations.impl.expressions.TruncFunctionTransformation;
import com.lanronia.sqleditor.core.transformations.impl.oracle.OracleOuterJoinTransformation;
import com.lanronia.sqleditor.core.transformations.impl.oracle.expressions.OracleNullColumnTransformation;
import com.lanronia.sqleditor.core.transformations.impl.postgresql.PostgreSQLIncompatibleTypesTransformation;
import com.lanronia.sqleditor.core.transformations.impl.postgresql.PostgreSQLOuterJoinTransformation;
import com.lanronia.sqleditor.core.transformations.impl.postgresql.expressions.PostgreSQLNullColumnTransformation;
import com.lanronia.sqleditor.core.transformations.impl.sqlserver.SQLServerIncompatibleTypesTransformation;
import com.lanronia.sqleditor.core.transformations.impl.sybase.SybaseIncompatibleTypesTransformation;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.license.ETLicenseManager;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.lanronia.talon.core.sqlassist.objectengine.ETLookupEngineFactory;
import com.lanronia.talon.core.sqlassist.objectengine.IETLookupEngine;
import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumParserVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The main entry point for transformation engine of the editor.
 * 
 */
public class SQLTransformationsEngine implements ITransformationInfoProvider {

  /**
   * The fragment manager of the statements.
   */
  private IFragmentManager manager;

  /**
   * Gives access to the information about the underlying data source.
   */
  private IETDBContentProvider provider;

  /**
   * Gives access to the information about the main catalogs in a multi schema
   */
  private ISQLCatalogContextProvider catalogProvider;

  /**
   * Gives access to the information about the main schemes in a multi schema
   */
  private ISQLSchemaContextProvider schemaProvider;

  /**
   * Stores the statement analyzers per statement.
   */
  private Map<ISQLFragment, SQLStatementAnalyzer> softCache = new HashMap<ISQLFragment, SQLStatementAnalyzer>();

  /**
   * Interface to the lookup engine.
   */
  private final IETLookupEngine lookupEngine;

  /**
   * Instantiates the engine.
   * 
   * @param manager the fragment manager containing the statements of the editor
   * @param provider provides information about the underlying data source
   * @param catalogProvider provides the catalog name for this location
   */
  public SQLTransformationsEngine(final IFragmentManager manager, final IETDBContentProvider provider, ISQLCatalogContextProvider catalogProvider) {
    // Builds the default schema provider from the same content provider and catalog provider given
    // here, and takes the lookup engine from ETLookupEngineFactory. Callers that need a different
    // schema source or lookup engine use the five-argument constructor.
    this(manager, provider, catalogProvider, new SQLDefaultSchemaProvider(provider, catalogProvider), ETLookupEngineFactory.getEngine());
  }

  /**
   * Instantiates the engine.
   * 
   * @param manager the fragment manager containing the statements of the editor
   * @param provider provides information about the underlying data source
   * @param catalogProvider provides the catalog name for this location
   * @param schemaProvider provides the default schema name for this location
   * @param lookupEngine interface to the look up engine
   */
  public SQLTransformationsEngine(final IFragmentManager manager, final IETDBContentProvider provider, ISQLCatalogContextProvider catalogProvider,
      ISQLSchemaContextProvider schemaProvider, final IETLookupEngine lookupEngine) {
    // Nothing is checked for null here. A null manager or provider only fails later, with a
    // NullPointerException from getParserVersion or getServerType, and the first call to
    // getTransformer reaches both.
    this.manager = manager;
    this.provider = provider;
    this.catalogProvider = catalogProvider;
    this.schemaProvider = schemaProvider;
    this.lookupEngine = lookupEngine;
  }

  @Override
  public EnumParserVersion getParserVersion() {
    // The dialect comes from the fragment manager's parser, not from the data source. Every
    // factory choice below depends on it, while the license check depends on the data source's
    // server type instead.
    return manager.getParserType();
  }

  @Override
  public EnumServerType getServerType() {
    // Reads the data source through the provider on each call, so the license check in
    // getTransformer uses whatever data source the provider returns at that moment.
    return provider.getDatasource().getServerType();
  }

  @Override
  public ServerVersion getServerVersion() {
    return provider.getDatasource().getServerVersionNumber();
  }

  @Override
  public String getCurrentCatalog(int offset) {
    // Lets transformations resolve the catalog in effect at a given character offset of the editor
    // text, since different statements may run against different catalogs.
    return catalogProvider.getCatalogForOffset(offset);
  }

  public void clearCache() {
    // Empties the map in place rather than assigning a new one, so the map object that was handed
    // to transformations is never replaced, only cleared.
    softCache.clear();
  }

  /**
   * Returns a new instance on each call, or null in three cases: the server type is not licensed
   * for transformations, the kind reaches the default branch, or the factory has no implementation
   * for the current dialect.
   */
  public ITransformation getTransformer(final EnumTransformationType type) {
    // no transformation if the license doesn't support certain transforamtions
    if (!ETLicenseManager.isTransformationLicensed(getServerType())) {
      // When unlicensed, every kind yields null here, so getAvailableTransformations returns an
      // empty list.
      return null;
    }
    BaseTransformation result = null;
    // Each case passes the current parser version to its factory. A value added to
    // EnumTransformationType without a case here falls to default and always yields null.
    switch (type) {
      case NULL_COLUMN:
        result = createNullColumnTransformer(getParserVersion());
        break;
      case NULL_COMPARISON:
        result = createNullFixTransformer(getParserVersion());
        break;
      case CARTESIAN_PRODUCT:
        result = createCartesianTransformer(getParserVersion());
        break;
      case INVALID_OUTER_JOIN:
        result = createInnerJoinTransformer(getParserVersion());
        break;
      case HAVING_EXPRESSIONS:
        result = createHavingExpressionsTransformer(getParserVersion());
        break;
      case TRANSITIVITY_CORRECTION:
        result = createTransitivityTransformer(getParserVersion());
        break;
      case PUSH_SUBQUERY:
        result = createPushSubqueryTransformer(getParserVersion());
        break;
      case ABS_FUNCTION_OPTIMIZATION:
        result = createAbsFunctionTransformer(getParserVersion());
        break;
      case SUBSTR_FUNCTION_OPTIMIZATION:
        result = createSubstrFunctionTransformer(getParserVersion());
        break;
      case LENGTH_FUNCTION_OPTIMIZATION:
        result = createLengthFunctionTransformer(getParserVersion());
        break;
      case ROUND_FUNCTION_OPTIMIZATION:
        result = createRoundFunctionTransformer(getParserVersion());
        break;
      case TRUNC_FUNCTION_OPTIMIZATION:
        result = createTruncFunctionTransformer(getParserVersion());
        break;
      case TO_CHAR_FUNCTION:
        result = createToCharFunctionTransformer(getParserVersion());
        break;
      case ISNULL_FUNCTIONS_OPTIMIZATION:
        result = createIsNullFunctionTransformer(getParserVersion());
        break;
      case INCOMPATIBLE_TYPES:
        result = createIncompatibleTypesTransformer(getParserVersion());
        break;
      case ARITHMETICAL_OPTIMIZATION:
        result = createArithmeticalReductionTransformer(getParserVersion());
        break;
      case MISMATCHED_COLUMNS:
        result = createMismatchedColumnsTransformer(getParserVersion());
        break;
      default:
        break;
    }
    // Only a non-null result can be wired, and each one gets the same content provider and lookup
    // engine held by this engine.
    if (result != null) {
      result.setContentProvider(provider);
      result.setLookupEngine(lookupEngine);
    }
    return result;
  }

  /**
   * Available for Oracle, DB2, SQL Server, Sybase and PostgreSQL parsers; any other parser version
   * gets null.
   */
  private BaseTransformation createMismatchedColumnsTransformer(EnumParserVersion parserVersion) {
    BaseTransformation result = null;
    if (parserVersion.isOracle() || parserVersion.isDB2() || parserVersion.isSqlServer() || parserVersion.isSybase() || parserVersion.isPostgreSQL()) {
      result = new MismatchedColumnsTransformation(this, softCache);
    }
    return result;
  }

  /**
   * @return all available transformations for the fragment manager
   */
  public Iterable<ITransformation> getAvailableTransformations() {
    // The list is new on each call and follows the declaration order of EnumTransformationType.
    // The license check inside getTransformer runs once per enum value.
    List<ITransformation> result = new ArrayList<ITransformation>();
    for (final EnumTransformationType transformationType : EnumTransformationType.values()) {
      ITransformation transformer = getTransformer(transformationType);
      if (transformer != null) {
        result.add(transformer);
      }
    }

    return result;
  }

  /**
   * Uses the same five-dialect condition as the other generic factories, so one class serves all
   * of them.
   */
  private BaseTransformation createNullFixTransformer(final EnumParserVersion parserVersion) {
    BaseTransformation result = null;

    // null comparison transformation works with all supported db servers
    if (parserVersion.isOracle() || parserVersion.isDB2() || parserVersion.isSqlServer() || parserVersion.isSybase() || parserVersion.isPostgreSQL()) {
      result = new NullComparisonTransformation(this, softCache);
    }
    return result;
  }

  /**
   * Factory method creating the correct transformation depending on the parser type.
   * 
   * @param type the type of the parser
   * @return the correct transformation or null if no transformation available for this parser type.
   */
  private BaseTransformation createNullColumnTransformer(final EnumParserVersion type) {
    // Two independent ifs, not an else-if chain. If a parser version answered true to both checks,
    // the PostgreSQL object would be assigned second and returned. DB2, SQL Server and Sybase
    // parsers get null.
    BaseTransformation result = null;
    if (type.isOracle()) {
      result = new OracleNullColumnTransformation(this, softCache);
    }
    if (type.isPostgreSQL()) {
      result = new PostgreSQLNullColumnTransformation(this, softCache);
    }
    return result;
  }

  /**
   * One generic class covers all five dialects; any other parser version gets null.
   */
  private BaseTransformation createCartesianTransformer(final EnumParserVersion parserVersion) {
    BaseTransformation result = null;

    if (parserVersion.isOracle() || parserVersion.isDB2() || parserVersion.isSqlServer() || parserVersion.isSybase() || parserVersion.isPostgreSQL()) {
      result = new CartesianProductTransformation(this, softCache);
    }
    return result;
  }

  /**
   * Oracle and PostgreSQL each get their own class, while SQL Server and Sybase share
   * InvalidOuterJoinTransformation. A DB2 parser matches none of the three ifs and gets null.
   * Because the ifs are independent, a later match overwrites an earlier one.
   */
  private BaseTransformation createInnerJoinTransformer(final EnumParserVersion parserVersion) {
    BaseTransformation result = null;
    if (parserVersion.isOracle()) {
      result = new OracleOuterJoinTransformation(this, softCache);
    }
    if (parserVersion.isSqlServer() || parserVersion.isSybase()) {
      result = new InvalidOuterJoinTransformation(this, softCache);
    }
    if (parserVersion.isPostgreSQL()) {
      result = new PostgreSQLOuterJoinTransformation(this, softCache);
    }
    return result;
  }

  /**
   * Same five-dialect condition; for an unlisted parser version this returns null and
   * getTransformer skips wiring.
   */
  private BaseTransformation createHavingExpressionsTransformer(final EnumParserVersion parserVersion) {
    BaseTransformation result = null;
    if (parserVersion.isOracle() || parserVersion.isDB2() || parserVersion.isSqlServer() || parserVersion.isSybase() || parserVersion.isPostgreSQL()) {
      result = new HavingExpressionsTransformation(this, softCache);
    }
    return result;
  }

  /**
   * Same five-dialect condition as the cartesian and having factories.
   */
  private BaseTransformation createTransitivityTransformer(final EnumParserVersion parserVersion) {
    BaseTransformation result = null;
    if (parserVersion.isOracle() || parserVersion.isDB2() || parserVersion.isSqlServer() || parserVersion.isSybase() || parserVersion.isPostgreSQL()) {
      result = new TransitivityTransformation(this, softCache);
    }
    return result;
  }

  /**
   * Same five-dialect condition; the subquery transformation gets the shared analyzer cache like
   * the others.
   */
  private BaseTransformation createPushSubqueryTransformer(final EnumParserVersion parserVersion) {
    BaseTransformation result = null;
    if (parserVersion.isOracle() || parserVersion.isDB2() || parserVersion.isSqlServer() || parserVersion.isSybase() || parserVersion.isPostgreSQL()) {
      result = new PushSubqueryTransformation(this, softCache);
    }
    return result;
  }

  /**
   * An else-if chain, so the first matching branch wins. DB2 is left out of the first condition so
   * that it reaches its own class.
   */
  private BaseTransformation createAbsFunctionTransformer(final EnumParserVersion parserVersion) {
    BaseTransformation result = null;
    if (parserVersion.isOracle() || parserVersion.isSqlServer() || parserVersion.isSybase() || parserVersion.isPostgreSQL()) {
      result = new AbsFunctionTransformation(this, softCache);
    }
    else if (parserVersion.isDB2()) {
      result = new Db2AbsFunctionTransformation(this, softCache);
    }

    return result;
  }

  /**
   * Oracle, DB2 and PostgreSQL use the SUBSTR form, while SQL Server and Sybase use the SUBSTRING
   * form. Other parser versions get null.
   */
  private BaseTransformation createSubstrFunctionTransformer(final EnumParserVersion parserVersion) {
    BaseTransformation result = null;
    if (parserVersion.isOracle() || parserVersion.isDB2() || parserVersion.isPostgreSQL()) {
      result = new SubstrFunctionTransformation(this, softCache);
    }
    else if (parserVersion.isSqlServer() || parserVersion.isSybase()) {
      result = new SubstringFunctionTransformation(this, softCache);
    }

    return result;
  }

  /**
   * Oracle and PostgreSQL get the LENGTH variant, and Sybase and SQL Server the LEN variant. A DB2
   * parser matches neither branch and gets null.
   */
  private BaseTransformation createLengthFunctionTransformer(final EnumParserVersion parserVersion) {
    BaseTransformation result = null;
    if (parserVersion.isOracle() || parserVersion.isPostgreSQL()) {
      result = new LengthFunctionTransformation(this, softCache);
    }
    else if (parserVersion.isSybase() || parserVersion.isSqlServer()) {
      result = new LenFunctionTransformation(this, softCache);
    }

    return result;
  }

  /**
   * One class for all five dialects, unlike the TRUNC and TO_CHAR factories, which split by
   * dialect.
   */
  private BaseTransformation createRoundFunctionTransformer(final EnumParserVersion parserVersion) {
    BaseTransformation result = null;
    if (parserVersion.isOracle() || parserVersion.isDB2() || parserVersion.isSqlServer() || parserVersion.isSybase() || parserVersion.isPostgreSQL()) {
      result = new RoundFunctionTransformation(this, softCache);
    }

    return result;
  }

  /**
   * A three-way split: the generic TRUNC class for Oracle and PostgreSQL, a DB2 class, and a
   * CONVERT-based class for Sybase and SQL Server.
   */
  private BaseTransformation createTruncFunctionTransformer(final EnumParserVersion parserVersion) {
    BaseTransformation result = null;
    if (parserVersion.isOracle() || parserVersion.isPostgreSQL()) {
      result = new TruncFunctionTransformation(this, softCache);
    }
    else if (parserVersion.isDB2()) {
      result = new Db2TruncFunctionTransformation(this, softCache);
    }
    else if (parserVersion.isSybase() || parserVersion.isSqlServer()) {
      result = new ConvertDataTruncationTransformation(this, softCache);
    }

    return result;
  }

  /**
   * Follows the same three-way dialect split as the TRUNC factory, with the CONVERT-based class
   * serving Sybase and SQL Server.
   */
  private BaseTransformation createToCharFunctionTransformer(final EnumParserVersion parserVersion) {
    BaseTransformation result = null;
    if (parserVersion.isOracle() || parserVersion.isPostgreSQL()) {
      result = new ToCharFunctionTransformation(this, softCache);
    }
    else if (parserVersion.isDB2()) {
      result = new Db2ToCharFunctionTransformation(this, softCache);
    }
    else if (parserVersion.isSybase() || parserVersion.isSqlServer()) {
      result = new ConvertFunctionTransformation(this, softCache);
    }

    return result;
  }

  /**
   * Oracle and PostgreSQL get the NVL variant, DB2 its own class, and Sybase and SQL Server the
   * ISNULL variant. Any other parser version gets null.
   */
  private BaseTransformation createIsNullFunctionTransformer(final EnumParserVersion parserVersion) {
    BaseTransformation result = null;
    if (parserVersion.isOracle() || parserVersion.isPostgreSQL()) {
      result = new NvlFunctionTransformation(this, softCache);
    }
    else if (parserVersion.isDB2()) {
      result = new Db2IsNullFunctionTransformation(this, softCache);
    }
    else if (parserVersion.isSybase() || parserVersion.isSqlServer()) {
      result = new IsNullFunctionTransformation(this, softCache);
    }

    return result;
  }

  /**
   * Each of the five dialects gets a different class; the unprefixed class is used only for
   * Oracle. Order matters only if a version matched more than one check, since the first match
   * wins.
   */
  private BaseTransformation createIncompatibleTypesTransformer(final EnumParserVersion parserVersion) {
    BaseTransformation result = null;
    if (parserVersion.isOracle()) {
      result = new IncompatibleTypesTransformation(this, softCache);
    }
    else if (parserVersion.isDB2()) {
      result = new Db2IncompatibleTypesTransformation(this, softCache);
    }
    else if (parserVersion.isSybase()) {
      result = new SybaseIncompatibleTypesTransformation(this, softCache);
    }
    else if (parserVersion.isSqlServer()) {
      result = new SQLServerIncompatibleTypesTransformation(this, softCache);
    }
    else if (parserVersion.isPostgreSQL()) {
      result = new PostgreSQLIncompatibleTypesTransformation(this, softCache);
    }
    return result;
  }

  /**
   * The checks are written in a different order from the other factories, but they test the same
   * five dialects.
   */
  private BaseTransformation createArithmeticalReductionTransformer(final EnumParserVersion parserVersion) {
    BaseTransformation result = null;
    if (parserVersion.isOracle() || parserVersion.isDB2() || parserVersion.isSybase() || parserVersion.isSqlServer() || parserVersion.isPostgreSQL()) {
      result = new ArithmeticalReductionTransformation(this, softCache);
    }
    return result;
  }

  @Override
  public String getDefaultSchema(int startOffset) {
    // Delegates to the schema provider, which the three-argument constructor builds as a
    // SQLDefaultSchemaProvider. This lets transformations resolve unqualified names against the
    // schema in effect at a given offset.
    return schemaProvider.getSchemaForOffset(startOffset);
  }
}
