/* Stand-in for the maker's Talon core library (com.lanronia.talon.core.semantics). */
package com.lanronia.talon.core.semantics;

import com.idera.sql.model.commands.ifaces.ITableReference;
import com.idera.sql.model.commands.ifaces.dml.IColumnName;
import com.idera.sql.model.commands.ifaces.dml.ISelectColumn;
import com.idera.sql.model.commands.ifaces.dml.ISelectStatement;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.ifaces.IStatementContainer;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;
import com.lanronia.talon.core.contentproviders.ETDBContentProvider;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.framework.SQLProblem;
import com.lanronia.talon.core.sqlassist.analyzers.framework.SQLStatementAnalyzer;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;
import com.lanronia.talon.core.sqlassist.objectengine.ETMetadata;
import com.lanronia.talon.core.sqlassist.objectengine.IETLookupEngine;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Finds the semantic problems of a DML statement against the database: table or view references that do not
 * exist, and columns that no table of the statement (or of an enclosing statement) has.
 */
public class SQLStatementSemanticValidator {
    private final IETLookupEngine engine;
    private EnumSeverityLevel severity = EnumSeverityLevel.WARNING;

    public SQLStatementSemanticValidator(IETLookupEngine engine) {
        this.engine = engine;
    }

    public void setSeverityLevel(EnumSeverityLevel severity) {
        this.severity = severity;
    }

    public List<SQLProblem> performValidation(IETDBContentProvider provider, IStatementContainer container, String catalog) {
        List<SQLProblem> problems = new ArrayList<>();
        ISQLFragment statement = container.getStatement();
        try {
            if (statement != null && SQLStatementAnalyzer.STATEMENTS.contains(statement.getType())) {
                validate(statement, new ArrayList<>(), (ETDBContentProvider) provider, problems);
            }
        } catch (SQLException e) {
            // without a connection there is nothing to check against
        }
        return problems;
    }

    /** Checks one statement and its nested statements; {@code outer} holds the enclosing statements' analyzers, innermost first. */
    private void validate(ISQLFragment statement, List<SQLStatementAnalyzer> outer, ETDBContentProvider provider,
            List<SQLProblem> problems) throws SQLException {
        SQLStatementAnalyzer analyzer = new SQLStatementAnalyzer(statement, engine, provider, true);
        List<SQLStatementAnalyzer> scopes = new ArrayList<>(outer);
        scopes.add(0, analyzer);
        List<ETDatabaseElement> items = analyzer.getReferencedTables(null, null);
        for (int i = 0; i < items.size(); i++) {
            ITableReference ref = analyzer.getTableReferences().get(i);
            if (ref.getTableName() != null && !items.get(i).isResolved()) {
                add(problems, ref.getTableName(), "Table or view " + (ref.getSchema() == null ? "" : ref.getSchema().getValue() + ".")
                        + ref.getTableName().getValue() + " does not exist", ref.getSchema() != null ? " in schema " + ref.getSchema().getValue()
                        : " in the search path (" + String.join(", ", ETMetadata.searchPath(provider)) + ")");
            }
        }
        List<IColumnName> columns = new ArrayList<>();
        List<ISQLFragment> nested = new ArrayList<>();
        SQLStatementAnalyzer.walk(statement, new ArrayList<>(), columns, nested);
        Set<String> aliases = new HashSet<>();
        if (statement instanceof ISelectStatement select && select.getSelectClause() != null) {
            for (ISelectColumn c : select.getSelectClause().getColumns()) {
                if (c.getAlias() != null) aliases.add(c.getAlias().getValue().toLowerCase());
            }
        }
        for (IColumnName c : columns) {
            if (c.getName() == null || c.getTable() == null && aliases.contains(c.getName().getValue().toLowerCase())) continue;
            List<ETDatabaseElement> searched = searched(c, scopes);
            if (searched != null) {
                add(problems, c.getName(), "Column " + c.getSQL() + " does not exist", searched.isEmpty()
                        ? " (no table " + c.getTable().getValue() + " in the statement)"
                        : " in " + searched.stream().map(e -> e.getResolutions()[0].getSchema() + "." + e.getResolutions()[0].getName())
                                .collect(Collectors.joining(", ")));
            }
        }
        for (ISQLFragment n : nested) {
            validate(n, scopes, provider, problems);
        }
    }

    /** The FROM items searched in vain for the column, or null when it is found or cannot be checked. */
    private static List<ETDatabaseElement> searched(IColumnName c, List<SQLStatementAnalyzer> scopes) {
        List<ETDatabaseElement> searched = new ArrayList<>();
        for (SQLStatementAnalyzer scope : scopes) {
            List<ETDatabaseElement> designated = scope.designated(c);
            for (ETDatabaseElement e : designated) {
                if (!e.isResolved()) return null;
            }
            if (!scope.getColumnResolutions(c, true, null, null).isEmpty()) return null;
            searched.addAll(designated);
            if (c.getTable() != null && !designated.isEmpty()) break;
        }
        return searched;
    }

    private void add(List<SQLProblem> problems, ITokenDescriptor at, String message, String context) {
        SQLProblem problem = new SQLProblem(SQLProblem.EnumSQLProblemType.SEMANTIC, severity, message, at.getStreamPosition(), at.getLength());
        problem.setMessageWithContext(message + context);
        problems.add(problem);
    }
}
