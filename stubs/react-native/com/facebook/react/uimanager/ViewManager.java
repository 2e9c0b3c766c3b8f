/*
 * Stand-in for React Native (its Android runtime is native and does not load on the JVM):
 * only the members this project calls.
 */
package com.facebook.react.uimanager;

/** Makes the native views of one JS component type. */
public abstract class ViewManager {
}
