/* Stand-in for the maker's Talon core library (com.lanronia.talon.core.sqlassist.util). */
package com.lanronia.talon.core.sqlassist.util;

import static com.lanronia.dbconnection.EnumServerType.*;

import com.idera.sql.parsingframework.ifaces.ITokenDescriptor;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;

import java.sql.Types;

/** Identifier rules of a server type: delimiters, case of undelimited names, presentation of stored names. */
public class ETModelUtil {
    private final EnumServerType type;

    private ETModelUtil(EnumServerType type) {
        this.type = type;
    }

    public static ETModelUtil getInstance(EnumServerType type, ServerVersion version) {
        return new ETModelUtil(type);
    }

    private boolean upper() {
        return type == ORACLE || type == DB2;
    }

    public boolean hasDelimiters(ITokenDescriptor token, String v) {
        return v != null && v.length() > 1 && (v.startsWith("\"") && v.endsWith("\"")
                || (type == null || type == SQLSERVER || type == SYBASE) && v.startsWith("[") && v.endsWith("]"));
    }

    public String stripDelimiters(ITokenDescriptor token, String v) {
        if (!hasDelimiters(token, v)) return v;
        String close = v.substring(v.length() - 1);
        return v.substring(1, v.length() - 1).replace(close + close, close);
    }

    public String stripDelimiters(ITokenDescriptor token) {
        return token == null ? null : stripDelimiters(token, token.getValue());
    }

    /** The name a written identifier stands for, as the analysis presents it. */
    public String getExactName(String v) {
        if (v == null || hasDelimiters(null, v)) return stripDelimiters(null, v);
        return type == POSTGRESQL ? v.toLowerCase() : upper() ? v.toUpperCase() : v;
    }

    public String delimitIfNecessary(String stored) {
        String plain = type == POSTGRESQL ? "[a-z_][a-z0-9_$]*" : upper() ? "[A-Z_][A-Z0-9_$#]*" : "[A-Za-z_@#][A-Za-z0-9_@#$]*";
        return stored.matches(plain) ? stored : '"' + stored.replace("\"", "\"\"") + '"';
    }

    /** A stored PostgreSQL name as this server type shows it: upper case for ORACLE and DB2 when unquoted. */
    public String present(String stored) {
        return stored != null && upper() && stored.equals(stored.toLowerCase()) ? stored.toUpperCase() : stored;
    }

    /** A JDBC TYPE_NAME (a domain's own name when DATA_TYPE is DISTINCT) as this server type names it. */
    public String datatypeName(String typeName, int dataType) {
        String t = dataType == Types.DISTINCT ? typeName : switch (typeName) {
            case "serial" -> "int4";
            case "bigserial" -> "int8";
            case "smallserial" -> "int2";
            default -> typeName;
        };
        return switch (t) {
            case "varchar" -> type == ORACLE ? "VARCHAR2" : upper() || type == SQLSERVER || type == SYBASE ? "VARCHAR" : "CHARACTER VARYING";
            case "bpchar" -> type == ORACLE || type == SQLSERVER || type == SYBASE ? "CHAR" : "CHARACTER";
            case "timestamp" -> type == SQLSERVER || type == SYBASE ? "DATETIME" : "TIMESTAMP";
            default -> t.toUpperCase();
        };
    }

    /** A written name folded the PostgreSQL way: delimited ones stripped, others lower case. */
    public String fold(String written) {
        return written == null || hasDelimiters(null, written) ? stripDelimiters(null, written) : written.toLowerCase();
    }
}
