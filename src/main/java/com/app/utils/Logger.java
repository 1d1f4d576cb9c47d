/*
 * Writes the message to the debug log under the tag "Logger"; a null message is logged as "null".
 */
package com.app.utils;

import android.util.Log;

public class Logger {
    public static void logger(String message) {
        Log.d("Logger", String.valueOf(message));
    }
}
