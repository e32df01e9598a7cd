/* Stand-in for the maker's connection library (com.lanronia.dbconnection). */
package com.lanronia.dbconnection;

/** A server's version as the datasource settings name it, e.g. "15". */
public record ServerVersion(String version) {
    @Override
    public String toString() {
        return version;
    }
}
