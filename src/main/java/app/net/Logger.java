/*
 * Logging methods that only return early on empty text; no message is written anywhere.
 */
package app.net;

import app.util.StringUtils;

abstract public class Logger {
    // 只检查内容，不输出
    public static void logDebug(String text) {
        if (StringUtils.isNullOrEmpty(text)) {
            return;
        }
    }

    // 只检查内容，不输出
    public static void logInfo(String text) {
        if (StringUtils.isNullOrEmpty(text)) {
            return;
        }
    }
}
