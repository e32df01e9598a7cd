/*
 * Detects and fills in join conditions that a SELECT's WHERE clause implies but does not state.
 * Equality conditions between columns of different FROM tables are gathered into a symmetric map
 * from table to joined table to column pairs. Every path first→second→third through that map is
 * then walked to derive first–third pairs, either by chaining pairs that share a column or by
 * matching identical index column lists on first and third. findProblems reports one problem when
 * any such pair is absent, and performTransformation gathers all of them, turns each into an
 * equality condition and ANDs them into the WHERE clause (or a new one), recording the edited span
 * in offset and length. Both entry points need at least three FROM table references.
 */
package com.lanronia.sqleditor.core.transformations.impl;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.dbobject.generic.framework.ObjectIdentifierImpl;
import com.lanronia.objectindex.ColumnRecord;
import com.lanronia.objectindex.ObjectIdentifierRecord;
import com.lanronia.sqleditor.core.SQLEditorCorePlugin;
import com.lanronia.sqleditor.core.transformations.EnumTransformationType;
import com.lanronia.sqleditor.core.transformations.IProblem;
import com.lanronia.sqleditor.core.transformations.ITransformationInfoProvider;
import com.lanronia.sqleditor.core.transformations.NoTransformationPossibleException;
import com.lanronia.talon.core.sqlassist.analyzers.TableInfoMatcher;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.lanronia.talon.core.sqlassist.exceptions.PopulationFailedException;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseColumnElement;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;
import com.lanronia.talon.core.sqlassist.objectengine.ETStringMatcher;
import com.lanronia.talon.core.sqlassist.objectengine.IETLookupEngine;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;
import com.idera.sql.facilities.editor.FragmentCreator;
import com.idera.sql.facilities.editor.FragmentCreatorFactory;
import com.idera.sql.facilities.editor.FragmentModifier;
import com.idera.sql.model.commands.ifaces.ICondition;
import com.idera.sql.model.commands.ifaces.IConditionBody;
import com.idera.sql.model.commands.ifaces.ITableReference;
import com.idera.sql.model.commands.ifaces.dml.IColumnName;
import com.idera.sql.model.commands.ifaces.dml.ISelectStatement;
import com.idera.sql.model.commands.ifaces.dml.IWhereClause;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

@SuppressWarnings("unchecked")
public class TransitivityTransformation extends BaseTransformation {

	/**
	 * Used only to record analysis failures at debug level.
	 */
	private static Log log = ETLogFactory.getLog(SQLEditorCorePlugin.getDefault(), TransitivityTransformation.class);

	/**
	 * Field initializers run after the superclass constructor returns, so this relies on that
	 * constructor having set provider. The creator builds every column name, condition body and
	 * new WHERE clause this class inserts.
	 */
	private FragmentCreator creator = FragmentCreatorFactory.getFragmentCreator(provider.getParserVersion());

	/**
	 * Index column records per table, consulted by extractIndexColumns before it asks the lookup
	 * engine; performTransformation clears it before and after gathering corrections.
	 */
	private Map<ETDatabaseElement, List<ObjectIdentifierRecord>> indexMap = new HashMap<ETDatabaseElement, List<ObjectIdentifierRecord>>();

	public TransitivityTransformation(ITransformationInfoProvider provider, Map<ISQLFragment, SQLStatementAnalyzer> softCache) {
		super(provider, softCache);
	}

