/*
 * Checks CpltReactApp against two built-in bundles whose source patterns overlap. It covers the
 * lookup of bundle file, name and package by module source, installing by package name or by
 * source, checking for updates and updating. It also starts a React root with CpltReactApp as its
 * package and calls the CpltReactUtil module as JS would. That covers plain and promise calls,
 * resolved and rejected promises, and event forwarding that stops once the listener is removed.
 */
package com.sina.crossplt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.zalberio.JsSide;
import com.zalberio.JsSide.JsPromise;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CpltReactAppTest {
    /**
     * Three module sources that differ only in the app parameter: home matches both patterns, news
     * matches only main.rn's, and other matches neither.
     */
    private static final String HOME = "rn://modules.example/api/moduleSearch.d.html?app=home";
    private static final String NEWS = "rn://modules.example/api/moduleSearch.d.html?app=news";
    private static final String OTHER = "rn://modules.example/api/moduleSearch.d.html?app=other";

    private Application app;
    private CpltReactApp cpltReactApp;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cpltReactApp = new CpltReactApp(app, "{}");
        // home.rn serves only sources ending in app=home and is ranked 10.
        cpltReactApp.registerBuildinBundle("home.rn", "home", "/bundles/home.jsbundle", "app=home$", 10);
        // main.rn serves sources ending in app=home or app=news and is ranked 5, so home.rn is
        // chosen for HOME and main.rn for NEWS.
        cpltReactApp.registerBuildinBundle("main.rn", "main", "/bundles/main.jsbundle", "app=(home|news)$", 5);
    }

    /**
     * Hands the call a listener that records its code and data, then waits until it answers. The
     * result is the list [code, data].
     */
    private List<Object> answer(java.util.function.Consumer<ICpltListener> call) throws Exception {
        List<Object> answer = new ArrayList<>();
        call.accept((code, data) -> {
            answer.add(code);
            answer.add(data);
            return 0;
        });
        JsSide.await(() -> !answer.isEmpty());
        return answer;
    }

    @Test
    public void bundlesAreFoundInstalledAndCheckedForUpdates() throws Exception {
        // The highest altitude wins where two regexes match.
        assertEquals("/bundles/home.jsbundle", cpltReactApp.getJSBundleFile(HOME));
        assertEquals("home", cpltReactApp.getJSBundleName(HOME));
        assertEquals("home.rn", cpltReactApp.getJSBundleRN(HOME));
        assertEquals("main.rn", cpltReactApp.getJSBundleRN(NEWS));
        // A source that no pattern matches gives null for file, name and package.
        assertNull(cpltReactApp.getJSBundleFile(OTHER));
        assertNull(cpltReactApp.getJSBundleName(OTHER));
        assertNull(cpltReactApp.getJSBundleRN(OTHER));

        List<Object> installed = answer(listener -> cpltReactApp.installJSBundleFile("home.rn", listener));
        assertEquals(0, installed.get(0));
        // The data of a successful install is the package as JSON, which create_package parses.
        CpltReactApp.CCpltReactPackage pkg = CpltReactApp.CCpltReactPackage.create_package((String) installed.get(1));
        assertEquals("installed", pkg.get_status());
        assertEquals(100, pkg.get_progress());
        // Packages registered with registerBuildinBundle are marked as built in.
        assertTrue(pkg.get_buildin());
        // A source name installs the package it matches.
        assertEquals(0, answer(listener -> cpltReactApp.installJSBundleFile(NEWS, listener)).get(0));
        // Installing a source that no bundle serves answers a non-zero code.
        assertNotEquals(0, answer(listener -> cpltReactApp.installJSBundleFile(OTHER, listener)).get(0));

        List<Object> checked = answer(cpltReactApp::checkUpdate);
        assertEquals(0, checked.get(0));
        // The data is a JSON array with one entry per registered package, two here.
        JSONArray packages = new JSONArray((String) checked.get(1));
        assertEquals(2, packages.length());
        // Both packages were installed above, home.rn by name and main.rn through NEWS.
        assertEquals("installed", packages.getJSONObject(1).getString("status"));
        assertEquals(0, answer(cpltReactApp::update).get(0));
    }

    @Test
    public void cpltReactUtilServesJs() throws Exception {
        // CpltReactApp is itself the ReactPackage that provides the CpltReactUtil module.
        ReactInstanceManager manager = ReactInstanceManager.builder().addPackage(cpltReactApp).setApplication(app).build();
        // Starting an application on a root view makes the manager create its React context.
        new ReactRootView(app).startReactApplication(manager, "home", null);
        ReactContext context = manager.getCurrentReactContext();

        JsPromise bundle = new JsPromise();
        // The /react/bundle path resolves to JSON whose rn field names the package serving the
        // source.
        JsSide.call(context, "CpltReactUtil", "invoke", "/react/bundle", HOME, bundle);
        assertEquals("home.rn", new JSONObject((String) bundle.value).getString("rn"));

        JsPromise resolved = new JsPromise();
        JsPromise rejected = new JsPromise();
        JsSide.call(context, "CpltReactUtil", "asyncInvoke", "/react/install", "main.rn", resolved);
        JsSide.call(context, "CpltReactUtil", "asyncInvoke", "/react/install", "none.rn", rejected);
        JsSide.await(() -> resolved.settled && rejected.settled);
        assertEquals("installed", new JSONObject((String) resolved.value).getString("status"));
        // A failed install rejects with code "1" and the error text as the message.
        assertEquals("1", rejected.code);
        assertEquals("unknown package: none.rn", rejected.message);

        // From JS, addEventListener subscribes the bridge to the named SDK event.
        JsSide.call(context, "CpltReactUtil", "addEventListener", "download");
        // Lets queued bridge work run before the event is raised.
        JsSide.idle();
        CpltUtil.OnEvent("download", "{\"progress\":100}");
        JsSide.idle();
        // Each forwarded event reaches JS as one emit call carrying the event name and its
        // argument string.
        assertEquals(List.of(List.of("download", "{\"progress\":100}")),
                JsSide.sent(context, "RCTNativeAppEventEmitter", "emit"));

        JsSide.call(context, "CpltReactUtil", "removeEventListener", "download");
        JsSide.idle();
        CpltUtil.OnEvent("download", "again");
        JsSide.idle();
        // After removal, the second event is not forwarded, so the count stays at one.
        assertEquals(1, JsSide.sent(context, "RCTNativeAppEventEmitter", "emit").size());
    }
}
