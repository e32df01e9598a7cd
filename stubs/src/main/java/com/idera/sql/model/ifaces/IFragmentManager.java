/* Stand-in for the maker's SQL parser library (com.idera.sql.model.ifaces). */
package com.idera.sql.model.ifaces;

import java.io.File;
import java.io.IOException;
import java.util.List;
import com.idera.sql.model.infrastructure.EnumCharacterSet;
import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.idera.sql.parsingframework.ifaces.IErrorEvent;

public interface IFragmentManager {
    void parse(File file, EnumCharacterSet charset) throws IOException;

    EnumParserVersion getParserType();

    IStatementContainer[] getStatements();

    IStatementContainer getStatement(int index);

    IStatementContainer getLastStatement();

    int getStatementCount();

    int getStatementIndexAtStreamPos(int pos);

    List<IErrorEvent> getErrors();
}
