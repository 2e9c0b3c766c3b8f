/*
 * Checks what SetupSDK sends to analytics and how the two system receivers update it later. Each
 * check logs a probe action through /biplog/act/jit and reads the variables from the last line of
 * biplog.log in the cache directory. Before setup, calls do nothing. Setup reports platform, OS,
 * model, app id, user agent, screen size and network type. The network and proxy receivers then
 * resend the current values, and a second setup merges its parameters into the first.
 */
package com.sina.crossplt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.sina.crossplt.util.NetworkChangedReceiver;
import com.sina.crossplt.util.ProxyChangedReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CpltSetupTest {

    /** The variables as the next analytics line carries them. */
    static JSONObject variables(File cacheDir) throws Exception {
        // A jit action whose param holds the key ek makes the logger append one line to
        // biplog.log.
        CpltUtil.invoke("/biplog/act/jit", "{\"param\":{\"ek\":\"probe\"}}");
        List<String> lines = Files.readAllLines(new File(cacheDir, "biplog.log").toPath());
        // Only the last line is read, so any earlier lines do not matter.
        return new JSONObject(lines.get(lines.size() - 1)).getJSONObject("var");
    }

    @Test
    public void setupSendsDeviceInfoThenReceiversResendNetworkAndProxy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Nothing runs before setup.
        assertEquals("", CpltUtil.invoke("/react/checkUpdate", ""));
        // The listener form refuses the call and returns false before setup.
        assertFalse(CpltUtil.invoke("/react/checkUpdate", "", (code, data) -> 0));
        // Listeners cannot be added before setup either.
        assertFalse(CpltUtil.addEventListener("ready", (name, args) -> { }));

        CpltUtil.SetupSDK(app, "{\"plt\":\"aphone\"}");
        JSONObject vars = variables(app.getCacheDir());
        assertEquals("aphone", vars.getString("plt"));
        assertEquals("android", vars.getString("os"));
        assertEquals(Build.MODEL, vars.getString("model"));
        assertEquals(app.getPackageName(), vars.getString("appid"));
        assertTrue(vars.getString("useragent").startsWith(app.getPackageName() + "/"));
        // The screen size is given as width x height in pixels, for example 1080x1920.
        assertTrue(vars.getString("rp").matches("\\d+x\\d+"));
        // The test environment's default active network is reported as mobile.
        assertEquals("mobile", vars.getString("net-type"));
        // With no proxy set, the http-proxy key is left out entirely.
        assertFalse(vars.has("http-proxy"));

        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The receiver is called directly with a connectivity intent; it reads the network again
        // and updates the variables.
        new NetworkChangedReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The proxy is read from the standard http.proxyHost and http.proxyPort system properties.
        System.setProperty("http.proxyHost", "proxy.test");
        System.setProperty("http.proxyPort", "8080");
        try {
            new ProxyChangedReceiver().onReceive(app, new Intent("android.intent.action.PROXY_CHANGE"));
        } finally {
            // Cleared in finally so that the proxy cannot leak into other tests, even if the
            // receiver throws.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        vars = variables(app.getCacheDir());
        assertEquals("wifi", vars.getString("net-type"));
        // Host and port are joined as host:port.
        assertEquals("proxy.test:8080", vars.getString("http-proxy"));
        // A second setup only merges its parameters.
        CpltUtil.SetupSDK(app, "{\"plt\":\"apad\"}");
        assertEquals("apad", variables(app.getCacheDir()).getString("plt"));
    }
}
