// Stands in for the Zendesk java-common logger (com.zendesk.logger.Logger); writes through android.util.Log.
package com.zendesk.logger;

import android.util.Log;

public class Logger {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
