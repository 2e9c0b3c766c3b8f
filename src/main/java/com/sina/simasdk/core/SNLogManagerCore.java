/*
 * Singleton that owns the list of registered loggers and sends events to one of them by name or to
 * all of them. initWithParams runs setup only while the list is empty: it sets up CpltUtil, pushes
 * config variables, stores the context, registers SIMALogger and starts SNSessionMonitor with
 * itself as listener. Its session callbacks then signal lifecycle changes to SIMALogger, publish
 * the session id and send _SessionStart and _SessionEnd events. stop empties the list, which turns
 * those callbacks off and lets the next initWithParams run setup again.
 */
package com.sina.simasdk.core;

import android.content.Context;

import com.sina.crossplt.CpltUtil;
import com.sina.simasdk.ISNLogger;
import com.sina.simasdk.SIMAConfig;
import com.sina.simasdk.core.session.SNSessionMonitor;
import com.sina.simasdk.event.SIMACommonEvent;
import com.sina.simasdk.event.SNBaseEvent;
import com.sina.simasdk.utils.SNPackageUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class SNLogManagerCore implements SNSessionMonitor.SNSessionListener {

    /**
     * Insertion order is the order sendtoAll visits loggers. addLogger keeps the same instance
     * from being added twice.
     */
    private List<ISNLogger> mListLogger = new ArrayList<>();

    private SNLogManagerCore() {
    }

    private static SNLogManagerCore logInstance = new SNLogManagerCore();

    public static SNLogManagerCore getInstance() {
        return logInstance;
    }

    public boolean initWithParams(Context context, SIMAConfig config) {
        if (mListLogger.isEmpty()) {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("plt", "aphone");
                // The debug flag goes into the SetupSDK JSON here and is set again as a variable
                // in configSIMA.
                if (config.isDebug) {
                    jsonObj.put("debug", 1);
                }
                CpltUtil.SetupSDK(context, jsonObj.toString());
                configSIMA(config);
                SNPackageUtils.getInstance().setContext(context);

                // If SIMALogger can't be added, setup returns false with the list still empty, so
                // a later call runs the whole setup again.
                if (false == addLogger(SIMALogger.getInstance())) {
                    return false;
                }

                // The monitor starts last, after SIMALogger is in the list, because the session
                // callbacks do nothing while the list is empty.
                SNSessionMonitor.getInstance().start(this);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * The list is cleared before the monitor stops, so any session callback that runs after this
     * point finds no loggers and sends nothing.
     */
    public void stop() {
        try {
            if (mListLogger != null) {
                mListLogger.clear();
            }
            SNSessionMonitor.getInstance().stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * putOpt skips a null uid, so setUid(null) sends {} to /var/set.
     */
    public void setUid(String uid) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.putOpt("uid", uid);
            setupParam(jsonObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //增加logger
    public boolean addLogger(ISNLogger newLogger) {

        // Duplicates are checked by reference, not by name. The same instance returns true and
        // isn't added again. Two different loggers that share a name are both added, and getLogger
        // then finds the earlier one.
        if (mListLogger != null) {
            // 已经包含logger
            for (ISNLogger logger : mListLogger) {
                if (logger == newLogger) {
                    return true;
                }
            }
        } else {
            return false;
        }

        return mListLogger.add(newLogger);
    }

    /**
     * Returns the first logger whose getName equals loggerName, or null for a null or unregistered
     * name.
     */
    private ISNLogger getLogger(String loggerName) {
        if (mListLogger != null && loggerName != null) {
            for (ISNLogger logger : mListLogger) {
                if (loggerName.equals(logger.getName())) {
                    return logger;
                }
            }
        }
        return null;
    }

    //发送自定制event
    public void sendto(String loggerName, SNBaseEvent event) {
        if (event != null) {
            ISNLogger logger = getLogger(loggerName);
            if (logger != null) {
                logger.send(event);
            }
        }
    }

    /**
     * Loggers get the event in registration order. A logger that throws ends the loop, so later
     * loggers miss the event.
     */
    public void sendtoAll(SNBaseEvent event) {
        if (mListLogger != null && event != null) {
            for (ISNLogger logger : mListLogger) {
                logger.send(event);
            }
        }
    }


    /**
     * The order is lifecycle start, then the new session id is set through /var/set, then
     * _SessionStart is sent, so the id is in place before the event goes out.
     */
    @Override
    public void onSessionStart() {
        if (!mListLogger.isEmpty()) {
            SIMALogger.getInstance().onSessionChange(true);
            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.put("bip_session_id", SNSessionMonitor.getInstance().getSessionId());
                CpltUtil.invoke("/var/set", jsonParam.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            sendSessionEvent(true);
        }
    }

    /**
     * Mirrors onSessionStart but leaves the session id alone: lifecycle stop, then _SessionEnd.
     */
    @Override
    public void onSessionEnd() {
        if (!mListLogger.isEmpty()) {
            SIMALogger.getInstance().onSessionChange(false);
            sendSessionEvent(false);
        }
    }


    /**
     * Session events go straight to SIMALogger rather than through sendtoAll, so other registered
     * loggers never receive them.
     */
    private void sendSessionEvent(boolean isStart) {
        String ACT = isStart ? "_SessionStart": "_SessionEnd";
        SIMACommonEvent event = new SIMACommonEvent(ACT, "sys");
        event.setEventMethod("sys");

        SIMALogger.getInstance().send(event);
    }


    /**
     * Null string fields end up missing either way: putOpt skips them, and org.json's put with a
     * null value removes the key.
     */
    private static void configSIMA(SIMAConfig config) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.putOpt("chwm", config.chwm);
            jsonObj.put("bip_pk", config.pk);
            jsonObj.putOpt("bip_uk", config.uk);
            jsonObj.put("bip_from", config.from);
            jsonObj.putOpt("bip_appkey", config.appKey);
            jsonObj.put("uid", config.uid);

            if (config.isDebug) {
                jsonObj.put("debug", 1);
            }

            setupParam(jsonObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared /var/set route for config values and uid; onSessionStart calls the same route
     * directly for the session id.
     */
    private static void setupParam(JSONObject params) {
        CpltUtil.invoke("/var/set", params.toString());
    }
}