	@Override
	public List<IProblem> findProblems(ISQLFragment fragment, String currentCatalog) {
		// With fewer than three tables there is no middle table to chain a join through, so
		// nothing can be implied.
		if (fragment != null && fragment.getType() == EnumFragmentType.SELECTSTATEMENT) {
			ISelectStatement select = (ISelectStatement) fragment;
			List<ITableReference> tblRefs = getTableReferences(select.getFromClause());
			if (tblRefs.size() < 3)
				return Collections.emptyList();
			// Insertion-ordered so the outer walk visits tables in the order their join conditions
			// are first mapped.
			Map<ETDatabaseElement, Map<ETDatabaseElement, Set<PairColumns>>> joinedTables = new LinkedHashMap<ETDatabaseElement, Map<ETDatabaseElement, Set<PairColumns>>>();
			SQLStatementAnalyzer analyzer = null;
			IWhereClause whereClause = select.getWhereClause();
			// Without a WHERE clause there are no join conditions to chain, so nothing is
			// reported.
			if (whereClause != null) {
				try {
					// An analysis that fails or yields nothing means tables cannot be resolved, so
					// no problem is reported rather than a guess.
					analyzer = analyze(select, select);
					if (analyzer == null)
						return Collections.emptyList();
				} catch (PopulationFailedException e) {
					log.debug(e.getMessage(), e);
					return Collections.emptyList();
				}

				// Join condition bodies from every top-level WHERE condition are pooled before
				// mapping.
				List<IConditionBody> conditions = new LinkedList<IConditionBody>();
				for (ICondition condition : whereClause.getConditions()) {
					conditions.addAll(extractJoinConditions(condition));
				}

				populateTablesMap(joinedTables, conditions, analyzer, currentCatalog, tblRefs);
				// One problem covering the whole statement is reported as soon as a single
				// derivable pair is missing; performTransformation later finds all of them.
				if (hasMissingTransitivityJoins(joinedTables, tblRefs, analyzer)) {
					List<IProblem> problems = new ArrayList<IProblem>();
					problems.add(new TransformationProblem(fragment, true));
					return problems;
				}

			}
		}
		return Collections.emptyList();
	}

	/**
	 * Walks every path first→second→third. Because updateMap stores each join in both directions,
	 * every second is also a key. A third equal to first would only step back, and a third already
	 * used as first was covered by the mirrored path, so both are skipped. E.g. with A–B and B–C
	 * joined, A→B→C is checked and C→B→A is skipped because A is in resolved.
	 */
	private boolean hasMissingTransitivityJoins(Map<ETDatabaseElement, Map<ETDatabaseElement, Set<PairColumns>>> joinedTables, List<ITableReference> tblRefs, SQLStatementAnalyzer analyzer) {
		Set<ETDatabaseElement> resolved = new HashSet<ETDatabaseElement>();
		for (ETDatabaseElement first : joinedTables.keySet()) {
			Map<ETDatabaseElement, Set<PairColumns>> firstMap = joinedTables.get(first);
			for (ETDatabaseElement second : firstMap.keySet()) {
				Map<ETDatabaseElement, Set<PairColumns>> secondMap = joinedTables.get(second);
				for (ETDatabaseElement third : secondMap.keySet()) {
					if (first.equals(third) || resolved.contains(third))
						continue;
					if (canAddNewTransitivityJoin(first, second, third, joinedTables, tblRefs, analyzer))
						return true;
				}
			}
			resolved.add(first);
		}
		return false;
	}

	/**
	 * Returns true at the first kind of correction found missing between first and third: first
	 * pairs chained from first–second and second–third pairs, then pairs from matching indexes.
	 * Pairs already joining first to third are removed from each kind before its emptiness is
	 * tested.
	 */
	private boolean canAddNewTransitivityJoin(ETDatabaseElement first, ETDatabaseElement second, ETDatabaseElement third, Map<ETDatabaseElement, Map<ETDatabaseElement, Set<PairColumns>>> joinedTables, List<ITableReference> tblRefs, SQLStatementAnalyzer analyzer) {
		Map<ETDatabaseElement, Set<PairColumns>> firstMap = joinedTables.get(first);
		Map<ETDatabaseElement, Set<PairColumns>> secondMap = joinedTables.get(second);

		Set<PairColumns> firstPairs = firstMap.get(second);
		Set<PairColumns> secondPairs = secondMap.get(third);
		Set<PairColumns> set = firstMap.get(third);
		Set<PairColumns> result = getMathTransitivityCorrections(firstPairs, secondPairs);

		if (set != null)
			result.removeAll(set);
		if (!result.isEmpty())
			return true;

		ITableReference firstTableReference = getTableReference(first, tblRefs, analyzer);
		ITableReference thirdTableReference = getTableReference(third, tblRefs, analyzer);

		// If either table is absent from the FROM references, result keeps the already-emptied
		// chained set, so the check below returns false.
		if (firstTableReference != null && thirdTableReference != null) {
			result = getTransitivityCorrections(first, firstTableReference, third, thirdTableReference, analyzer);
		}

		if (set != null)
			result.removeAll(set);

		if (!result.isEmpty())
			return true;

		return false;
	}

