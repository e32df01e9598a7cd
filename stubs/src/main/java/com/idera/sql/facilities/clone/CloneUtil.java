/* Stand-in for the maker's SQL editing facilities library (com.idera.sql.facilities.clone). */
package com.idera.sql.facilities.clone;

import com.idera.sql.model.ifaces.ISQLFragment;

public class CloneUtil {
    public static ISQLFragment cloneFragment(ISQLFragment f) { throw new UnsupportedOperationException(); }
}
