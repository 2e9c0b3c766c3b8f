/*
 * Keeps the application Context in one shared instance and derives package facts from it:
 * PackageInfo, version code and name, a cache directory and the package name. setContext must run
 * before any getter can return real data. Without a context, every getter uses a fallback: null
 * info, version code 0, an empty version name, a null cache directory, or an empty package name.
 */
package com.sina.simasdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.File;

public class SNPackageUtils {

    private static final String TAG = SNPackageUtils.class.getSimpleName();
    private static SNPackageUtils packageInstance = new SNPackageUtils();
    private Context mContext = null;

    public static SNPackageUtils getInstance() {
        return packageInstance;
    }

    private SNPackageUtils() {

    }

    public static void setContext(Context context) {
        // Replaces any earlier context; passing null clears it, and the getters fall back again.
        getInstance().mContext = context;
    }

    public static Context getContext() {
        return getInstance().mContext;
    }

    public static PackageInfo getPackageInfo() {
        Context context = getContext();
        PackageInfo packageInfo = null;

        if (context != null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                // Flags of 0 ask for basic package information only.
                packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package gives null, which getVersionCode and getVersionName turn into
                // 0 and "".
                packageInfo = null;
            }
        }
        return packageInfo;
    }

    public static int getVersionCode() {
        PackageInfo info = SNPackageUtils.getPackageInfo();
        return info != null ? info.versionCode : 0;
    }

    public static String getVersionName() {
        PackageInfo info = SNPackageUtils.getPackageInfo();
        return info != null ? info.versionName : "";
    }

    @Nullable
    public static File getCacheDir() {
        Context context = getContext();
        if (context == null) {
            return null;
        }

        File cacheDir = null;
        try {
            // Prefers external cache storage. Internal storage is used only if this call throws;
            // if it returns null, null is returned.
            cacheDir = context.getExternalCacheDir();
        } catch (Exception e) {
            e.printStackTrace();
            cacheDir = context.getCacheDir();   //内置存储
        }
        return cacheDir;
    }

    public static String getPackageName() {
        Context context = getContext();
        if (context == null) {
            return "";
        }

        String packageName = "";
        try {
            packageName = context.getPackageName();
        } catch (Exception e) {
            // On an exception the name stays "", the same result as having no context.
            Log.e(TAG, e.getMessage());
        }
        return packageName;
    }
}
