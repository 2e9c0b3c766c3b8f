/*
 * Writes the text to Logcat at debug level with the tag sina-react.
 */
package com.zalberio.lib;

import android.util.Log;

/**
 * SLog 一个统一管理打印输出的工具
 */

public class SLog {

    public static void e(String text) {
        Log.d("sina-react", text);
    }

}
