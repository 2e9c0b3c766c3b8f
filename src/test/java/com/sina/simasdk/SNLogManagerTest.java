/*
 * Checks, through Robolectric, that the analytics manager writes each event as one JSON object per
 * line to biplog.log. Session records and caller-set fields go under "var", and event fields go
 * under "param". Every test calls initWithParams again in setUp, then reads the file back through
 * lines() or last(). A custom in-memory logger records what it is handed, so routing by logger
 * name can be checked next to the file.
 */
package com.sina.simasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.sina.simasdk.core.SNLogManagerCore;
import com.sina.simasdk.event.SIMACommonEvent;
import com.sina.simasdk.event.SNBaseEvent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SNLogManagerTest {
    /** Where the SDK, set up by the first test of this process, writes its analytics. */
    private static File biplog;

    /**
     * Events the custom logger was handed, in arrival order; as an instance field it starts empty
     * in every test.
     */
    private final List<SNBaseEvent> customEvents = new ArrayList<>();
    /**
     * Registered only by the routing test; sendto matches a logger by the string its getName
     * returns, here "custom".
     */
    private final ISNLogger custom = new ISNLogger() {
        @Override
        public String getName() {
            return "custom";
        }

        @Override
        public void send(SNBaseEvent event) {
            customEvents.add(event);
        }
    };

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The path is fixed from the first test's cache directory and reused by later tests of the
        // same process.
        if (biplog == null) {
            biplog = new File(app.getCacheDir(), "biplog.log");
        }
        // initWithParams must return true on every call, repeated ones included; these config
        // values are what the first-session test reads back under "var".
        assertTrue(SNLogManager.initWithParams(app, new SIMAConfig().setChwm("store").setPk("pk1")
                .setUk("device-1").setFrom("launcher").setAppKey("key1").setUid("u1")));
    }

    /**
     * Parses every line of the log as a separate JSON object, so one malformed line makes the
     * whole test throw.
     */
    private static List<JSONObject> lines() throws Exception {
        List<JSONObject> lines = new ArrayList<>();
        for (String line : Files.readAllLines(biplog.toPath())) {
            lines.add(new JSONObject(line));
        }
        return lines;
    }

    /**
     * Throws on an empty log, since size() - 1 is then -1.
     */
    private static JSONObject last() throws Exception {
        List<JSONObject> lines = lines();
        return lines.get(lines.size() - 1);
    }

    @Test
    public void initSetsConfigAndStartsTheFirstSession() throws Exception {
        JSONObject start = lines().get(0);
        assertEquals("_SessionStart", start.getJSONObject("param").getString("ek"));
        assertEquals("sys", start.getJSONObject("param").getString("method"));
        JSONObject vars = start.getJSONObject("var");
        assertEquals("aphone", vars.getString("plt"));
        assertEquals("store", vars.getString("chwm"));
        assertEquals("pk1", vars.getString("bip_pk"));
        assertEquals("device-1", vars.getString("bip_uk"));
        assertEquals("launcher", vars.getString("bip_from"));
        assertEquals("key1", vars.getString("bip_appkey"));
        assertEquals("u1", vars.getString("uid"));
        // 36 is the length of a hyphenated UUID string: 32 hex digits plus 4 hyphens.
        assertEquals(36, vars.getString("bip_session_id").length());
        // The first start is no return from the background.
        assertTrue(start.getBoolean("foreground"));
        assertEquals("SIMALogger", SNLogManager.getSIMALoggerName());
    }

    @Test
    public void eventsReachEveryLoggerOrOneByName() throws Exception {
        assertTrue(SNLogManager.addLogger(custom));
        SIMACommonEvent event = new SIMACommonEvent("_FeedClick", "user").setEventMethod("click")
                .setCustomAttribute("item", "a1").setCustomAttribute("pos", 3);
        // The same call writes a line to the file and adds the event to customEvents, so both are
        // checked below.
        event.sendtoAll();
        JSONObject param = last().getJSONObject("param");
        assertEquals("_FeedClick", param.getString("ek"));
        assertEquals("user", param.getString("et"));
        assertEquals("a1", param.getJSONObject("attribute").getString("item"));
        // pos was set as the int 3 and is read back as an int, so the number type survives into
        // the attribute object.
        assertEquals(3, param.getJSONObject("attribute").getInt("pos"));
        assertEquals(List.of(event), customEvents);

        // Taken before the two named sends; an unchanged count afterwards shows that neither send
        // wrote to the file.
        int count = lines().size();
        SNLogManagerCore.getInstance().sendto("custom", new SIMACommonEvent("_SHare", "user"));
        SNLogManagerCore.getInstance().sendto("nobody", new SIMACommonEvent("_SHare", "user"));
        assertEquals(2, customEvents.size());
        assertEquals(count, lines().size());

        // Changes the uid that later events carry under "var".
        SNLogManager.setUid("u42");
        new SIMACommonEvent("_LoGin", "user").sendtoAll();
        assertEquals("u42", last().getJSONObject("var").getString("uid"));
    }

    @Test
    public void backgroundEndsTheSessionAndReturningStartsANewOne() throws Exception {
        // The activity is only built, not resumed; its lifecycle reaches the manager through the
        // explicit calls below.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        SNLogManager.onActivityResumed(activity);
        String firstSession = last().getJSONObject("var").getString("bip_session_id");
        SNLogManager.onActivityPaused(activity);
        // Nothing ends at 499 ms after the pause; one more millisecond, 500 ms in total, lets the
        // posted session end run on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals("_SessionStart", last().getJSONObject("param").getString("ek"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        JSONObject end = last();
        assertEquals("_SessionEnd", end.getJSONObject("param").getString("ek"));
        assertFalse(end.getBoolean("foreground"));

        SNLogManager.onActivityResumed(activity);
        JSONObject start = last();
        assertEquals("_SessionStart", start.getJSONObject("param").getString("ek"));
        assertTrue(start.getBoolean("foreground"));
        assertNotEquals(firstSession, start.getJSONObject("var").getString("bip_session_id"));

        // stop writes a session end immediately, with no looper time needed.
        SNLogManager.stop();
        assertEquals("_SessionEnd", last().getJSONObject("param").getString("ek"));
        assertFalse(last().getBoolean("foreground"));
    }
}
