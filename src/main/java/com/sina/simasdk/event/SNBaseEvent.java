/*
 * Root of every event: sendtoAll hands the event to the SNLogManagerCore singleton, and each
 * subclass must implement toString.
 */
package com.sina.simasdk.event;

import com.sina.simasdk.core.SNLogManagerCore;

/**
 * 事件基类，负责事件的分发
 */
public abstract class SNBaseEvent {
    //发送事件
    public void sendtoAll() {
        SNLogManagerCore
                .getInstance()
                .sendtoAll(this);
    }

    @Override
    abstract public String toString();
}
