/* Stand-in for the maker's SQL parser library (com.idera.sql.parser). */
package com.idera.sql.parser;

import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.ifaces.IStatementContainer;
import com.idera.sql.model.impl.SQLFragment;
import com.idera.sql.model.infrastructure.EnumCharacterSet;
import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.idera.sql.parsingframework.ifaces.IErrorEvent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Parses a file or text into statements and keeps the errors found. */
public class FragmentManager implements IFragmentManager {
    private record Statement(ISQLFragment getStatement) implements IStatementContainer {
    }

    private final EnumParserVersion version;
    private final List<IStatementContainer> statements = new ArrayList<>();
    private final List<IErrorEvent> errors = new ArrayList<>();

    public FragmentManager(EnumParserVersion version) {
        this.version = version;
    }

    @Override
    public void parse(File file, EnumCharacterSet charset) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), charset.getCharset());
        parse(text.startsWith("\uFEFF") ? text.substring(1) : text);
    }

    /** Parses text (positions count from its first character), replacing earlier results. */
    public void parse(String text) {
        statements.clear();
        errors.clear();
        for (SQLFragment s : new Parser(version, text, errors).parseStatements()) {
            statements.add(new Statement(s));
        }
    }

    @Override
    public EnumParserVersion getParserType() {
        return version;
    }

    @Override
    public IStatementContainer[] getStatements() {
        return statements.toArray(new IStatementContainer[0]);
    }

    @Override
    public IStatementContainer getStatement(int index) {
        return statements.get(index);
    }

    @Override
    public IStatementContainer getLastStatement() {
        return statements.isEmpty() ? null : statements.get(statements.size() - 1);
    }

    @Override
    public int getStatementCount() {
        return statements.size();
    }

    /** Index of the statement whose text holds pos (the last one for a position past the end), -1 before any. */
    @Override
    public int getStatementIndexAtStreamPos(int pos) {
        int index = -1;
        for (int i = 0; i < statements.size() && statements.get(i).getStatement().getStart() <= pos; i++) {
            index = i;
        }
        return index;
    }

    @Override
    public List<IErrorEvent> getErrors() {
        return errors;
    }
}
