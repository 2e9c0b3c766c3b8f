package com.zalberio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The JS side, played by the tests: calls native modules by name and reads what reached JS. */
public final class JsSide {

    /** A JS promise, as native code settles it. */
    public static final class JsPromise implements Promise {
        /**
         * Public so tests read the outcome directly. A second resolve or reject overwrites the
         * first.
         */
        public Object value;
        public String code;
        public String message;
        public boolean settled;

        @Override
        public void resolve(Object value) {
            this.value = value;
            settled = true;
        }

        @Override
        public void reject(String code, String message) {
            this.code = code;
            this.message = message;
            settled = true;
        }
    }

    private JsSide() {
    }

    /** The React root view a screen mounted, or null when it shows none. */
    public static ReactRootView mounted(Activity screen) {
        // Expects a ViewGroup as the content's first child, or it throws. Zero or several children
        // both count as nothing mounted.
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        return layout.getChildCount() == 1 ? (ReactRootView) layout.getChildAt(0) : null;
    }

    /** The React context of the module a screen shows. */
    public static ReactContext context(Activity screen) {
        // Throws when the screen has no root mounted.
        return mounted(screen).getReactInstanceManager().getCurrentReactContext();
    }

    /** Calls a module's @ReactMethod by its name, as the bridge does for JS. */
    public static void call(ReactContext context, String module, String method, Object... args) throws Exception {
        NativeModule target = context.getCatalystInstance().getNativeModule(module);
        // Takes the first public method with this name that carries @ReactMethod. With overloads,
        // the choice follows getMethods order, which is unspecified.
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(ReactMethod.class)) {
                // Lets a public method declared on a non-public class be invoked.
                m.setAccessible(true);
                m.invoke(target, args);
                return;
            }
        }
        // Reached only when no annotated method has the name.
        throw new NoSuchMethodException(module + "." + method);
    }

    /** The arguments of each call made on the named JS module and method, in order. */
    public static List<List<Object>> sent(ReactContext context, String module, String method) {
        List<List<Object>> calls = new ArrayList<>();
        // Keeps the recorded order, so the last element is the latest call.
        for (ReactContext.JSCall call : context.getJSCalls()) {
            if (call.module.equals(module) && call.method.equals(method)) {
                calls.add(call.args);
            }
        }
        return calls;
    }

    /** Runs what was posted to the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, giving background threads up to five seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 10 ms give about 5 s. It returns without failing on timeout, so the caller
        // must still assert the condition.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }
}
