/*
 * Maps a module URI to the source its code is loaded from. It is a lazily created singleton whose
 * config loading does nothing.
 */
package com.zalberio.lib;

public class SRRouter {

    private static volatile SRRouter mSharedInstance = null;

    public static SRRouter getInstance() {
        if (mSharedInstance == null) {
            synchronized (SRRouter.class) {
                if (mSharedInstance == null) {
                    mSharedInstance = new SRRouter();
                }
            }
        }
        return mSharedInstance;
    }

    public SRSource mIndexURI = null;

    public void loadConfig() {
    }

    private SRRouter() {
        this.loadConfig();
    }

    public SRSource sourceFromURi(SRURI uri) {

        // The same mapped string is used as both name and url, with type bundle; a null module
        // name gives null for both.
        SRSource source =  new SRSource(moduleNameToBundlename(uri.mModuleName),SRSource.SOURCE_TYPE_BUNDLE,moduleNameToBundlename(uri.mModuleName));

        return source;
    }

    public static String moduleNameToBundlename (String moduleName) {
        if (moduleName != null && moduleName != "") {
            // The module name is appended to a fixed query template.
            return "rn://modules.example/api/moduleSearch.d.html?app=" + moduleName;
        }
        return null;
    }

    public static SRSource defaultWebviewBundle () {

        // A URL-type source whose url points at a bundle on a local development server.
        SRSource source =  new SRSource("rn://webview.example/content",SRSource.SOURCE_TYPE_URL,"http://localhost:8081/reactview/content.bundle");
        return source;
    }

    public boolean processUseBundleForURi(String uri) {
        // No URI is ever routed to a bundle here.
        return false;
    }

}
