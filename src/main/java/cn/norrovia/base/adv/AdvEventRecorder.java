/*
 * One shared recorder joins message parts with " | " and logs the line at info level, e.g.
 * buildMessage("show", "k1") gives "show | k1".
 */
package cn.norrovia.base.adv;

import cn.norrovia.base.SdkLog;

/**
 * Writes the units' ad events to the log, one line each.
 */
public class AdvEventRecorder {

    private static final String TAG = "AdvEventRecorder";
    private static final AdvEventRecorder instance = new AdvEventRecorder();

    public static AdvEventRecorder getInstance() {
        return instance;
    }

    public String buildMessage(String... parts) {
        return String.join(" | ", parts);
    }

    public void record(String msg) {
        SdkLog.info(TAG, msg);
    }
}