	@Override
	public ISQLFragment performTransformation(ISQLFragment fragment, String currentCatalog) throws NoTransformationPossibleException {
		// Same entry filter as findProblems, but failure is signalled by exception.
		if (fragment == null || fragment.getType() != EnumFragmentType.SELECTSTATEMENT)
			throw new NoTransformationPossibleException();
		ISelectStatement select = (ISelectStatement) fragment;
		List<ITableReference> tblRefs = getTableReferences(select.getFromClause());

		if (tblRefs.size() < 3)
			throw new NoTransformationPossibleException();

		Map<ETDatabaseElement, Map<ETDatabaseElement, Set<PairColumns>>> joinedTables = new LinkedHashMap<ETDatabaseElement, Map<ETDatabaseElement, Set<PairColumns>>>();
		// Null when there is no WHERE clause or analysis failed, which ends the transformation
		// here.
		SQLStatementAnalyzer analyzer = analyzeAndFindTables(select, joinedTables, currentCatalog, tblRefs);

		if (analyzer == null)
			throw new NoTransformationPossibleException();

		// Emptied on both sides of gathering so index records from another statement are not
		// consulted and none are kept afterwards.
		indexMap.clear();
		// enumerate all the possible pairs for transitivity
		Set<PairColumns> pairColumns = getCorrections(joinedTables, tblRefs, analyzer);
		indexMap.clear();

		if (pairColumns == null || pairColumns.isEmpty()) {
			throw new NoTransformationPossibleException();
		}

		List<IConditionBody> conditionList = turnPairsIntoConditionBodies(pairColumns);

		// The statement is edited in place, so the same fragment object is returned.
		transformSelectStatement(select, conditionList);

		return fragment;
	}

	/**
	 * Same path walk as hasMissingTransitivityJoins but never stops early. The linked set keeps
	 * first-found order and drops pairs equal under PairColumns.equals, so a pair reachable
	 * through several paths is inserted once.
	 */
	private Set<PairColumns> getCorrections(Map<ETDatabaseElement, Map<ETDatabaseElement, Set<PairColumns>>> joinedTables, List<ITableReference> tblRefs, SQLStatementAnalyzer analyzer) {
		Set<PairColumns> pairs = new LinkedHashSet<PairColumns>();
		Set<ETDatabaseElement> resolved = new HashSet<ETDatabaseElement>();
		for (ETDatabaseElement first : joinedTables.keySet()) {
			Map<ETDatabaseElement, Set<PairColumns>> firstMap = joinedTables.get(first);
			for (ETDatabaseElement second : firstMap.keySet()) {
				Map<ETDatabaseElement, Set<PairColumns>> secondMap = joinedTables.get(second);
				for (ETDatabaseElement third : secondMap.keySet()) {
					if (first.equals(third) || resolved.contains(third))
						continue;
					pairs.addAll(getMissingPairs(first, second, third, joinedTables, tblRefs, analyzer));
				}
			}
			resolved.add(first);
		}
		return pairs;
	}

	/**
	 * Unlike findProblems, join conditions are extracted before analysis. A failed analysis is
	 * logged and leaves the result null; the map stays empty when there is no WHERE clause.
	 */
	private SQLStatementAnalyzer analyzeAndFindTables(ISelectStatement select, Map<ETDatabaseElement, Map<ETDatabaseElement, Set<PairColumns>>> joinedTables, String currentCatalog, List<ITableReference> tblRefs) {
		SQLStatementAnalyzer analyzer = null;
		IWhereClause whereClause = select.getWhereClause();
		if (whereClause != null) {
			List<IConditionBody> conditions = new LinkedList<IConditionBody>();
			for (ICondition condition : whereClause.getConditions()) {
				conditions.addAll(extractJoinConditions(condition));
			}
			try {
				analyzer = analyze(select, select);
				if (analyzer != null) {
					populateTablesMap(joinedTables, conditions, analyzer, currentCatalog, tblRefs);
				}
			} catch (PopulationFailedException e) {
				log.debug(e.getMessage(), e);
			}
		}
		return analyzer;
	}

