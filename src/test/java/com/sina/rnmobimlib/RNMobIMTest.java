/*
 * Exercises RNMobIM's messaging calls through the bridge, with alice logged in on a fresh
 * MainActivity context before each test. Helpers send text messages, read conversations from the
 * JSON returned by getAllConversations, list a conversation's messages and collect the payloads of
 * one event name emitted to JS. The cases cover sending single, group, self and image messages,
 * with their MsgStatus and NewMessage events. They also cover reading, removing and resending
 * messages, delivery held until the recipient logs in, and the module's constants and RN callback
 * adapter.
 */
package com.sina.rnmobimlib;

import static com.sina.rnmobimlib.RNMobIMLoginTest.im;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.sina.rnmobimlib.RNUtils.RNCallbackUtils;
import com.sina.rnmobimlib.core.MobIMCoreFactory;
import com.zalberio.JsSide;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RNMobIMTest {
    private ReactContext context;

    @Before
    public void setUp() throws Exception {
        // Each test starts with a new context, null init options and alice logged in.
        context = RNMobIMLoginTest.appContext();
        assertEquals(true, im(context, "init", new Object[]{null}).value);
        assertEquals(true, im(context, "login", "alice", "secret").value);
    }

    /** The payloads of the events of one name that reached JS, in order. */
    private List<Map<String, Object>> events(String name) {
        List<Map<String, Object>> events = new ArrayList<>();
        // Collects every emit call on RCTDeviceEventEmitter and keeps the ones whose first
        // argument is the name given.
        for (List<Object> args : JsSide.sent(context, "RCTDeviceEventEmitter", "emit")) {
            if (args.get(0).equals(name)) {
                events.add(((ReadableMap) args.get(1)).toHashMap());
            }
        }
        return events;
    }

    private String send(String content, String attr, int chatType, String to) throws Exception {
        // sendTextMessage resolves a map; only the message id is kept.
        return ((ReadableMap) im(context, "sendTextMessage", content, attr, chatType, to).value).getString("id");
    }

    private JSONObject conversation(String id) throws Exception {
        // getAllConversations resolves a JSON string of the form {code, data: [conversation...]}.
        JSONObject all = new JSONObject((String) im(context, "getAllConversations").value);
        assertEquals(0, all.getInt("code"));
        JSONArray list = all.getJSONArray("data");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("id").equals(id)) {
                return list.getJSONObject(i);
            }
        }
        // Null when no conversation has that id.
        return null;
    }

    private List<Object> messagesOf(String conversationId) throws Exception {
        return ((WritableArray) im(context, "getAllMessagesOfConversation", conversationId).value).toArrayList();
    }

    @Test
    public void sendTextGroupAndImageMessages() throws Exception {
        // Chat type 0 is a single chat and 1 a group chat, the value of GROUPCHAT.
        String toBob = send("hi bob", "{\"mood\":\"happy\"}", 0, "bob");
        String toSelf = send("note to self", "{\"pin\":1}", 0, "alice");
        String toTeam = send("hello team", "", 1, "team");
        for (String id : List.of(toBob, toSelf, toTeam)) {
            // Each send emits MsgStatus with status 0 and a result equal to the message id.
            assertTrue(events("MsgStatus").contains(Map.of("id", id, "status", 0, "result", id)));
        }

        List<Map<String, Object>> arrived = events("NewMessage");
        // Only the message alice sent to herself reaches her as NewMessage; the ones to bob and to
        // the team do not.
        assertEquals(1, arrived.size());
        @SuppressWarnings("unchecked")
        Map<String, Object> message = ((List<Map<String, Object>>) arrived.get(0).get("msg")).get(0);
        assertEquals("note to self", message.get("content"));
        assertEquals("alice", message.get("from"));
        assertEquals("alice", message.get("to"));
        assertEquals(true, message.get("unread"));
        // The attr string is returned exactly as it was sent.
        assertEquals("{\"pin\":1}", message.get("attr"));
        // The group chat's conversation has type 1.
        assertEquals(1, conversation("team").getInt("type"));

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        ReadableMap image = (ReadableMap) im(context, "sendImgMessage", photo.getPath(), null, true, 0, "bob").value;
        assertEquals(1, image.getInt("type"));
        assertEquals("file://" + photo.getPath(), image.getString("uri"));
        assertEquals("file://" + photo.getPath(), image.getString("thumb"));

        assertEquals(true, im(context, "logout").value);
        // Sending after logout fails; its MsgStatus is the last one emitted and has status 1, the
        // value of STATUS_FAILED.
        String lost = send("anyone there?", null, 0, "bob");
        Map<String, Object> failed = events("MsgStatus").get(events("MsgStatus").size() - 1);
        assertEquals(lost, failed.get("id"));
        assertEquals(1, failed.get("status"));
    }

    @Test
    public void conversationsMessagesReadRemoveAndResend() throws Exception {
        // A message to herself gives alice a conversation with id alice that holds an unread
        // message.
        String sent = send("ping", null, 0, "alice");
        send("stand-up at ten", null, 1, "team");
        JSONObject self = conversation("alice");
        assertEquals(0, self.getInt("type"));
        assertEquals("alice", self.getString("name"));
        assertEquals("alice", self.getJSONArray("members").getJSONObject(0).getString("name"));
        assertEquals("ping", self.getJSONObject("last_msg").getString("content"));
        // At least the ping just received is unread.
        int unread = self.getInt("unread");
        assertTrue(unread >= 1);
        JSONObject team = conversation("team");
        assertEquals("team", team.getString("name"));
        // The team conversation's content field is empty; the latest text is in last_msg.
        assertEquals("", team.getString("content"));
        assertEquals("stand-up at ten", team.getJSONObject("last_msg").getString("content"));

        List<Object> messages = messagesOf("alice");
        @SuppressWarnings("unchecked")
        Map<String, Object> received = (Map<String, Object>) messages.get(messages.size() - 1);
        assertEquals(true, received.get("unread"));
        JSONArray conversations = new JSONObject((String) im(context, "getAllConversations").value).getJSONArray("data");
        int inConversations = 0;
        for (int i = 0; i < conversations.length(); i++) {
            inConversations += messagesOf(conversations.getJSONObject(i).getString("id")).size();
        }
        // getAllMessages returns exactly as many messages as all conversations hold together.
        assertEquals(inConversations, ((WritableArray) im(context, "getAllMessages").value).toArrayList().size());

        assertEquals(true, im(context, "markMessageAsRead", (String) received.get("id")).value);
        // Marking one message as read lowers the unread count by exactly one.
        assertEquals(unread - 1, conversation("alice").getInt("unread"));

        // removeMessage is called without a promise, and the conversation loses that one message.
        JsSide.call(context, "RNMobIM", "removeMessage", received.get("id"));
        assertEquals(messages.size() - 1, messagesOf("alice").size());

        int statuses = events("MsgStatus").size();
        JsSide.call(context, "RNMobIM", "resendMessage", sent);
        // A resend emits exactly one new MsgStatus, for the resent message's id.
        assertEquals(statuses + 1, events("MsgStatus").size());
        assertEquals(sent, events("MsgStatus").get(statuses).get("id"));
    }

    @Test
    public void aMessageWaitsForItsRecipientsLogin() throws Exception {
        // bob is not logged in, so the message waits for him.
        send("lunch at noon?", null, 0, "bob");
        assertEquals(true, im(context, "logout").value);
        // Logging in as bob delivers what was waiting.
        assertEquals(true, im(context, "login", "bob", "secret").value);

        List<Map<String, Object>> arrived = events("NewMessage");
        // All waiting messages arrive together in a single NewMessage event.
        assertEquals(1, arrived.size());
        // Bob may also get what another test sent him; this test's message came last.
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> delivered = (List<Map<String, Object>>) arrived.get(0).get("msg");
        Map<String, Object> message = delivered.get(delivered.size() - 1);
        assertEquals("alice", message.get("from"));
        assertEquals("lunch at noon?", message.get("content"));
        assertEquals(true, message.get("unread"));
        List<Object> messages = messagesOf("alice");
        // bob's conversation with alice holds exactly the messages delivered to him.
        assertEquals(delivered.size(), messages.size());
        assertEquals(message.get("id"), ((Map<?, ?>) messages.get(messages.size() - 1)).get("id"));
        JsSide.call(context, "RNMobIM", "removeMessage", message.get("id"));
        assertEquals(delivered.size() - 1, messagesOf("alice").size());
        // Logs bob out again so that the state does not carry on to other tests.
        assertEquals(true, im(context, "logout").value);
    }

    @Test
    public void constantsAndCallbacksForJs() throws Exception {
        // The module's constants as JS reads them.
        Map<String, Object> constants = context.getNativeModule(RNMobIM.class).getConstants();
        assertEquals("ConnectionChanged", constants.get("CONNECTION_EVENT"));
        assertEquals("NewMessage", constants.get("NEW_MESSAGE_EVENT"));
        assertEquals("MsgStatus", constants.get("MESSAGE_STATUS_EVENT"));
        assertEquals(1, constants.get("GROUPCHAT"));
        assertEquals(-2, constants.get("NOT_INITED"));
        assertEquals(1, constants.get("STATUS_FAILED"));

        List<List<Object>> results = new ArrayList<>();
        // Calls the IM core directly, with the RN adapter turning each answer into the arguments
        // of a JS-style callback.
        MobIMCoreFactory.getIMCore().login("alice", "secret",
                RNCallbackUtils.getIMCallback(args -> results.add(java.util.Arrays.asList(args)), null));
        MobIMCoreFactory.getIMCore().login("", "secret",
                RNCallbackUtils.getIMCallback(args -> results.add(java.util.Arrays.asList(args)), null));
        // The first argument is the result code: 0 for a successful login.
        assertEquals(0, results.get(0).get(0));
        assertEquals(101, results.get(1).get(0));
        // A failed login passes 101 and a non-empty error text.
        assertFalse(((String) results.get(1).get(1)).isEmpty());
    }
}
