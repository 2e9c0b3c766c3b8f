/*
 * Stand-in for React Native (its Android runtime is native and does not load on the JVM):
 * only the members this project calls.
 */
package com.facebook.react.bridge;

/** Marker for an interface whose methods are calls into JS. */
public interface JavaScriptModule {
}
