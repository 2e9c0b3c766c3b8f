/*
 * A concrete event with no extra fields; getModel returns this, so the inherited setters chain
 * with SIMACommonEvent as their type.
 */
package com.sina.simasdk.event;

public class SIMACommonEvent extends SIMABaseEvent<SIMACommonEvent> {
    public SIMACommonEvent(String eventName, String eventType) throws NullPointerException {
        super(eventName, eventType);
    }

    @Override
    protected SIMACommonEvent getModel() {
        return this;
    }
}
