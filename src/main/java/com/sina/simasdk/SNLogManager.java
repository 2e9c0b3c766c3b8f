package com.sina.simasdk;

import android.app.Activity;
import android.content.Context;

import com.sina.simasdk.core.SIMALogger;
import com.sina.simasdk.core.SNLogManagerCore;
import com.sina.simasdk.core.session.SNSessionMonitor;

/**
 * Static facade over the singleton log core and the session monitor.
 */
public class SNLogManager {

    /**
     * init with default tracker
     *
     * @param context
     * @param config
     * @return whether initialization succeeded
     */
    public static boolean initWithParams(Context context, SIMAConfig config) {
        // Only the first call, and the first after stop, sets things up. Once any logger exists,
        // later calls return true and ignore the new config.
        return SNLogManagerCore.getInstance().initWithParams(context, config);
    }

    /**
     * The resume and pause callbacks from activities drive session start and end detection.
     */
    public static void onActivityResumed(Activity activity) {
        SNSessionMonitor.getInstance().onResume(activity);
    }

    public static boolean addLogger(ISNLogger logger) {
        return SNLogManagerCore.getInstance().addLogger(logger);
    }

    public static void onActivityPaused(Activity activity) {
        SNSessionMonitor.getInstance().onPause(activity);
    }

    /**
     * Stops the session monitor, which ends the session, then empties the logger list, so a later
     * initWithParams sets things up and starts the monitor again.
     */
    public static void stop() {
        SNSessionMonitor.getInstance().stop();
        SNLogManagerCore.getInstance().stop();
    }

    public static void setUid(String uid) {
        SNLogManagerCore.getInstance().setUid(uid);
    }

    public static String getSIMALoggerName() {
        return SIMALogger.getInstance().getName();
    }
}
