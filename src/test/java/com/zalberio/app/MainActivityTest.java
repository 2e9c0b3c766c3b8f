/*
 * Drives MainActivity screens, each showing one React module, through Robolectric. It checks what
 * they mount, the props they pass, how screens share pooled React hosts, how JS navigation events
 * open, replace and close screens, and how app events reach JS by module ID. Screens opened with
 * open() are recorded, so closeScreens can remove each one's module ID from the shared SRMsgCenter
 * instance after every test. fromJs plays a JS-to-app event through SRJsEventEmitterManager and
 * then runs the main looper, so posted work is done before the asserts.
 */
package com.zalberio.app;

import static com.zalberio.JsSide.context;
import static com.zalberio.JsSide.mounted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.LifecycleState;
import com.sina.crossplt.CpltReactApp;
import com.sina.rnmobimlib.RNMobIM;
import com.zalberio.JsSide;
import com.zalberio.lib.SRJsEventEmitterManager;
import com.zalberio.lib.SRModuleViewActivity;
import com.zalberio.lib.SRMsgCenter;
import com.zalberio.lib.SRRouter;
import com.zalberio.lib.SRURI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The bundle every non-debug host loads, and also the key of the free-host pool in
     * sFreeMapReactCache.
     */
    private static final String BUNDLE = "assets://index.android.bundle";
    /**
     * Prefix of each module's sourceUrl; the module name is appended, so "news" gives SOURCE +
     * "news".
     */
    private static final String SOURCE = "rn://modules.example/api/moduleSearch.d.html?app=";
    /** Where the SDK, set up by the first screen of this process, writes its analytics. */
    private static File biplog;

    /**
     * Controllers of the screens opened through open(), for closeScreens; screens built directly
     * with Robolectric are not listed here.
     */
    private final List<ActivityController<MainActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        // Fixed once from the first test's cache directory, matching the manager tests' log path.
        if (biplog == null) {
            biplog = new File(RuntimeEnvironment.getApplication().getCacheDir(), "biplog.log");
        }
    }

    @After
    public void closeScreens() {
        for (ActivityController<MainActivity> screen : opened) {
            // moduleId reads the screen's current props, so for a replaced screen it is the
            // replacing module's ID that gets removed.
            SRMsgCenter.getInstance().removeModuleObserverWithKey(moduleId(screen.get()));
        }
    }

    private MainActivity open(Intent intent) {
        // setup() runs the activity through create, start and resume, so the React view is mounted
        // when this returns.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        opened.add(screen);
        return screen.get();
    }

    private MainActivity open(String module) {
        return open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(SRModuleViewActivity.INTENT_KEY_MODULE_NAME, module));
    }

    /**
     * Throws a NullPointerException when the screen mounts no root, because mounted then returns
     * null.
     */
    private static String moduleId(Activity screen) {
        return mounted(screen).getAppProperties().getString("moduleID");
    }

    /** What JS sent to the app, as SRJsEventEmitterManager receives it. */
    private static void fromJs(Activity screen, String event, String module, WritableMap body) {
        // Calls the native module directly, the way the bridge would for a JS call.
        context(screen).getNativeModule(SRJsEventEmitterManager.class).sendJsEventToApp(event, module, body);
        JsSide.idle();
    }

    /**
     * Builds the body of a navigation event; modulePath is derived from the name, so navi("video",
     * t) gives "/video".
     */
    private static WritableMap navi(String module, int naviType) {
        WritableMap body = Arguments.createMap();
        body.putString("moduleName", module);
        body.putString("modulePath", "/" + module);
        body.putInt("naviType", naviType);
        return body;
    }

    @Test
    public void opensAModuleWithItsBundleComponentAndProps() {
        MainActivity screen = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(SRModuleViewActivity.INTENT_KEY_MODULE_NAME, "news")
                .putExtra(SRModuleViewActivity.INTENT_KEY_MODULE_PATH, "/news/today")
                .putExtra(SRModuleViewActivity.INTENT_KEY_FROM_MODULE_ID, "home1")
                .putExtra(SRModuleViewActivity.INTENT_KEY_FROM_NAVITYPE, 3));
        ReactRootView root = mounted(screen);
        // With a bundle file, the JS module name is the fixed "ZalbeRio" rather than the source
        // URL used in debug mode.
        assertEquals("ZalbeRio", root.getJSModuleName());
        assertEquals(BUNDLE, root.getReactInstanceManager().getJSBundleFile());
        // The main module name runs from a URL's "reactview" marker; a module's source has none.
        assertEquals("reactview/content", SRRouter.defaultWebviewBundle().getJSMainModuleName());
        assertNull(SRRouter.getInstance().sourceFromURi(new SRURI("news", "/news")).getJSMainModuleName());
        Bundle props = root.getAppProperties();
        assertEquals("news", props.getString("moduleName"));
        assertEquals("/news/today", props.getString("modulePath"));
        // The ID is the module name followed by digits, for example "news" plus a number.
        assertTrue(props.getString("moduleID").matches("news\\d+"));
        assertEquals(SOURCE + "news", props.getString("sourceUrl"));
        assertEquals("home1", props.getString("fromModuleID"));
        // The navi type was put in as the int 3 and reaches the props as the string "3".
        assertEquals("3", props.getString("fromNaviType"));

        ReactContext context = context(screen);
        assertNotNull(context.getNativeModule(SRJsEventEmitterManager.class));
        // Looked up by its registered name rather than by class.
        assertNotNull(context.getCatalystInstance().getNativeModule("CpltReactUtil"));
        assertNotNull(context.getNativeModule(RNMobIM.class));
        // Registered in the message center under its module ID.
        SRMsgCenter.getInstance().sendNotificationToJs("SRAppEventTest", props.getString("moduleID"), "hi");
        // One emit call reaches this context, carrying the event name and then the payload.
        assertEquals(List.of(List.of("SRAppEventTest", "hi")), JsSide.sent(context, "RCTNativeAppEventEmitter", "emit"));

        // The launcher names no module: the app's first one opens.
        MainActivity first = open(new Intent(Intent.ACTION_MAIN));
        // When no navi type is given, the props carry "-1".
        assertEquals("home", mounted(first).getAppProperties().getString("moduleName"));
        assertEquals("-1", mounted(first).getAppProperties().getString("fromNaviType"));

        // A screen class that adds no packages of its own opens too.
        ActivityController<PlainScreen> plain = Robolectric.buildActivity(PlainScreen.class,
                new Intent().putExtra(SRModuleViewActivity.INTENT_KEY_MODULE_NAME, "live")).setup();
        assertEquals("live", mounted(plain.get()).getAppProperties().getString("moduleName"));
        // This controller is not in opened, so it is torn down here, and its ID is not removed by
        // closeScreens.
        plain.pause().stop().destroy();
    }

    /** Keeps the base class's package list. */
    public static class PlainScreen extends SRModuleViewActivity {
        /**
         * Returning false makes this screen load the bundle file, as in non-debug mode.
         */
        @Override
        protected boolean getDebugMode() {
            return false;
        }

        @Override
        protected CpltReactApp getCpltReactApp() {
            // Created once per screen from an empty JSON config and kept in the inherited field
            // for later calls.
            if (cpltReactApp == null) {
                cpltReactApp = new CpltReactApp(getApplicationContext(), "{}");
            }
            return cpltReactApp;
        }
    }

    @Test
    public void debugModeMountsTheSourceNameWithoutABundleFile() {
        // The flag is set on the shared application info; the finally block clears it so later
        // screens run in non-debug mode.
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        info.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        try {
            ReactRootView root = mounted(open("news"));
            // In debug mode the full source URL is the JS module name, with no bundle file and an
            // empty main module name.
            assertEquals(SOURCE + "news", root.getJSModuleName());
            assertNull(root.getReactInstanceManager().getJSBundleFile());
            assertEquals("", root.getReactInstanceManager().getJSMainModuleName());
        } finally {
            info.flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        }
    }

    @Test
    public void prerolledHostIsReusedAndPooledAgainOnDestroy() throws Exception {
        MainActivity first = open("home");
        // Adds a fresh host pair to the pool under BUNDLE; the last pool entry is the one just
        // added.
        first.prerollReact(BUNDLE);
        List<?> pool = SRModuleViewActivity.sFreeMapReactCache.get(BUNDLE);
        Object prerolled = pool.get(pool.size() - 1);
        // The pool is typed List<?>, so the host is read through reflection.
        java.lang.reflect.Method host = prerolled.getClass().getMethod("getReactInstanceManager");
        host.setAccessible(true);
        ReactInstanceManager prerolledHost = (ReactInstanceManager) host.invoke(prerolled);
        // Leaves only the prerolled pair in the pool, so the next screen has to take that one.
        pool.retainAll(List.of(prerolled));

        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(SRModuleViewActivity.INTENT_KEY_MODULE_NAME, "news")).setup();
        ReactRootView root = mounted(second.get());
        // The new screen reuses the pooled host instead of building one, which empties the pool
        // and resumes the host.
        assertSame(prerolledHost, root.getReactInstanceManager());
        assertEquals("news", root.getAppProperties().getString("moduleName"));
        assertTrue(pool.isEmpty());
        assertEquals(LifecycleState.RESUMED, prerolledHost.getLifecycleState());

        second.pause().stop().destroy();
        // Destroying the screen returns the same pair to the pool and moves its host back to
        // BEFORE_RESUME.
        assertEquals(1, pool.size());
        assertSame(prerolled, pool.get(0));
        assertEquals(LifecycleState.BEFORE_RESUME, prerolledHost.getLifecycleState());
        assertNotSame(prerolledHost, mounted(first).getReactInstanceManager());

        // A replace hands the screen's pair back to the pool and takes the free one.
        Object firstHost = mounted(first).getReactInstanceManager();
        // A replace on the first screen swaps hosts: it takes the free prerolled host and pools
        // its own.
        fromJs(first, "SRJsEventNavi", moduleId(first), navi("video", SRMsgCenter.SRJsEventNaviType.SRJsEventNaviReplace));
        assertSame(prerolledHost, mounted(first).getReactInstanceManager());
        assertEquals(1, pool.size());
        assertSame(firstHost, host.invoke(pool.get(0)));
    }

    @Test
    public void jsNavigationOpensReplacesAndClosesScreens() {
        MainActivity screen = open("home");
        String id = moduleId(screen);
        // 9 is not one of the named types, yet it still starts a new screen like the others.
        int[] opening = {SRMsgCenter.SRJsEventNaviType.SRJsEventNaviDefault,
                SRMsgCenter.SRJsEventNaviType.SRJsEventNaviModal, SRMsgCenter.SRJsEventNaviType.SRJsEventNaviNone, 9};
        for (int naviType : opening) {
            fromJs(screen, "SRJsEventNavi", id, navi("news", naviType));
            // getNextStartedActivity consumes the intent it returns, so each loop pass sees only
            // its own start.
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("news", next.getStringExtra(SRModuleViewActivity.INTENT_KEY_MODULE_NAME));
            assertEquals("/news", next.getStringExtra(SRModuleViewActivity.INTENT_KEY_MODULE_PATH));
            assertEquals(id, next.getStringExtra(SRModuleViewActivity.INTENT_KEY_FROM_MODULE_ID));
            assertEquals(naviType, next.getIntExtra(SRModuleViewActivity.INTENT_KEY_FROM_NAVITYPE, -1));
        }

        fromJs(screen, "SRJsEventNavi", id, navi("video", SRMsgCenter.SRJsEventNaviType.SRJsEventNaviReplace));
        // A replace starts no activity; the same screen remounts with the new module and a new ID.
        assertNull(shadowOf(screen).getNextStartedActivity());
        ReactRootView root = mounted(screen);
        assertNotNull(root);
        assertEquals("video", root.getAppProperties().getString("moduleName"));
        assertEquals(SOURCE + "video", root.getAppProperties().getString("sourceUrl"));
        String replacedId = moduleId(screen);
        assertFalse(id.equals(replacedId));

        MainActivity other = open("news");
        // Addressed to the screen's ID after the replace; only that screen finishes, and other
        // stays open.
        fromJs(screen, "SRJsEventClose", replacedId, Arguments.createMap());
        assertTrue(screen.isFinishing());
        assertFalse(other.isFinishing());
        // Unregistered: JS events to it no longer reach it.
        SRMsgCenter.getInstance().sendNotificationToJs("SRAppEventTest", replacedId, "late");
        assertTrue(JsSide.sent(context(screen), "RCTNativeAppEventEmitter", "emit").isEmpty());

        MainActivity third = open("live");
        // An empty module ID reaches every registered screen, so both other and third start
        // "search".
        fromJs(other, "SRJsEventNavi", "", navi("search", SRMsgCenter.SRJsEventNaviType.SRJsEventNaviDefault));
        assertEquals("search", shadowOf(other).getNextStartedActivity().getStringExtra(SRModuleViewActivity.INTENT_KEY_MODULE_NAME));
        assertEquals("search", shadowOf(third).getNextStartedActivity().getStringExtra(SRModuleViewActivity.INTENT_KEY_MODULE_NAME));
        // Sent through other's emitter but addressed to third's ID, so only third finishes.
        fromJs(other, "SRJsEventPop", moduleId(third), Arguments.createMap());
        assertTrue(third.isFinishing());
        assertFalse(other.isFinishing());

        // A close sent to every module finishes every open screen.
        List<MainActivity> screens = List.of(other, open("live"), open("video"), open("search"));
        fromJs(other, "SRJsEventClose", "", Arguments.createMap());
        for (MainActivity each : screens) {
            assertTrue(each.isFinishing());
        }
    }

    @Test
    public void appEventsReachJs() {
        MainActivity home = open("home");
        MainActivity news = open("news");
        // Only news is addressed; the null ID on the next line goes to all screens, and "nobody"
        // matches none.
        SRMsgCenter.getInstance().sendNotificationToJs("SRAppEventTest", moduleId(news), "to news");
        SRMsgCenter.getInstance().sendNotificationToJs("SRAppEventTest", null, "to all");
        SRMsgCenter.getInstance().sendNotificationToJs("SRAppEventTest", "nobody", "lost");
        assertEquals(List.of(List.of("SRAppEventTest", "to all")), JsSide.sent(context(home), "RCTNativeAppEventEmitter", "emit"));
        assertEquals(List.of(List.of("SRAppEventTest", "to news"), List.of("SRAppEventTest", "to all")),
                JsSide.sent(context(news), "RCTNativeAppEventEmitter", "emit"));

        // A recreated screen leaves its old self unregistered: app events reach only live screens.
        String oldHome = moduleId(home);
        // recreate keeps the same controller in opened, so closeScreens later removes the new
        // screen's ID.
        home = opened.get(0).recreate().get();
        SRMsgCenter.getInstance().sendNotificationToJs("SRAppEventTest", oldHome, "to the old home");
        // An empty ID also reaches every screen that is still registered.
        SRMsgCenter.getInstance().sendNotificationToJs("SRAppEventTest", "", "after");
        for (MainActivity live : List.of(home, news)) {
            List<List<Object>> emitted = JsSide.sent(context(live), "RCTNativeAppEventEmitter", "emit");
            assertEquals(List.of("SRAppEventTest", "after"), emitted.get(emitted.size() - 1));
            assertFalse(emitted.contains(List.of("SRAppEventTest", "to the old home")));
        }

        SRJsEventEmitterManager emitter = context(home).getNativeModule(SRJsEventEmitterManager.class);
        // Emits straight to this context, with no module ID involved.
        emitter.sendAppEventToJs("SRAppEventWebViewBundleLinkClick", "rn://link");
        List<List<Object>> emitted = JsSide.sent(context(home), "RCTNativeAppEventEmitter", "emit");
        assertEquals(List.of("SRAppEventWebViewBundleLinkClick", "rn://link"), emitted.get(emitted.size() - 1));
        assertEquals("SRJsEventNavi", emitter.getConstants().get("SRJsEventNavi"));
        // The replace navi type is exported to JS as the constant 2.
        assertEquals(2, emitter.getConstants().get("SRJsEventNaviType_Replace"));
        assertEquals(SRMsgCenter.SRJsEventNaviType.SRJsEventNaviModal, emitter.getConstants().get("SRJsEventNaviType_Modal"));
    }

    @Test
    public void backPermissionsLifecycleAndConnectivity() throws Exception {
        MainActivity screen = open("home");
        ReactInstanceManager host = mounted(screen).getReactInstanceManager();
        List<Integer> results = new ArrayList<>();
        // The listener returns true; the second result with the same code does not reach it, so
        // results holds 7 only once.
        screen.requestPermissions(new String[]{"android.permission.CAMERA"}, 7, (code, permissions, grants) -> {
            results.add(code);
            return true;
        });
        screen.onRequestPermissionsResult(7, new String[]{"android.permission.CAMERA"}, new int[]{0});
        screen.onRequestPermissionsResult(7, new String[]{"android.permission.CAMERA"}, new int[]{0});
        assertEquals(List.of(7), results);

        // The menu key-up is handled, so onKeyUp returns true.
        assertTrue(screen.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        // A new intent and an activity result with null data must go through without throwing.
        screen.onNewIntent(new Intent(Intent.ACTION_VIEW));
        screen.onActivityResult(1, Activity.RESULT_OK, null);
        // Pause and resume of the screen are passed on to its React host's lifecycle state.
        opened.get(0).pause();
        assertEquals(LifecycleState.BEFORE_RESUME, host.getLifecycleState());
        opened.get(0).resume();
        assertEquals(LifecycleState.RESUMED, host.getLifecycleState());

        String id = moduleId(screen);
        // Back finishes the screen, and its ID no longer receives app events.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        SRMsgCenter.getInstance().sendNotificationToJs("SRAppEventTest", id, "late");
        assertTrue(JsSide.sent(context(screen), "RCTNativeAppEventEmitter", "emit").isEmpty());

        Application app = RuntimeEnvironment.getApplication();
        // Makes wifi the active connected network; the broadcast, run by idle, updates what the
        // analytics log records.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        JsSide.idle();
        // Uses the analytics manager already set up by a screen; this event's "var" must then
        // carry net-type "wifi".
        new com.sina.simasdk.event.SIMACommonEvent("_ExPosure", "user").sendtoAll();
        List<String> lines = Files.readAllLines(biplog.toPath());
        assertEquals("wifi", new JSONObject(lines.get(lines.size() - 1)).getJSONObject("var").getString("net-type"));
    }
}
