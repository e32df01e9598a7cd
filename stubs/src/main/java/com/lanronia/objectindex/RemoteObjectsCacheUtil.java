/* Stand-in for the maker's object index library (com.lanronia.objectindex). */
package com.lanronia.objectindex;

public final class RemoteObjectsCacheUtil {
    private RemoteObjectsCacheUtil() {}

    /** DB links are not supported by the PostgreSQL-backed stand-in. */
    public static String getSchemaNameForDBLink(String link) {
        return null;
    }
}
