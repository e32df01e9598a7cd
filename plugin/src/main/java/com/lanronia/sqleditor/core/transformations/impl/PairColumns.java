/*
 * Holds two columns as an unordered pair. equals matches another pair in the same or the swapped
 * order using the supplied comparator, and hashCode adds the upper-cased names so that both orders
 * hash alike.
 */
package com.lanronia.sqleditor.core.transformations.impl;

import com.idera.sql.model.commands.ifaces.dml.IColumnName;

import java.util.Comparator;

public class PairColumns {

    private IColumnName leftColumn;
    private IColumnName rightColumn;
    private Comparator<IColumnName> comparator;

    public PairColumns(Comparator<IColumnName> comparator, IColumnName leftColumn, IColumnName rightColumn) {
        this.comparator = comparator;
        this.leftColumn = leftColumn;
        this.rightColumn = rightColumn;
    }

    public IColumnName getLeftColumn() {
        return leftColumn;
    }

    public IColumnName getRightColumn() {
        return rightColumn;
    }

    @Override
    public int hashCode() {
        // The sum does not depend on order, so (a, B) and (b, A) both give "A".hashCode() +
        // "B".hashCode(). If either column has no name, the hash stays 0.
        int hashCode = 0;
        if ((leftColumn.hasName()) && (rightColumn.hasName())) {
            hashCode = leftColumn.getName().getValue().toUpperCase().hashCode() + rightColumn.getName().getValue().toUpperCase().hashCode();
        }
        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = false;
        // The exact class is required, so a subclass instance never compares equal. Only this
        // pair's comparator is consulted.
        if (obj != null && obj.getClass() == PairColumns.class) {
            PairColumns other = (PairColumns) obj;

            if ((comparator.compare(leftColumn, other.leftColumn) == 0) && (comparator.compare(rightColumn, other.rightColumn) == 0)
                || (comparator.compare(leftColumn, other.rightColumn) == 0) && (comparator.compare(rightColumn, other.leftColumn) == 0)) {
                equal = true;
            }
        }
        return equal;
    }
}
