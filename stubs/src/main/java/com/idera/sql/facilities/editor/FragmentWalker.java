/* Stand-in for the maker's SQL editing facilities library (com.idera.sql.facilities.editor). */
package com.idera.sql.facilities.editor;

import java.util.List;

import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.impl.SQLFragment;
import com.idera.sql.parsingframework.ifaces.IParserObject;

/** Walks the direct children of a fragment: tokens as themselves, fragments as walkers over them. */
public class FragmentWalker implements IParserObject {
    private final ISQLFragment fragment;
    private int next;

    FragmentWalker(ISQLFragment fragment) {
        this.fragment = fragment;
    }

    public EnumParserObject getObjectType() {
        return EnumParserObject.FRAGMENT_WALKER;
    }

    public IParserObject getNextObject() {
        List<IParserObject> children = ((SQLFragment) fragment).getChildren();
        if (next >= children.size()) {
            return null;
        }
        IParserObject o = children.get(next++);
        return o instanceof ISQLFragment f ? new FragmentWalker(f) : o;
    }

    public ISQLFragment getFragment() {
        return fragment;
    }
}
