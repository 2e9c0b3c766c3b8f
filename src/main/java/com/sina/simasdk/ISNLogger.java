/*
 * A named event sink; SNLogManagerCore finds loggers by getName and calls send.
 */
package com.sina.simasdk;

import com.sina.simasdk.event.SNBaseEvent;

public interface ISNLogger {
    String getName();

    void send(SNBaseEvent event);
}
