/*
 * Decides whether the current process is the app's main process. It finds the process's name among
 * the running processes and compares it with the package name. It also wraps a resource-string
 * lookup.
 */
package com.sina.rnmobimlib.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

public class AppUtils {

    private static final String TAG = AppUtils.class.getSimpleName();

    /**
     * Returns the name of the running process with this pid, but only if PackageManager resolves
     * that name as an installed package. If no process matches or the lookup fails, it returns
     * null.
     */
    public static String getAppName(Context appContext, int pID) {
        String processName = null;
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        PackageManager pm = appContext.getPackageManager();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo)(i.next());
            try {
                if (info.pid == pID) {
                    // throws if the process name is not an installed application
                    pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
            }
        }
        return processName;
    }

    /**
     * Example: for package com.example.app, the main process is named com.example.app, so this
     * returns false. A process named com.example.app:push fails getApplicationInfo, so its name
     * comes back null and this returns true.
     */
    public static boolean isRemoteService(Context appContext) {
        int pid = android.os.Process.myPid();
        String processAppName = getAppName(appContext, pid);
        Log.d(TAG, "process app name : " + processAppName);

        // 默认的app会在以包名为默认的process name下运行，如果查到的process name不是app的process name就立即返回
        if (processAppName != null && processAppName.equalsIgnoreCase(appContext.getPackageName())) {
            return false;
        }
        Log.e(TAG, "enter the service process!");
        return true;
    }

    public static String getString(Context context, int id) {
        return context.getResources().getString(id);
    }
}