	/**
	 * Accumulating counterpart of canAddNewTransitivityJoin: collects both chained and
	 * index-derived first–third pairs, each minus those already joining first to third.
	 */
	private Set<PairColumns> getMissingPairs(ETDatabaseElement first, ETDatabaseElement second, ETDatabaseElement third, Map<ETDatabaseElement, Map<ETDatabaseElement, Set<PairColumns>>> joinedTables, List<ITableReference> tblRefs, SQLStatementAnalyzer analyzer) {
		Set<PairColumns> pairs = new LinkedHashSet<PairColumns>();
		Map<ETDatabaseElement, Set<PairColumns>> firstMap = joinedTables.get(first);
		Map<ETDatabaseElement, Set<PairColumns>> secondMap = joinedTables.get(second);

		Set<PairColumns> firstPairs = firstMap.get(second);
		Set<PairColumns> secondPairs = secondMap.get(third);
		Set<PairColumns> set = firstMap.get(third);
		Set<PairColumns> result = getMathTransitivityCorrections(firstPairs, secondPairs);

		if (set != null)
			result.removeAll(set);

		pairs.addAll(result);

		ITableReference firstTableReference = getTableReference(first, tblRefs, analyzer);
		ITableReference thirdTableReference = getTableReference(third, tblRefs, analyzer);

		// When a table reference is missing, result still holds the chained pairs, which the set
		// absorbs again without duplication.
		if (firstTableReference != null && thirdTableReference != null) {
			result = getTransitivityCorrections(first, firstTableReference, third, thirdTableReference, analyzer);
		}

		if (set != null)
			result.removeAll(set);

		pairs.addAll(result);

		return pairs;
	}

	private List<IConditionBody> turnPairsIntoConditionBodies(Set<PairColumns> pairs) {
		List<IConditionBody> conditionList = new LinkedList<IConditionBody>();
		for (PairColumns pair : pairs) {
			// 51 is the parser's operator token for the equality join
			IConditionBody conditionBody = creator.createConditionBodyBasedOnColumns(pair.getLeftColumn(), pair.getRightColumn(), 51);
			conditionList.add(conditionBody);
		}
		return conditionList;
	}

	/**
	 * Appends the new conditions with AND and records in offset and length the changed text span,
	 * relative to the statement start.
	 */
	private void transformSelectStatement(ISelectStatement select, List<IConditionBody> conditionList) {
		IWhereClause where = select.getWhereClause();

		if (where != null) {
			// Only the first existing condition receives the bodies. Offset points just past its
			// original end: a condition ending at 80 in a statement starting at 10 gives 71.
			// Length is how much that condition's SQL grew.
			ICondition condition = where.getConditions()[0];
			offset = condition.getEnd() + 1 - select.getStart();
			int originalLength = condition.getLength();
			for (IConditionBody conditionBody : conditionList) {
				FragmentModifier.addConditionBodyToCondition(conditionBody, condition, "AND");
			}
			length = condition.getSQL().length() - originalLength;
		} else {
			// Without a WHERE clause a new one is created; offset points just past the FROM clause
			// and length is the whole new clause's text.
			creator.createWhereClause(select, conditionList.toArray(new IConditionBody[conditionList.size()]), "AND");
			offset = (select.getFromClause().getEnd() + 1) - select.getStart();
			length = select.getWhereClause().getSQL().length();
		}

	}

