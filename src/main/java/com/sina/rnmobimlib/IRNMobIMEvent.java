/*
 * Event names JavaScript listens for, also exported through getConstants.
 */
package com.sina.rnmobimlib;

public interface IRNMobIMEvent {
  String CONNECTION_EVENT = "ConnectionChanged";
  String NEW_MESSAGE_EVENT = "NewMessage";
  String MSG_STATUS_EVENT = "MsgStatus";
}
