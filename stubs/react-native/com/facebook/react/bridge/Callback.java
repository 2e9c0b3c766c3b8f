/*
 * Stand-in for React Native (its Android runtime is native and does not load on the JVM):
 * only the members this project calls.
 */
package com.facebook.react.bridge;

/** A JS function handed to native code. */
public interface Callback {
    void invoke(Object... args);
}
