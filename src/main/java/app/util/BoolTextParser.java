/*
 * Delegates boolean parsing to BoolParser and reformats date text between two SimpleDateFormat
 * patterns.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class BoolTextParser {
    public static boolean parse(String s) {
        return BoolParser.parse(s);
    }

    /** Reformats date text s from fromFormat to toFormat; s itself when it does not parse. */
    public static String convertDate(String s, String fromFormat, String toFormat) {
        try {
            // Locale.US fixes month and day names to English whatever the device language. A new
            // formatter is made on each call, so none is shared between threads.
            return new SimpleDateFormat(toFormat, Locale.US).format(new SimpleDateFormat(fromFormat, Locale.US).parse(s));
        } catch (Exception e) {
            // Any failure falls back to the input unchanged, including a null s and an invalid
            // pattern.
            return s;
        }
    }
}