	/**
	 * Pairs the columns of two tables whose index records list the same column names in the same
	 * order with matching metadata. A record pair counts only when every position matches and both
	 * have the same length; e.g. indexes on A(id, ver) and C(id, ver) of identical types yield
	 * A.id = C.id and A.ver = C.ver.
	 */
	private Set<PairColumns> getTransitivityCorrections(ETDatabaseElement first, ITableReference firstTableReference, ETDatabaseElement second, ITableReference secondTableReference, SQLStatementAnalyzer analyzer) {

		ETModelUtil modelUtil = ETModelUtil.getInstance(analyzer.getServerType(), analyzer.getServerVersion());

		List<ObjectIdentifierRecord> firstList = extractIndexColumns(first, analyzer, modelUtil);
		List<ObjectIdentifierRecord> secondList = extractIndexColumns(second, analyzer, modelUtil);

		// Anything that is not a table is identified as a view.
		EnumObjectType firstType = (first.getType() == EnumObjectType.TABLE ? EnumObjectType.TABLE : EnumObjectType.VIEW);
		EnumObjectType secondType = (second.getType() == EnumObjectType.TABLE ? EnumObjectType.TABLE : EnumObjectType.VIEW);

		ObjectIdentifier firstIdf = GenericFactory.eINSTANCE.createObjectIdentifier(firstType, first.getName(), first.getSchema(), first.getCatalog());
		ObjectIdentifier secondIdf = GenericFactory.eINSTANCE.createObjectIdentifier(secondType, second.getName(), second.getSchema(), second.getCatalog());

		Set<PairColumns> pairs = new HashSet<PairColumns>();

		for (ObjectIdentifierRecord firstRecord : firstList) {
			for (ObjectIdentifierRecord secondRecord : secondList) {
				boolean equivalent = true;
				Iterator<ColumnRecord> secondIterator = secondRecord.getColumns().iterator();
				for (ColumnRecord firstTblCol : firstRecord.getColumns()) {
					if (!secondIterator.hasNext()) {
						equivalent = false;
						break;
					}
					ColumnRecord secondTblCol = secondIterator.next();
					// Names are compared exactly, including case.
					if (!firstTblCol.getName().equals(secondTblCol.getName())) {
						equivalent = false;
						break; // we can go to the next record now
					}

					// still equivalent, fetch columns and compare them
					List<ETDatabaseColumnElement> firstCols = analyzer.getColumnsFromReferencedTables(firstIdf, firstTblCol.getName(), null, ETStringMatcher.SpecifiedInfoMatcher.getInstance());
					List<ETDatabaseColumnElement> secondCols = analyzer.getColumnsFromReferencedTables(secondIdf, secondTblCol.getName(), null, ETStringMatcher.SpecifiedInfoMatcher.getInstance());

					if (firstCols.isEmpty() || secondCols.isEmpty() || notEquivalentColumns(firstCols.get(0), secondCols.get(0))) {
						equivalent = false;
						break;
					}
				}
				// A record pair also fails when the second record has columns left over, so a
				// shorter first index never matches a longer second one.
				if (!equivalent || secondIterator.hasNext())
					continue;
				// we have now determined that these 2 records are equivalent
				// build a correction pair for each of the columns

				String catalog1 = null;
				String schema1 = null;
				String table1 = null;
				String column1 = null;

				// An aliased reference is qualified by its alias alone; otherwise by whatever
				// catalog and schema were written plus the table name, matching how the statement
				// itself names the table.
				if (firstTableReference.getAlias() != null) {
					table1 = firstTableReference.getAlias().getValue();
				} else {
					catalog1 = (firstTableReference.getCatalog() != null ? firstTableReference.getCatalog().getValue() : null);
					schema1 = (firstTableReference.getSchema() != null ? firstTableReference.getSchema().getValue() : null);
					table1 = firstTableReference.getTableName().getValue();
				}

				String catalog2 = null;
				String schema2 = null;
				String table2 = null;
				String column2 = null;

				if (secondTableReference.getAlias() != null) {
					table2 = secondTableReference.getAlias().getValue();
				} else {
					catalog2 = (secondTableReference.getCatalog() != null ? secondTableReference.getCatalog().getValue() : null);
					schema2 = (secondTableReference.getSchema() != null ? secondTableReference.getSchema().getValue() : null);
					table2 = secondTableReference.getTableName().getValue();
				}

				Comparator<IColumnName> comparator = TransformationsUtils.getColumnsComparator(provider.getServerType(), provider.getServerVersion());

				// The records were shown to have equal length above, so this second pass calls
				// next without checking hasNext.
				secondIterator = secondRecord.getColumns().iterator();
				for (ColumnRecord firstTblCol : firstRecord.getColumns()) {
					column1 = modelUtil.delimitIfNecessary(firstTblCol.getName());
					IColumnName firstColumn = creator.createColumnName(catalog1, schema1, table1, column1);
					ColumnRecord secondTblCol = secondIterator.next();
					column2 = modelUtil.delimitIfNecessary(secondTblCol.getName());
					IColumnName secondColumn = creator.createColumnName(catalog2, schema2, table2, column2);
					pairs.add(new PairColumns(comparator, firstColumn, secondColumn));
				}
			}
		}

		return pairs;
	}

