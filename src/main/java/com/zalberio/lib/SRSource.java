/*
 * Describes where a module's code comes from, as a name, a type and a url. It derives the bundle
 * file and main module names from the url and exports all three to JavaScript as a map.
 */
package com.zalberio.lib;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

public class SRSource {

    public static final int SOURCE_TYPE_URL = 0;
    public static final int SOURCE_TYPE_BUNDLE = 1;

    public String mName;
    public int mSRSourceType = SOURCE_TYPE_URL;
    public String mUrl;

    public SRSource (String name, int type, String url) {
        this.mName = name;
        this.mSRSourceType = type;
        this.mUrl = url;
    }

    /**
     * The URL from its "reactview" marker to its last dot. A URL without the marker gives null.
     */
    public String getJSMainModuleName() {
        String result = null;
        if (mUrl != null && mUrl.contains("reactview")) {
            // Example: ".../reactview/content.bundle" gives "reactview/content".
            result = mUrl.substring(mUrl.indexOf("reactview"),mUrl.lastIndexOf("."));
        }
        return result;
    }

    public String getJSBundleFileName() {
        String result = null;
        if (mUrl != null) {
            // With no slash the index is -1, so the whole url is used.
            int index = mUrl.lastIndexOf("/");
            String name = mUrl.substring(index+1);
            // Only the file name is kept, e.g. "x/content.bundle" becomes
            // "content.android.bundle".
            result = name.replace(".bundle",".android.bundle");
        }
        return result;
    }

    public WritableMap toMap() {

        // Keys are "type", "url" and "name", with the type sent as its int value.
        WritableMap source = Arguments.createMap();
        source.putInt("type", mSRSourceType);
        source.putString("url", mUrl);
        source.putString("name", mName);
        return source;
    }


    @Override
    public String toString() {
        return "SRSource{" +
                "mName='" + mName + '\'' +
                ", mSRSourceType=" + mSRSourceType +
                ", mUrl='" + mUrl + '\'' +
                '}';
    }
}
