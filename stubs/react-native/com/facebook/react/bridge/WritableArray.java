/*
 * Stand-in for React Native (its Android runtime is native and does not load on the JVM):
 * only the members this project calls.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;

/** A JS array built by native code. */
public interface WritableArray {
    void pushMap(WritableMap map);

    ArrayList<Object> toArrayList();
}