	/**
	 * Returns an empty list when the delimiter-stripped name is null; the schema list carries the
	 * table's schema only when it has one.
	 */
	private List<ObjectIdentifierRecord> extractIndexColumns(ETDatabaseElement table, SQLStatementAnalyzer analyzer, ETModelUtil modelUtil) {
		List<ObjectIdentifierRecord> results = Collections.emptyList();

		if (indexMap.containsKey(table)) {
			results = indexMap.get(table);

		} else {
			String strippedName = modelUtil.stripDelimiters(null, table.getName()); /* strip delimiters */

			if (strippedName != null) {

				String schema = table.getSchema();
				Collection<String> schemas = new ArrayList<String>(1);
				if (schema != null)
					schemas.add(schema);

				IETLookupEngine lookupEngine = analyzer.getLookupEngine();
				results = lookupEngine.getIndexesOnlyNamesForColumns(analyzer.getServerIdentifier(), table.getCatalog(), schemas, strippedName);
			}
		}

		return results;
	}

	/**
	 * Orders by name, then datatype name, then size only when both sizes are set; a column with an
	 * unknown size therefore compares equal to one of the same name and type whatever the other's
	 * size.
	 */
	private static final Comparator<ETDatabaseColumnElement> COLUMN_COMPARATOR = new Comparator<ETDatabaseColumnElement>() {
		public int compare(ETDatabaseColumnElement firstTblCol, ETDatabaseColumnElement secondTblColumn) {
			int result = firstTblCol.getName().compareTo(secondTblColumn.getName());
			if (result == 0) {
				result = firstTblCol.getDatatypeName().compareTo(secondTblColumn.getDatatypeName());
				if (result == 0 && firstTblCol.getSize() != null && secondTblColumn.getSize() != null) {
					// try size
					result = firstTblCol.getSize().compareTo(secondTblColumn.getSize());
				}
			}
			return result;
		}
	};

	/**
	 * True when COLUMN_COMPARATOR finds any difference.
	 */
	private static boolean notEquivalentColumns(ETDatabaseColumnElement firstTblCol, ETDatabaseColumnElement secondTblColumn) {
		if (COLUMN_COMPARATOR.compare(firstTblCol, secondTblColumn) != 0)
			return true;
		return false;

	}

