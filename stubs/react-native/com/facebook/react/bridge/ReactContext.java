/*
 * Stand-in for React Native (its Android runtime is native and does not load on the JVM):
 * only the members this project calls.
 */
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One React context: the native modules of its host's packages, by name. There is no JS engine,
 * so a JS module is an object that records each call made on it, in order, for the JS side to read.
 */
public class ReactContext extends ContextWrapper {

    /** One call made from native code into a JS module. */
    public static final class JSCall {
        public final String module;
        public final String method;
        public final List<Object> args;

        JSCall(String module, String method, Object[] args) {
            this.module = module;
            this.method = method;
            this.args = args == null ? Collections.emptyList() : Arrays.asList(args);
        }

        @Override
        public String toString() {
            return module + "." + method + args;
        }
    }

    private final Map<String, NativeModule> mNativeModules = new LinkedHashMap<>();
    private final List<JSCall> mJSCalls = Collections.synchronizedList(new ArrayList<JSCall>());

    private final CatalystInstance mCatalystInstance = new CatalystInstance() {
        @Override
        public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
            return ReactContext.this.getJSModule(jsInterface);
        }

        @Override
        public NativeModule getNativeModule(String moduleName) {
            return mNativeModules.get(moduleName);
        }
    };

    public ReactContext(Context base) {
        super(base);
    }

    /** Called by the host once, with the modules of all its packages. */
    public void initializeWithModules(List<NativeModule> modules) {
        for (NativeModule module : modules) {
            // A later module with the same name silently replaces the earlier one here; React
            // Native instead throws unless the new module may override the old one.
            mNativeModules.put(module.getName(), module);
        }
    }

    public <T extends JavaScriptModule> T getJSModule(final Class<T> jsInterface) {
        Object module = Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> {
                    mJSCalls.add(new JSCall(jsInterface.getSimpleName(), method.getName(), args));
                    return null;
                });
        return jsInterface.cast(module);
    }

    public CatalystInstance getCatalystInstance() {
        return mCatalystInstance;
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
        for (NativeModule module : mNativeModules.values()) {
            if (moduleInterface.isInstance(module)) {
                return moduleInterface.cast(module);
            }
        }
        return null;
    }

    /** What was sent to JS, in order. */
    public List<JSCall> getJSCalls() {
        synchronized (mJSCalls) {
            return new ArrayList<>(mJSCalls);
        }
    }
}
