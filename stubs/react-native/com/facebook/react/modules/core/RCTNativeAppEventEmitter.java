/*
 * Stand-in for React Native (its Android runtime is native and does not load on the JVM):
 * only the members this project calls.
 */
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

/** The JS module that hands app events to JS listeners. */
public interface RCTNativeAppEventEmitter extends JavaScriptModule {
    void emit(String eventName, Object data);
}
