/*
 * Holds the common data of an analytics event: a required name and type, an optional channel,
 * source and method, the creation time, and custom attributes. Setters return getModel(), which
 * each subclass implements by returning itself as T. This lets calls be chained without casts.
 * toString builds a brace-delimited summary of every field.
 */
package com.sina.simasdk.event;

import java.util.Map;

import org.json.JSONObject;

public abstract class SIMABaseEvent<T extends SIMABaseEvent> extends SNBaseEvent {

    private final String eventName;
    private final String eventType;
    private String eventChannel = "";
    private String eventSrc = "";
    private String eventMethod = "";
    private long eventTimestamp = 0L;
    /**
     * Package-private, so code in the same package can read it, for example through
     * getCustomAttributes.
     */
    final SNEventAttributes customAttributes = new SNEventAttributes();

    /**
     * The name is checked before the type, so when both are null the exception message names
     * eventName.
     */
    public SIMABaseEvent(String eventName, String eventType) throws NullPointerException {
        if (eventName == null) {
            throw new NullPointerException("eventName should not be null");
        }
        this.eventName = eventName;

        if (eventType == null) {
            throw new NullPointerException("eventType should not be null");
        }
        this.eventType = eventType;

        // 新建事件时自动更新为当前时间戳
        updateTimestamp();
    }

    // 更新为当前时间戳
    private void updateTimestamp() {
        this.eventTimestamp = System.currentTimeMillis();
    }

    public long getTimestamp() {
        return this.eventTimestamp;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventType() {
        return eventType;
    }

    public String getEventChannel() {
        return eventChannel;
    }

    /**
     * Accepts null without a check and stores it as given; the same holds for setEventSrc and
     * setEventMethod.
     */
    public T setEventChannel(String eventChannel) {
        this.eventChannel = eventChannel;
        return getModel();
    }

    public String getEventSrc() {
        return eventSrc;
    }

    public T setEventSrc(String eventSrc) {
        this.eventSrc = eventSrc;
        return getModel();
    }

    public String getEventMethod() {
        return eventMethod;
    }

    public T setEventMethod(String eventMethod) {
        this.eventMethod = eventMethod;
        return getModel();
    }

    /**
     * Returns the live attribute map itself, so changes made by the caller show up in the event.
     */
    Map<String, Object> getCustomAttributes() {
        return customAttributes.attributes;
    }

    protected abstract T getModel();

    /**
     * A null key or value is dropped silently by SNEventAttributes.put, but the event is still
     * returned for chaining.
     */
    public T setCustomAttribute(String key, String value) {
        customAttributes.put(key, value);
        return getModel();
    }

    public T setCustomAttribute(String key, Number value) {
        customAttributes.put(key, value);
        return getModel();
    }

    /**
     * Builds a new JSONObject from the current attributes on every call.
     */
    public JSONObject getCustomAttribute() {
        return customAttributes.toJson();

    }

    @Override
    public String toString() {
        return "{" +
                "ek:\"" + eventName + '\"' +
                ",et:\"" + eventType + '\"' +
                ", src:\"" + eventSrc + '\"' +
                ", channel:" + eventChannel +
                "\", method:\"" + eventMethod + '\"' +
                ", timestamp:\"" + eventTimestamp + '\"' +
                ", atrribute:\"" + customAttributes +
                "\"}";
    }
}
