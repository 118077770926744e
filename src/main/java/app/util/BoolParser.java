/*
 * Text-to-boolean parsing; parse holds the rule and the other three methods are aliases.
 */
package app.util;

/**
 * Reads a boolean stored as text: "1" or "true" (any case) is true, anything else, null included, is false.
 */
public abstract class BoolParser {
    public static boolean parse(String s) {
        // Trimmed first, so " 1 " and "TRUE" are true, while "yes", "0" and "" are false.
        return s != null && (s.trim().equals("1") || s.trim().equalsIgnoreCase("true"));
    }

    public static boolean parseBool(String s) {
        return parse(s);
    }

    public static boolean parseBoolean(String s) {
        return parse(s);
    }

    public static boolean toBoolean(String s) {
        return parse(s);
    }
}
