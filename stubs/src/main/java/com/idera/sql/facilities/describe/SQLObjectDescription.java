/* Stand-in for the maker's SQL parser library (com.idera.sql.facilities.describe). */
package com.idera.sql.facilities.describe;

import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.impl.SQLFragment;
import com.idera.sql.model.impl.Token;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.parsingframework.ifaces.IParserObject;

import java.util.List;

public final class SQLObjectDescription {
    private SQLObjectDescription() {
    }

    /**
     * Statements, sub-selects and parenthesised blocks whose text spans more than one line (the parentheses around
     * a sub-select do not fold, the sub-select does).
     */
    public static boolean canFold(ISQLFragment fragment) {
        List<IParserObject> children = ((SQLFragment) fragment).getChildren();
        boolean block = fragment.getParent() == null || SQLFragment.isStatementType(fragment.getType())
                || !children.isEmpty() && children.get(0) instanceof Token t && t.getType() == 35
                && fragment.getFragments(EnumFragmentType.SELECTSTATEMENT, 1).length == 0;
        return block && fragment.getSQL().strip().matches("(?s).*[\\r\\n].*");
    }
}
