/* Stand-in for the maker's object index library (com.lanronia.objectindex). */
package com.lanronia.objectindex;

public record ColumnRecord(String name) {
    public String getName() {
        return name;
    }
}
