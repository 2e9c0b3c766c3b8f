/*
 * Short JSON field names for objects handed to JavaScript; getAllConversations writes its
 * conversation list and each last message with these keys.
 */
package com.sina.rnmobimlib;

public interface IRNJsonKey {
  String ID = "id";
  String TYPE = "type";
  String TIME = "time";
  String FROM = "from";
  String TO = "to";
  String CONTENT = "content";
  String RESULT = "result";
  String ATTRIBUTES = "attr";
  String UNREAD = "unread";
  String NAME = "name";
  String MEMBERS = "members";
  String DATA = "data";
  String LAST_MESSAGE = "last_msg";
  String CODE = "code";
  String STATUS = "status";
  String MSG ="msg";
  String THUMBNAIL = "thumb";
  String URI = "uri";
}