	/**
	 * For each first–second pair and each second–third pair, only the first of four checks that
	 * finds a shared column, by the server's column comparator, produces a pair. E.g. (A.x, B.y)
	 * with (B.y, C.z) matches first right to second left, giving (A.x, C.z). Pairs sharing no
	 * column add nothing.
	 */
	private Set<PairColumns> getMathTransitivityCorrections(Set<PairColumns> firstPairs, Set<PairColumns> secondPairs) {
		Set<PairColumns> set = new HashSet<PairColumns>();
		Comparator<IColumnName> cmp = TransformationsUtils.getColumnsComparator(provider.getServerType(), provider.getServerVersion());
		// two pairs sharing a column yield a new pair joining their other columns

		for (PairColumns first : firstPairs)
			for (PairColumns second : secondPairs) {
				if (cmp.compare(first.getLeftColumn(), second.getLeftColumn()) == 0) {
					IColumnName right = createColumnName(first.getRightColumn());
					IColumnName left = createColumnName(second.getRightColumn());
					set.add(new PairColumns(cmp, right, left));
				} else if (cmp.compare(first.getRightColumn(), second.getLeftColumn()) == 0) {
					IColumnName right = createColumnName(first.getLeftColumn());
					IColumnName left = createColumnName(second.getRightColumn());
					set.add(new PairColumns(cmp, right, left));
				} else if (cmp.compare(first.getLeftColumn(), second.getRightColumn()) == 0) {
					IColumnName right = createColumnName(first.getRightColumn());
					IColumnName left = createColumnName(second.getLeftColumn());
					set.add(new PairColumns(cmp, right, left));
				} else if (cmp.compare(first.getRightColumn(), second.getRightColumn()) == 0) {
					IColumnName right = createColumnName(first.getLeftColumn());
					IColumnName left = createColumnName(second.getLeftColumn());
					set.add(new PairColumns(cmp, right, left));
				}
			}
		return set;
	}

	/**
	 * Rebuilds a column name through the creator from its catalog, schema, table and name parts,
	 * leaving out absent qualifiers.
	 */
	private IColumnName createColumnName(IColumnName columnName) {
		String catalog = columnName.hasCatalog() ? columnName.getCatalog().getValue() : null;
		String schema = columnName.hasSchema() ? columnName.getSchema().getValue() : null;
		String table = columnName.hasTable() ? columnName.getTable().getValue() : null;
		String column = columnName.getName().getValue();

		return creator.createColumnName(catalog, schema, table, column);
	}

	/**
	 * Uses only the first two expressions of each condition body. A body is skipped when either
	 * side does not resolve to a referenced table or is not a column name. Otherwise the pair is
	 * stored under left→right and right→left, which lets the path walks find every second table as
	 * a key of its own.
	 */
	private static void populateTablesMap(Map<ETDatabaseElement, Map<ETDatabaseElement, Set<PairColumns>>> joinedTables, List<IConditionBody> conditionBodies, SQLStatementAnalyzer analyzer, String currentCatalog, List<ITableReference> tblRefs) {
		Comparator<IColumnName> cmp = TransformationsUtils.getColumnsComparator(analyzer.getServerType(), analyzer.getServerVersion());
		ETModelUtil modelUtil = ETModelUtil.getInstance(analyzer.getServerType(), analyzer.getServerVersion());
		Map<ITableReference, ETDatabaseElement> resolvedTables = resolveTableReferences(currentCatalog, tblRefs, analyzer);

		for (IConditionBody conditionBody : conditionBodies) {
			ISQLFragment[] expressions = conditionBody.getExpressions();

			TableInfoMatcher matcher = TableInfoMatcher.getSimpleStartsWithMatcher(modelUtil, currentCatalog);
			ETDatabaseElement leftTable = analyzer.getReferencedTable(expressions[0], currentCatalog, matcher);
			if (leftTable == null)
				continue;
			aliasTable(leftTable, tblRefs, resolvedTables, expressions[0]);
			ETDatabaseElement rightTable = analyzer.getReferencedTable(expressions[1], currentCatalog, matcher);
			if (rightTable == null)
				continue;

			aliasTable(rightTable, tblRefs, resolvedTables, expressions[1]);

			IColumnName leftColumn = (IColumnName) expressions[0].getFragment(EnumFragmentType.COLUMNNAME);
			if (leftColumn == null)
				continue;
			IColumnName rightColumn = (IColumnName) expressions[1].getFragment(EnumFragmentType.COLUMNNAME);
			if (rightColumn == null)
				continue;
			PairColumns pair = new PairColumns(cmp, leftColumn, rightColumn);
			updateMap(joinedTables, leftTable, rightTable, pair);
			updateMap(joinedTables, rightTable, leftTable, pair);

		}
	}

