/* Stand-in for the maker's SQL parser library (com.idera.sql.model.infrastructure). */
package com.idera.sql.model.infrastructure;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public enum EnumCharacterSet {
    UTF_8(StandardCharsets.UTF_8), ISO_8859_1(StandardCharsets.ISO_8859_1), US_ASCII(StandardCharsets.US_ASCII),
    UTF_16(StandardCharsets.UTF_16), UTF_16BE(StandardCharsets.UTF_16BE), UTF_16LE(StandardCharsets.UTF_16LE);

    private final Charset charset;

    EnumCharacterSet(Charset charset) {
        this.charset = charset;
    }

    public Charset getCharset() {
        return charset;
    }

    /** The constant of that charset; UTF-8 for a charset without one. */
    public static EnumCharacterSet valueFromCharset(Charset charset) {
        for (EnumCharacterSet c : values()) {
            if (c.charset.equals(charset)) {
                return c;
            }
        }
        return UTF_8;
    }
}
