/*
 * Names under which getConstants exposes native values to JavaScript; each key maps to a
 * conversation type, message type, send status, event name or error code.
 */
package com.sina.rnmobimlib;

public interface IRNMobIMConstKey {
  String INVALIDE = "INVALID";

  String CHAT_KEY = "CHAT";
  String GROUPCHAT_KEY = "GROUPCHAT";

  String MSG_TYPE_TXT_KEY = "MSG_TYPE_TXT";
  String MSG_TYPE_IMG_KEY = "MSG_TYPE_IMG";
  String MSG_TYPE_AUD_KEY = "MSG_TYPE_AUD";
  String MSG_TYPE_VID_KEY = "MSG_TYPE_VID";

  String STATUS_SUCCESS_KEY = "STATUS_SUCCESS";
  String STATUS_FAILED_KEY = "STATUS_FAILED";
  String STATUS_INPROGRESS_KEY = "STATUS_INPROGRESS";
  String STATUS_CREATE_KEY = "STATUS_CREATE";

  /**
   * These three keys map to the event names in IRNMobIMEvent, so scripts can subscribe without
   * hard-coding the names.
   */
  String CONNECTION_EVENT_KEY = "CONNECTION_EVENT";
  String NEW_MESSAGE_EVENT_KEY = "NEW_MESSAGE_EVENT";
  String MESSAGE_STATUS_EVENT_KEY = "MESSAGE_STATUS_EVENT";

  String NOT_INITED_KEY = "NOT_INITED";
  String UNKNOWN_ERROR_KEY = "UNKNOWN_ERROR";
  String NO_ERROR_KEY = "NO_ERROR";
  String USER_LOGIN_ANOTHER_DEVICE_KEY = "USER_LOGIN_ANOTHER_DEVICE";
  String USER_REMOVED_KEY = "USER_REMOVED";
  String USER_FORBIDDEN_KEY = "USER_FORBIDDEN";
}
