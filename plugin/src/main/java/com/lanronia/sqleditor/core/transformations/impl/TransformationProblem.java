/*
 * Pairs one SQL fragment found by a transformation with whether it can be fixed. Both values are
 * set at construction and only read back.
 */
package com.lanronia.sqleditor.core.transformations.impl;

import com.lanronia.sqleditor.core.transformations.IProblem;
import com.idera.sql.model.ifaces.ISQLFragment;

public class TransformationProblem implements IProblem {

    private ISQLFragment fragment;
    private boolean fixable;

    public TransformationProblem(ISQLFragment fragment, boolean fixable) {
        this.fragment = fragment;
        this.fixable = fixable;
    }

    @Override
    public ISQLFragment getFragment() {
        return fragment;
    }

    @Override
    public boolean isFixable() {
        return fixable;
    }
}
