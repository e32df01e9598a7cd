/* Stand-in for the maker's SQL editing facilities library (com.idera.sql.facilities.clone). */
package com.idera.sql.facilities.clone;

import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.impl.SQLFragment;
import com.idera.sql.parsingframework.ifaces.IParserObject;
import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;
import com.idera.sql.model.impl.Token;

public class CloneUtil {
    /** A deep copy with new tokens (position -1) and no parent. */
    public static ISQLFragment cloneFragment(ISQLFragment f) {
        SQLFragment copy = SQLFragment.create(f.getType());
        for (IParserObject c : ((SQLFragment) f).getChildren()) {
            copy.add(c instanceof ITokenDescriptor t
                    ? new Token(t.getType(), t.getTokenClass(), t.getTokenType(), t.getValue())
                    : cloneFragment((ISQLFragment) c));
        }
        return copy;
    }
}
