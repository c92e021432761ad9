/*
 * Builds the text of log records: fields joined by a backtick, stack traces appended to messages,
 * sorted key=value stat lines, timestamps with milliseconds, and a check for mounted external
 * storage. Every method is static and keeps no state, so callers may combine them in any order.
 */
package cn.uc.gamesdk.logging;

import android.os.Environment;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * FileLogger的格式化工具：记录的各字段以反引号分隔
 */
public class LogUtils {

    /**
     * Every joiner below uses this one character, so a field that itself contains a backtick
     * shifts the columns of the record.
     */
    private static final String SEPARATOR = "`";

    /**
     * 消息后附上异常堆栈
     */
    public static String formatException(String message, Throwable throwable) {
        if (throwable == null) {
            // With no throwable the message comes back unchanged, with no newline added.
            return message;
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return message + "\n" + writer;
    }

    public static String formatRecord(String sessionId, String eventId, String message, String appVersion) {
        // Fields keep their order, and a null argument is written as the text "null".
        return String.join(SEPARATOR, sessionId, eventId, message, appVersion);
    }

    public static String formatErrorRecord(String... fields) {
        return String.join(SEPARATOR, fields);
    }

    /**
     * 基础参数和附加参数合成一行：key=value，按键名排序
     */
    public static String formatStatParams(Map<String, String> base, Map<String, String> extras) {
        // The TreeMap copy sorts by key, and putAll lets extras override base on a duplicate key;
        // e.g. base {ver=2.0, prd=p7} with extras {cost=250ns} gives "cost=250ns`prd=p7`ver=2.0".
        Map<String, String> params = new TreeMap<String, String>(base);
        if (extras != null) {
            params.putAll(extras);
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The separator goes before every pair but the first, so there is no leading or
            // trailing backtick, and two empty maps give "".
            if (sb.length() > 0) {
                sb.append(SEPARATOR);
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    /**
     * 当前时间；格式中的fff表示毫秒
     */
    public static String formatDate(String pattern) {
        // Every "fff" becomes "SSS", so "HH:mm:ss.fff" prints milliseconds as three digits.
        return new SimpleDateFormat(pattern.replace("fff", "SSS"), Locale.US).format(new Date());
    }

    public static boolean isSdcardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
