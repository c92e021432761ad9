/*
 * Static helpers for screen orientation, MD5 hex, lenient number parsing and emptiness checks.
 * Worker is a Runnable that logs failures instead of throwing them.
 */
package com.weltania.android.utils;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BRUtils {

    public static boolean isPortrait() {
        // Reads the configuration of the system resources, not that of a particular activity.
        return Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * 32位小写MD5
     */
    public static String getLongMd5(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            // BigInteger(1, …) keeps the digest positive and %032x pads leading zeros, so the
            // result is always 32 lowercase hex digits; a null value throws.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 非数字按0处理
     */
    public static long fmtLong(String value) {
        try {
            // trim allows padding, so " 42 " gives 42, while null, "4.5" or out-of-range text all
            // give 0.
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int fmtInt(String value) {
        // The cast keeps the low 32 bits, so "4294967297" gives 1.
        return (int) fmtLong(value);
    }

    public static boolean isEmpty(Object value) {
        // Only null and zero-length text count as empty, so "  " and any non-text object are not
        // empty.
        return value == null || (value instanceof CharSequence && ((CharSequence) value).length() == 0);
    }

    /**
     * 出错只记录日志的任务
     */
    public static abstract class Worker implements Runnable {

        @Override
        public void run() {
            try {
                onRunning();
            } catch (Throwable e) {
                // Catching Throwable keeps a failing task from crashing the thread that runs it.
                BRLogger.w(e);
            }
        }

        protected abstract void onRunning() throws Throwable;
    }
}
