/*
 * Stand-in for the UC game SDK's error-collection service (not rebuilt here): it logs the report
 * under the tag "ErrorReporter" instead of sending it.
 */
package cn.uc.gamesdk.logging;

import android.util.Log;

public class ErrorReporter {

    public static void report(String sessionId, String eventId, String message, int extra) {
        Log.i("ErrorReporter", sessionId + "`" + eventId + "`" + extra + "`" + message);
    }
}
