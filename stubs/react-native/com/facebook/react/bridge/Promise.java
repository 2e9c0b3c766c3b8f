/*
 * Stand-in for React Native (its Android runtime is native and does not load on the JVM):
 * only the members this project calls.
 */
package com.facebook.react.bridge;

/** Settles a JS promise from native code. */
public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);
}
