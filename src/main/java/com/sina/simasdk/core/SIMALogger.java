/*
 * Singleton logger that turns SIMA events into JSON and passes them, along with session start and
 * stop signals, to CpltUtil.invoke under route strings. SNLogManagerCore registers it in
 * initWithParams and calls onSessionChange from its session listener callbacks. Event types other
 * than SIMABaseEvent that reach send are ignored.
 */
package com.sina.simasdk.core;

import com.sina.crossplt.CpltUtil;
import com.sina.simasdk.ISNLogger;
import com.sina.simasdk.event.SIMABaseEvent;
import com.sina.simasdk.event.SNBaseEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class SIMALogger implements ISNLogger {

    private static SIMALogger simaInstance = new SIMALogger();
    /**
     * Starts false, so the first session start after the class loads sends no /lifecycle/start;
     * only the _SessionStart event goes out.
     */
    private boolean mIsSessionEnd = false;

    public static SIMALogger getInstance() {
        return simaInstance;
    }

    private SIMALogger() {
        mIsSessionEnd = false;
    }

    public void onSessionChange(boolean isSessionStart) {
        try {
            // A start sends start only after an end; a start while no end is pending sends nothing.
            if (isSessionStart && mIsSessionEnd) {
                mIsSessionEnd = false;
                CpltUtil.invoke("/lifecycle/start", "");
            } else if (!isSessionStart) {
                // Marks the end, so the next start sends start.
                mIsSessionEnd = true;
                CpltUtil.invoke("/lifecycle/stop", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getName() {
        return "SIMALogger";
    }

    @Override
    public void send(SNBaseEvent event) {
        // Other SNBaseEvent types can arrive here through sendtoAll or sendto, and they are
        // dropped without notice.
        if (event instanceof SIMABaseEvent) {
            SIMABaseEvent simaEvent = (SIMABaseEvent) event;
            JSONObject jsonObj = new JSONObject();
            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.put("et", simaEvent.getEventType());
                jsonParam.put("ek", simaEvent.getEventName());
                jsonParam.put("method", simaEvent.getEventMethod());
                jsonParam.put("channel", simaEvent.getEventChannel());
                jsonParam.put("src", simaEvent.getEventSrc());
                jsonParam.put("timestamp", simaEvent.getTimestamp());
                jsonParam.put("attribute", simaEvent.getCustomAttribute());
                // The payload shape is {param: {et, ek, method, channel, src, timestamp,
                // attribute}}. If any put throws a JSONException, the event is not sent.
                jsonObj.put("param", jsonParam);
                CpltUtil.invoke("/biplog/act/jit", jsonObj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
