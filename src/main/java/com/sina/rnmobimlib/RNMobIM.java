/*
 * A React Native bridge module that forwards JavaScript calls to the IM core from MobIMCoreFactory
 * and settles each Promise with the result. init creates an event manager around this module,
 * acting as its IRNContext, and a listener around that manager, and hands the listener to the
 * core. sendEvent2JS emits named events to JavaScript. Messages cross the bridge as maps built by
 * RNMobIMEventManager.getMessage, while the conversation list crosses as a JSON string. Caught
 * exceptions are printed: init and logout then resolve false, resendMessage and removeMessage
 * report nothing, and the rest reject with UNKNOWN_ERROR.
 */
package com.sina.rnmobimlib;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.sina.rnmobimlib.RNUtils.IRNContext;
import com.sina.rnmobimlib.RNUtils.RNMobIMEventManager;
import com.sina.rnmobimlib.RNUtils.RNMobIMListerner;
import com.sina.rnmobimlib.core.IMobIMErrorCode;
import com.sina.rnmobimlib.core.ISNConversation;
import com.sina.rnmobimlib.core.ISNMobIMCallback;
import com.sina.rnmobimlib.core.ISNMobIMMessage;
import com.sina.rnmobimlib.core.MobIMCoreFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RNMobIM extends ReactContextBaseJavaModule implements IRNContext {
  private static final String TAG = RNMobIM.class.getSimpleName();

  /**
   * Both fields stay null until the first init and are then reused, so repeated init calls keep
   * one manager and one listener.
   */
  private RNMobIMEventManager mEventMgr = null;
  private RNMobIMListerner mListerner = null;

  public RNMobIM(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    // JavaScript finds this module among the native modules by this name, RNMobIM.
    return RNMobIM.class.getSimpleName();
  }

  @Override
  public void sendEvent2JS(String eventName, @Nullable WritableMap params) {
    // Emits through RCTDeviceEventEmitter, so JavaScript receives the event by subscribing to
    // eventName; params may be null when an event has no payload.
    getReactApplicationContext()
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit(eventName, params);
  }

  @Override
  public Map<String, Object> getConstants() {
    // React Native exposes this map as constants on the JavaScript module, so scripts compare
    // types, statuses and codes by name instead of copying raw values.
    final Map<String, Object> constants = new HashMap<>();
    constants.put(IRNMobIMConstKey.INVALIDE, ISNMobIMMessage.INVALIDE);
    constants.put(IRNMobIMConstKey.CHAT_KEY, ISNConversation.CHAT);
    constants.put(IRNMobIMConstKey.GROUPCHAT_KEY, ISNConversation.GROUPCHAT);
    constants.put(IRNMobIMConstKey.MSG_TYPE_TXT_KEY, ISNMobIMMessage.TXT_MSG);
    constants.put(IRNMobIMConstKey.MSG_TYPE_IMG_KEY, ISNMobIMMessage.IMG_MSG);
    constants.put(IRNMobIMConstKey.MSG_TYPE_AUD_KEY, ISNMobIMMessage.AUD_MSG);
    constants.put(IRNMobIMConstKey.MSG_TYPE_VID_KEY, ISNMobIMMessage.VID_MSG);
    constants.put(IRNMobIMConstKey.STATUS_SUCCESS_KEY, ISNMobIMMessage.STATUS_SUCCESS);
    constants.put(IRNMobIMConstKey.STATUS_FAILED_KEY, ISNMobIMMessage.STATUS_FAIL);
    constants.put(IRNMobIMConstKey.STATUS_INPROGRESS_KEY, ISNMobIMMessage.STATUS_INPROGRESS);
    constants.put(IRNMobIMConstKey.STATUS_CREATE_KEY, ISNMobIMMessage.STATUS_CREATE);
    constants.put(IRNMobIMConstKey.CONNECTION_EVENT_KEY, IRNMobIMEvent.CONNECTION_EVENT);
    constants.put(IRNMobIMConstKey.NEW_MESSAGE_EVENT_KEY, IRNMobIMEvent.NEW_MESSAGE_EVENT);
    constants.put(IRNMobIMConstKey.MESSAGE_STATUS_EVENT_KEY, IRNMobIMEvent.MSG_STATUS_EVENT);
    constants.put(IRNMobIMConstKey.NOT_INITED_KEY, IMobIMErrorCode.NOT_INITED);
    constants.put(IRNMobIMConstKey.UNKNOWN_ERROR_KEY, IMobIMErrorCode.UNKNOWN_ERROR);
    constants.put(IRNMobIMConstKey.NO_ERROR_KEY, IMobIMErrorCode.NO_ERROR);
    constants.put(IRNMobIMConstKey.USER_LOGIN_ANOTHER_DEVICE_KEY, IMobIMErrorCode.USER_LOGIN_ANOTHER_DEVICE);
    constants.put(IRNMobIMConstKey.USER_REMOVED_KEY, IMobIMErrorCode.USER_REMOVED);
    constants.put(IRNMobIMConstKey.USER_FORBIDDEN_KEY, IMobIMErrorCode.USER_FORBIDDEN);
    return constants;
  }

  @ReactMethod
  public void init(String options, Promise promise) {
    try {
      // The core still receives init on every call, but it always gets the same listener instance.
      if (mEventMgr == null) {
        mEventMgr = new RNMobIMEventManager(this);
      }
      if (mListerner == null) {
        mListerner = new RNMobIMListerner(mEventMgr);
      }
      // options reaches the core unparsed, and the promise resolves with the core's own boolean.
      boolean ret = MobIMCoreFactory.getIMCore().init(getReactApplicationContext(), options,
          mListerner);
      promise.resolve(ret);
    } catch (Exception e) {
      e.printStackTrace();
      // An exception becomes resolve(false), not a rejection, so callers must check the boolean.
      promise.resolve(false);
    }
  }

  @ReactMethod
  public void login(String userName, String pwd, final Promise promise) {
    try {
      // A true return leaves settlement to this callback, through onSuccess or onError.
      boolean success = MobIMCoreFactory.getIMCore().login(userName, pwd, new ISNMobIMCallback() {
        @Override
        public void onSuccess() {
          // loadAllConversations is issued before resolving, so it runs ahead of any script code
          // that awaits login.
          MobIMCoreFactory.getIMCore().loadAllConversations();
          promise.resolve(true);
        }

        // Progress updates are ignored, so the promise settles only in onSuccess or onError.
        @Override
        public void onProgress(int progress, String status) {

        }

        @Override
        public void onError(int code, String message) {
          // The numeric code becomes the rejection code as a string, so code 5 rejects with "5".
          promise.reject(String.valueOf(code), message);
        }
      });

      // A false return means the callback will not run, so this rejection is the only settlement
      // and reports NOT_INITED.
      if (!success) {
        promise.reject(String.valueOf(IMobIMErrorCode.NOT_INITED), "not inited");
      }
    } catch (Exception e) {
      e.printStackTrace();
      // e.getMessage() can be null, and then the rejection carries no message text.
      promise.reject(String.valueOf(IMobIMErrorCode.UNKNOWN_ERROR), e.getMessage());
    }
  }

  @ReactMethod
  public void logout(Promise promise) {
    try {
      // Exceptions also resolve false, so a script cannot tell a failed logout from a thrown
      // error.
      promise.resolve(MobIMCoreFactory.getIMCore().logout());
    } catch (Exception e) {
      e.printStackTrace();
      promise.resolve(false);
    }
  }

  @ReactMethod
  public void loadAllConversations() {
    // There is no promise and no catch, so a script gets no result and an exception from the core
    // is left uncaught.
    MobIMCoreFactory.getIMCore().loadAllConversations();
  }

  @ReactMethod
  public void getAllConversations(Promise promise) {
    // The result is built as {code, data: [...]} and resolved as a string, unlike the message
    // methods, so a script must JSON.parse it.
    try {
      JSONObject result = new JSONObject();
      JSONArray list = new JSONArray();
      List<ISNConversation> callList = MobIMCoreFactory.getIMCore().getAllConversations();
      JSONObject conv;
      JSONArray listMember;
      JSONObject last;
      
      // code is set to NO_ERROR before the loop, and if any later step throws, the whole result is
      // dropped and the promise rejects.
      result.putOpt(IRNJsonKey.CODE, IMobIMErrorCode.NO_ERROR);
      for (final ISNConversation conversation : callList) {
        final ISNMobIMMessage lastMsg = conversation.getLastMsg();
        // Conversations without a last message are skipped, so three conversations with one empty
        // yield two entries in data.
        if (lastMsg != null) {
          conv = new JSONObject();
          List<String> members = conversation.getMembers();
          conv.putOpt(IRNJsonKey.ID, conversation.getId());
          conv.putOpt(IRNJsonKey.TYPE, conversation.getType());
          conv.putOpt(IRNJsonKey.NAME, conversation.getName());
          conv.putOpt(IRNJsonKey.UNREAD, conversation.getUnreadMsgCnt());

          // A null member list throws here and rejects the whole call; an empty one omits the
          // members key.
          if (members.size() > 0) {
            listMember = new JSONArray();
            JSONObject user;
            for (final String member : members) {
              user = new JSONObject();
              // Each name becomes an object, so ["a","b"] becomes [{name:"a"},{name:"b"}].
              user.putOpt(IRNJsonKey.NAME, member);
              listMember.put(user);
            }

            conv.putOpt(IRNJsonKey.MEMBERS, listMember);
          }

          if (lastMsg != null) {
            // putOpt skips null values, so any of these fields that the message lacks is absent
            // from last_msg rather than null.
            last = new JSONObject();
            last.putOpt(IRNJsonKey.ID, lastMsg.getMessageId());
            last.putOpt(IRNJsonKey.TYPE, lastMsg.getType());
            last.putOpt(IRNJsonKey.TIME, lastMsg.getTime());
            last.putOpt(IRNJsonKey.FROM, lastMsg.getFrom());
            last.putOpt(IRNJsonKey.TO, lastMsg.getTo());
            last.putOpt(IRNJsonKey.CONTENT, lastMsg.getText());
            conv.putOpt(IRNJsonKey.LAST_MESSAGE, last);
          }

          // At conversation level, content holds the description, apart from the last message's
          // text nested under last_msg.
          conv.putOpt(IRNJsonKey.CONTENT, conversation.getDescription());
          list.put(conv);
        }
      }

      result.putOpt(IRNJsonKey.DATA, list);
      promise.resolve(result.toString());
    } catch (Exception e) {
      e.printStackTrace();
      promise.reject(String.valueOf(IMobIMErrorCode.UNKNOWN_ERROR), e.getMessage());
    }
  }

  @ReactMethod
  public void getCurrentUser(Promise promise) {
    // Without a try block an exception here does not become a rejection, and a null user resolves
    // as null.
    final String currentUser = MobIMCoreFactory.getIMCore().getCurrentUser();
    promise.resolve(currentUser);
  }

  @ReactMethod
  public void getAllMessagesOfConversation(String conversationId, Promise promise) {
    try {
      WritableArray array = Arguments.createArray();
      ISNConversation conversation = MobIMCoreFactory.getIMCore()
          .getConversation(conversationId);

      // An unknown id and a conversation with no messages both resolve with the same empty array.
      if (conversation == null) {
        promise.resolve(array);
      } else {
        List<ISNMobIMMessage> listMsgs = conversation.getAllMessages();
        if (listMsgs.size() < 1) {
          promise.resolve(array);
        } else {
          for (final ISNMobIMMessage msg : listMsgs) {
            // Messages use the same getMessage conversion as the send methods, so both results
            // have one shape.
            array.pushMap(RNMobIMEventManager.getMessage(msg));
          }
          promise.resolve(array);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      promise.reject(String.valueOf(IMobIMErrorCode.UNKNOWN_ERROR), e.getMessage());
    }
  }

  @ReactMethod
  public void getAllMessages(Promise promise) {
    try {
      WritableArray array = Arguments.createArray();
      final List<ISNConversation> callList = MobIMCoreFactory.getIMCore()
          .getAllConversations();
      // Messages go into one flat array, first by conversation order and then by message order
      // within each conversation.
      for (final ISNConversation conversation : callList) {
        List<ISNMobIMMessage> listMsgs = conversation.getAllMessages();
        if (listMsgs.size() > 0) {
          for (final ISNMobIMMessage msg : listMsgs) {
            array.pushMap(RNMobIMEventManager.getMessage(msg));
          }
        }
      }
      promise.resolve(array);
    } catch (Exception e) {
      e.printStackTrace();
      promise.reject(String.valueOf(IMobIMErrorCode.UNKNOWN_ERROR), e.getMessage());
    }
  }

  @ReactMethod
  public void markMessageAsRead(String msgId, Promise promise) {
    try {
      // Resolves with whatever the core returns for this id.
      promise.resolve(MobIMCoreFactory.getIMCore().markMessageAsRead(msgId));
    } catch (Exception e) {
      e.printStackTrace();
      promise.reject(String.valueOf(IMobIMErrorCode.UNKNOWN_ERROR), e.getMessage());
    }
  }

  /**
   * @param chatType 0: 单聊, 1: 群聊
   */
  @ReactMethod
  public void sendTextMessage(String content, String attr, int chatType, String to,
      Promise promise) {
    try {
      // chatType passes through unchecked, so values other than 0 and 1 reach the core unchanged;
      // the returned message is converted by getMessage.
      ISNMobIMMessage message = MobIMCoreFactory.getIMCore()
          .sendTextMsg(content, attr, chatType, to);
      promise.resolve(RNMobIMEventManager.getMessage(message));
    } catch (Exception e) {
      e.printStackTrace();
      promise.reject(String.valueOf(IMobIMErrorCode.UNKNOWN_ERROR), e.getMessage());
    }
  }

  /**
   * @param chatType  0: 单聊, 1: 群聊
   */
  @ReactMethod
  public void sendImgMessage(String imagePath, String attr, boolean originImg, int chatType,
      String to, Promise promise) {
    try {
      // originImg is forwarded to the core as given; the result has the same getMessage shape as
      // text messages.
      ISNMobIMMessage message = MobIMCoreFactory.getIMCore()
          .sendImgMsg(imagePath, attr, originImg, chatType, to);
      promise.resolve(RNMobIMEventManager.getMessage(message));
    } catch (Exception e) {
      e.printStackTrace();
      promise.reject(String.valueOf(IMobIMErrorCode.UNKNOWN_ERROR), e.getMessage());
    }
  }

  @ReactMethod
  public void resendMessage(String msgId) {
    try {
      // With no promise, success or failure never reaches JavaScript, and exceptions are only
      // printed.
      MobIMCoreFactory.getIMCore().resendMessage(msgId);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @ReactMethod
  public void removeMessage(String msgId) {
    try {
      // As with resendMessage, a script gets no confirmation, and errors only go to the stack
      // trace.
      MobIMCoreFactory.getIMCore().removeMessage(msgId);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