	/**
	 * Gives an unaliased table element the alias of the FROM reference it came from: a reference
	 * qualifies when it has an alias, resolves to an equal element, and its alias matches the
	 * column's table qualifier ignoring case. Returns at the first match, and does nothing if the
	 * element already has an alias or the expression is not a column.
	 */
	private static void aliasTable(ETDatabaseElement tableToAlias, List<ITableReference> tblRefs, Map<ITableReference, ETDatabaseElement> resolvedTables, ISQLFragment columnFrag) {
		IColumnName columnFragment = (IColumnName) columnFrag.getFragment(EnumFragmentType.COLUMNNAME);
		if (columnFragment == null)
			return;
		if (tableToAlias.getAlias() != null)
			return;
		for (ITableReference tr : tblRefs) {
			ETDatabaseElement dbElem = resolvedTables.get(tr);
			if (tr.getAlias() == null)
				continue;
			if (dbElem == null)
				continue;
			if (tableToAlias.equals(dbElem)) {
				if (columnFragment.getTable() != null && columnFragment.getTable().toString().equalsIgnoreCase(tr.getAlias().toString())) {
					tableToAlias.setAlias(tr.getAlias().toString());
					return;
				}

			}
		}
	}

	/**
	 * Maps each FROM reference that has a table name to the first element the analyzer finds for
	 * its schema and name, trying tables before views; references found as neither are left out of
	 * the map.
	 */
	private static Map<ITableReference, ETDatabaseElement> resolveTableReferences(String currentCatalog, List<ITableReference> tblRefs, SQLStatementAnalyzer analyzer) {
		Map<ITableReference, ETDatabaseElement> resolvedTables = new HashMap<ITableReference, ETDatabaseElement>();
		for (ITableReference tr : tblRefs) {
			if (tr.getTableName() != null) {
				ObjectIdentifier tableRefOI = new ObjectIdentifierImpl(EnumObjectType.TABLE);
				if (tr.getSchema() != null)
					tableRefOI.setSchema(tr.getSchema().toString());
				if (tr.getTableName() != null)
					tableRefOI.setName(tr.getTableName().toString());

				List<ETDatabaseElement> list = analyzer.getTables(tableRefOI, currentCatalog, true);
				if (list != null && list.size() > 0) {
					resolvedTables.put(tr, list.get(0));
					continue;
				}
				tableRefOI = new ObjectIdentifierImpl(EnumObjectType.VIEW);
				if (tr.getSchema() != null)
					tableRefOI.setSchema(tr.getSchema().toString());
				if (tr.getTableName() != null)
					tableRefOI.setName(tr.getTableName().toString());

				list = analyzer.getTables(tableRefOI, currentCatalog, true);
				if (list != null && list.size() > 0) {
					resolvedTables.put(tr, list.get(0));
				}
			}
		}
		return resolvedTables;
	}

	/**
	 * Adds pair under leftTable→rightTable, creating the inner map or set on first use; a pair
	 * equal to one already stored collapses into it.
	 */
	private static void updateMap(Map<ETDatabaseElement, Map<ETDatabaseElement, Set<PairColumns>>> joinedTables, ETDatabaseElement leftTable, ETDatabaseElement rightTable, PairColumns pair) {
		if (joinedTables.containsKey(leftTable)) {
			Map<ETDatabaseElement, Set<PairColumns>> map = joinedTables.get(leftTable);
			if (!map.containsKey(rightTable)) {
				Set<PairColumns> pairs = new HashSet<PairColumns>();
				pairs.add(pair);
				map.put(rightTable, pairs);
			} else {
				Set<PairColumns> pairs = map.get(rightTable);
				pairs.add(pair);
			}
		} else {
			Set<PairColumns> set = new HashSet<PairColumns>();
			set.add(pair);
			Map<ETDatabaseElement, Set<PairColumns>> map = new HashMap<ETDatabaseElement, Set<PairColumns>>();
			map.put(rightTable, set);
			joinedTables.put(leftTable, map);
		}
	}

	public EnumTransformationType getType() {
		return EnumTransformationType.TRANSITIVITY_CORRECTION;
	}

}
