/*
 * Reports whether this app's process is in the foreground. It scans the running processes from
 * ActivityManager for the one named after the package and checks whether its importance is
 * IMPORTANCE_FOREGROUND.
 */
package com.sina.simasdk.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class SNLogUtils {
    // 判断App是否在前台运行
    public static boolean isAppOnForeground() {
        // Needs SNPackageUtils.setContext to have run; with no context set, getContext returns
        // null and this line throws NullPointerException.
        ActivityManager activityManager = (ActivityManager) SNPackageUtils.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        String packageName = SNPackageUtils.getPackageName();
        Boolean ret = false;
        // 遍历，获取当前包名的应用是否在前台
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName != null && appProcess.processName.equals(packageName)) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    ret = true;
                }
                // Stops at the first process with a matching name, whether or not it is in the
                // foreground; with no match the result stays false.
                break;
            }
        }
        return ret;
    }
}
