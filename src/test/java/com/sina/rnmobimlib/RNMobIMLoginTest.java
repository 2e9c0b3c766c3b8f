/*
 * Tests RNMobIM inside the real MainActivity, calling it as JS would and reading the promise each
 * call settles. The sequence checks that login is refused before init and that init rejects
 * malformed JSON. It checks that an empty user name fails without any connection event, and that a
 * valid login emits only ConnectionChanged events with code 0. A repeated login also succeeds, and
 * logout clears the current user.
 */
package com.sina.rnmobimlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.facebook.react.bridge.ReactContext;
import com.zalberio.JsSide;
import com.zalberio.JsSide.JsPromise;
import com.zalberio.app.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RNMobIMLoginTest {

    /** Calls RNMobIM as JS does and gives the promise it settled. */
    static JsPromise im(ReactContext context, String method, Object... args) throws Exception {
        JsPromise promise = new JsPromise();
        // The promise is added as the last argument, after the call's own arguments.
        Object[] withPromise = java.util.Arrays.copyOf(args, args.length + 1);
        withPromise[args.length] = promise;
        JsSide.call(context, "RNMobIM", method, withPromise);
        return promise;
    }

    static ReactContext appContext() {
        // The activity gets an empty intent, so it opens its first module; JsSide.context takes
        // the React context it built.
        return JsSide.context(Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get());
    }

    @Test
    public void initLoginAndLogout() throws Exception {
        ReactContext context = appContext();
        JsPromise early = im(context, "login", "alice", "secret");
        // Before init, login rejects with code "-2" and the text "not inited".
        assertEquals("-2", early.code);
        assertEquals("not inited", early.message);

        // Options that are not valid JSON resolve false; null options and a full JSON object both
        // resolve true.
        assertEquals(false, im(context, "init", "{autoLogin:").value);
        assertEquals(true, im(context, "init", new Object[]{null}).value);
        assertEquals(true, im(context, "init", "{\"autoLogin\":false,\"requireReadAck\":true,\"appKey\":\"org#app\"}").value);

        JsPromise noUser = im(context, "login", "", "secret");
        // An empty user name rejects with code "101".
        assertEquals("101", noUser.code);
        // The failed login emitted no ConnectionChanged event.
        assertFalse(JsSide.sent(context, "RCTDeviceEventEmitter", "emit").stream()
                .anyMatch(args -> args.get(0).equals("ConnectionChanged")));

        assertEquals(true, im(context, "login", "alice", "secret").value);
        Map<String, Object> connected = new HashMap<>();
        connected.put("code", 0);
        List<List<Object>> events = JsSide.sent(context, "RCTDeviceEventEmitter", "emit");
        assertFalse(events.isEmpty());
        // Every event emitted so far is ConnectionChanged with the payload {code: 0}.
        for (List<Object> event : events) {
            assertEquals("ConnectionChanged", event.get(0));
            assertEquals(connected, ((com.facebook.react.bridge.ReadableMap) event.get(1)).toHashMap());
        }
        // Logging in again counts as success (the SDK's 200, already logged in).
        assertEquals(true, im(context, "login", "alice", "secret").value);
        assertEquals("alice", im(context, "getCurrentUser").value);

        assertEquals(true, im(context, "logout").value);
        // After logout there is no current user, so the promise resolves null.
        assertNull(im(context, "getCurrentUser").value);
    }
}
