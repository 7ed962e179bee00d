/*
 * Thin wrappers over Android's Log at info, error and debug levels, each taking a tag and a
 * message.
 */
package cn.norrovia.base;

import android.util.Log;

public class SdkLog {

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
