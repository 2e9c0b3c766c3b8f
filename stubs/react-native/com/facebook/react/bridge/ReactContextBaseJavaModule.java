/*
 * Stand-in for React Native (its Android runtime is native and does not load on the JVM):
 * only the members this project calls.
 */
package com.facebook.react.bridge;

import java.util.Map;

/** A native module that keeps the React context it was made for. */
public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext mReactApplicationContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        mReactApplicationContext = reactContext;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        // A null context is returned as is here, while React Native asserts that it is not null.
        return mReactApplicationContext;
    }

    /** Values JS reads as the module's constants; none by default. */
    public Map<String, Object> getConstants() {
        return null;
    }
}
