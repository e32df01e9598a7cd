/* Stand-in for the maker's SQL editing facilities library (com.idera.sql.facilities.editor). */
package com.idera.sql.facilities.editor;

import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.parsingframework.ifaces.IParserObject;

public class FragmentWalker implements IParserObject {
    public EnumParserObject getObjectType() { return EnumParserObject.FRAGMENT_WALKER; }
    public IParserObject getNextObject() { throw new UnsupportedOperationException(); }
    public ISQLFragment getFragment() { throw new UnsupportedOperationException(); }
}
