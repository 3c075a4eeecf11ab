package com.metaforge.util;

/**
 * string checks that treat null like any other value.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /** @return true for null or "" */
    public static boolean isEmpty(final String s) {
        // Whitespace alone is not empty.
        return s == null || s.isEmpty();
    }

    /** @return true when both are null or both are equal */
    public static boolean same(final String a, final String b) {
        // A null-safe equals.
        return a == null ? b == null : a.equals(b);
    }
}
