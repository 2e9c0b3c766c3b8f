/*
 * Lets native code send a named event, with an optional map payload, to JavaScript.
 */
package com.sina.rnmobimlib.RNUtils;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.WritableMap;

public interface IRNContext {
    void sendEvent2JS(String eventName, @Nullable WritableMap params);
}
