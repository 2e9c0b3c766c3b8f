/*
 * Stand-in for React Native (its Android runtime is native and does not load on the JVM):
 * only the members this project calls.
 */
package com.facebook.react.bridge;

/** A Java module that JS reaches by its name. */
public interface NativeModule {
    String getName();
}
