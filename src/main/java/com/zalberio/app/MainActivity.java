/*
 * Starts the app's single activity on top of SRModuleViewActivity and supplies the settings that
 * base class asks for. These are the debug mode, the React host with its built-in bundle, and the
 * extra React packages. onCreate fills in a default module name and starts analytics logging
 * before the base class runs. The resume and pause hooks report the activity to the logger once
 * the base class has handled them.
 */
package com.zalberio.app;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.facebook.react.ReactPackage;
import com.sina.crossplt.CpltReactApp;
import com.sina.rnmobimlib.RNMobIMPackage;
import com.sina.simasdk.SIMAConfig;
import com.sina.simasdk.SNLogManager;
import com.zalberio.lib.SRModuleViewActivity;

import java.util.Collections;
import java.util.List;

/**
 * The app's screen: every module, the first one included, opens in it.
 */
public class MainActivity extends SRModuleViewActivity {
    /** The module the launcher opens, as its intent names none. */
    private static final String FIRST_MODULE = "home";
    /**
     * Setup parameters passed as JSON to CpltReactApp; they name the platform.
     */
    private static final String SDK_SETUP_PARAMS = "{\"plt\":\"aphone\"}";

    /** The JS bundle shipped with the app: it serves every module source. */
    private static final String BUNDLE_RN = "ZalbeRio";
    /**
     * The bundle's name, its file inside the APK's assets, and the pattern that decides which
     * module sources it serves.
     */
    private static final String BUNDLE_NAME = "index";
    private static final String BUNDLE_FILE = "assets://index.android.bundle";
    /**
     * The pattern ".*" matches any source string, so this one bundle answers for every module.
     */
    private static final String BUNDLE_REGEX = ".*";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An intent that already names a module keeps it; only a missing name is replaced by
        // FIRST_MODULE.
        if (getIntent().getStringExtra(INTENT_KEY_MODULE_NAME) == null) {
            getIntent().putExtra(INTENT_KEY_MODULE_NAME, FIRST_MODULE);
        }
        // The logger's debug flag follows getDebugMode, so debuggable builds log in debug mode. It
        // is set up before super.onCreate runs.
        SNLogManager.initWithParams(getApplicationContext(), new SIMAConfig().setDebug(getDebugMode()));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean getDebugMode() {
        // True only when the installed APK has FLAG_DEBUGGABLE set.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    protected CpltReactApp getCpltReactApp() {
        // Built lazily and cached in the inherited field, so the bundle is registered once per
        // activity no matter how often this is called.
        if (cpltReactApp == null) {
            cpltReactApp = new CpltReactApp(getApplicationContext(), SDK_SETUP_PARAMS);
            // The last argument ranks this bundle against others whose pattern also matches; the
            // tests show that the higher value wins.
            cpltReactApp.registerBuildinBundle(BUNDLE_RN, BUNDLE_NAME, BUNDLE_FILE, BUNDLE_REGEX, 0);
        }
        return cpltReactApp;
    }

    @Override
    protected List<ReactPackage> getReactPackage() {
        // RNMobIMPackage is the only extra package; the returned list cannot be changed.
        return Collections.<ReactPackage>singletonList(new RNMobIMPackage());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reported after the base class has resumed.
        SNLogManager.onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reported after the base class has paused.
        SNLogManager.onActivityPaused(this);
    }
}
