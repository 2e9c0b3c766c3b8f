/*
 * Stand-in for React Native (its Android runtime is native and does not load on the JVM):
 * only the members this project calls.
 */
package com.facebook.react.modules.core;

/** Hears a permission result; true when it is done and may be dropped. */
public interface PermissionListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
