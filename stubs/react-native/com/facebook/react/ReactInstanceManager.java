/*
 * Stand-in for React Native (its Android runtime is native and does not load on the JVM):
 * only the members this project calls.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * A React host for one JS bundle: it keeps its settings and makes its one React context, holding
 * the native modules of all its packages, when a root view first starts an application on it.
 */
public class ReactInstanceManager {
    private static final String TAG = "ReactNative";

    private final List<ReactPackage> mPackages;
    private final Application mApplication;
    private final String mJSMainModuleName;
    private final String mJSBundleFile;
    private final boolean mUseDeveloperSupport;
    private LifecycleState mLifecycleState;
    private ReactContext mCurrentReactContext;
    private Activity mCurrentActivity;
    private DefaultHardwareBackBtnHandler mDefaultBackButtonImpl;

    private ReactInstanceManager(Builder builder) {
        mPackages = new ArrayList<>(builder.mPackages);
        mApplication = builder.mApplication;
        mJSMainModuleName = builder.mJSMainModuleName;
        mJSBundleFile = builder.mJSBundleFile;
        mUseDeveloperSupport = builder.mUseDeveloperSupport;
        mLifecycleState = builder.mInitialLifecycleState;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** A root view starts its component: the context is made on the first one. */
    void attachRootView(ReactRootView rootView) {
        // The context is built at once on the calling thread, unlike React Native, which creates
        // it in the background.
        if (mCurrentReactContext == null) {
            ReactApplicationContext context = new ReactApplicationContext(mApplication);
            List<NativeModule> modules = new ArrayList<>();
            for (ReactPackage reactPackage : mPackages) {
                modules.addAll(reactPackage.createNativeModules(context));
            }
            context.initializeWithModules(modules);
            mCurrentReactContext = context;
        }
        Log.d(TAG, "Running \"" + rootView.getJSModuleName() + "\" with " + rootView.getAppProperties());
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public String getJSMainModuleName() {
        return mJSMainModuleName;
    }

    public String getJSBundleFile() {
        return mJSBundleFile;
    }

    public LifecycleState getLifecycleState() {
        return mLifecycleState;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        mCurrentActivity = activity;
        mDefaultBackButtonImpl = defaultBackButtonImpl;
        mLifecycleState = LifecycleState.RESUMED;
    }

    public void onHostPause() {
        mLifecycleState = LifecycleState.BEFORE_RESUME;
    }

    /** Ends the host: its React context is dropped and it leaves its activity. */
    public void destroy() {
        mCurrentReactContext = null;
        mCurrentActivity = null;
        mDefaultBackButtonImpl = null;
        mLifecycleState = LifecycleState.BEFORE_CREATE;
    }

    /** There is no JS back handler to ask, so back goes straight to the activity. */
    public void onBackPressed() {
        if (mDefaultBackButtonImpl != null) {
            mDefaultBackButtonImpl.invokeDefaultOnBackPressed();
        }
    }

    /** No JS listens for new intents here; the intent is only logged. */
    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent " + intent);
    }

    /** No native module of this project waits for activity results; the result is only logged. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    /** The developer menu, only with developer support; there is no JS to reload or debug here. */
    public void showDevOptionsDialog() {
        if (mUseDeveloperSupport && mCurrentActivity != null) {
            new AlertDialog.Builder(mCurrentActivity)
                    .setTitle("React Native")
                    .setMessage("No JS engine runs in this host.")
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    public static class Builder {
        private final List<ReactPackage> mPackages = new ArrayList<>();
        private Application mApplication;
        private String mJSMainModuleName;
        private String mJSBundleFile;
        private boolean mUseDeveloperSupport;
        private LifecycleState mInitialLifecycleState;

        public Builder addPackage(ReactPackage reactPackage) {
            mPackages.add(reactPackage);
            return this;
        }

        public Builder setApplication(Application application) {
            mApplication = application;
            return this;
        }

        public Builder setJSMainModuleName(String jsMainModuleName) {
            mJSMainModuleName = jsMainModuleName;
            return this;
        }

        public Builder setUseDeveloperSupport(boolean useDeveloperSupport) {
            mUseDeveloperSupport = useDeveloperSupport;
            return this;
        }

        public Builder setInitialLifecycleState(LifecycleState initialLifecycleState) {
            mInitialLifecycleState = initialLifecycleState;
            return this;
        }

        public Builder setJSBundleFile(String jsBundleFile) {
            mJSBundleFile = jsBundleFile;
            return this;
        }

        /**
         * This builds even when settings are missing, unlike React Native's builder, which throws
         * when no application or initial lifecycle state is set.
         */
        public ReactInstanceManager build() {
            return new ReactInstanceManager(this);
        }
    }
}
