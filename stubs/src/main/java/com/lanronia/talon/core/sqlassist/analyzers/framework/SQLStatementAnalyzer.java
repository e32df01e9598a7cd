/* Stand-in for the maker's Talon core library (com.lanronia.talon.core.sqlassist.analyzers.framework). */
package com.lanronia.talon.core.sqlassist.analyzers.framework;

import com.idera.sql.model.commands.ifaces.dml.IColumnName;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.talon.core.sqlassist.analyzers.TableInfoMatcher;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseColumnElement;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;
import com.lanronia.talon.core.sqlassist.objectengine.ETStringMatcher;
import com.lanronia.talon.core.sqlassist.objectengine.IETLookupEngine;

import java.util.Collection;
import java.util.List;

public class SQLStatementAnalyzer {
    public EnumServerType getServerType() { throw new UnsupportedOperationException(); }
    public ServerVersion getServerVersion() { throw new UnsupportedOperationException(); }
    public ServerIdentifier getServerIdentifier() { throw new UnsupportedOperationException(); }
    public IETLookupEngine getLookupEngine() { throw new UnsupportedOperationException(); }
    public List<ETDatabaseElement> getTablesUsingFromClause(ObjectIdentifier id, String catalog) { throw new UnsupportedOperationException(); }
    public List<ETDatabaseElement> getTablesUsingFromClause(ObjectIdentifier id, String catalog, String schema, TableInfoMatcher m) { throw new UnsupportedOperationException(); }
    public List<ETDatabaseElement> getReferencedTables(ObjectIdentifier id, String catalog) { throw new UnsupportedOperationException(); }
    public ETDatabaseElement getReferencedTable(ISQLFragment operand, String catalog) { throw new UnsupportedOperationException(); }
    public ETDatabaseElement getReferencedTable(ISQLFragment operand, String catalog, TableInfoMatcher m) { throw new UnsupportedOperationException(); }
    public List<ETDatabaseElement> getTables(ObjectIdentifier id, String catalog, boolean b) { throw new UnsupportedOperationException(); }
    public List<ETDatabaseElement> getSynonyms(String name, String catalog, Collection<String> schemas) { throw new UnsupportedOperationException(); }
    public List<ETDatabaseElement> getAliases(String name, String catalog, Collection<String> schemas) { throw new UnsupportedOperationException(); }
    public ETDatabaseElement getColumnParent(IColumnName c, String catalog) { throw new UnsupportedOperationException(); }
    public List<ETDatabaseColumnElement> getColumnResolutions(IColumnName c, boolean b, String catalog, TableInfoMatcher m) { throw new UnsupportedOperationException(); }
    public List<ETDatabaseColumnElement> getColumnsUsingFromClause(ObjectIdentifier t, String column, String catalog, ETStringMatcher m) { throw new UnsupportedOperationException(); }
    public List<ETDatabaseColumnElement> getColumnsFromReferencedTables(ObjectIdentifier id, String column, String catalog, ETStringMatcher m) { throw new UnsupportedOperationException(); }
}
