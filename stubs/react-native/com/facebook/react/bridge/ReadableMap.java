/*
 * Stand-in for React Native (its Android runtime is native and does not load on the JVM):
 * only the members this project calls.
 */
package com.facebook.react.bridge;

import java.util.HashMap;

/** A JS object as native code reads it. */
public interface ReadableMap {
    String getString(String name);

    int getInt(String name);

    HashMap<String, Object> toHashMap();
}
