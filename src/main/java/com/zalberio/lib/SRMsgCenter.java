/*
 * Keeps a process-wide registry of module screens keyed by module id and routes events both ways:
 * from native code to a screen's JavaScript, and from JavaScript to a screen's handler. A null or
 * empty observer key sends an event to every registered screen; any other key sends it only to
 * that screen. All access to the registry is guarded by one lock.
 */
package com.zalberio.lib;

import com.facebook.react.bridge.ReadableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SRMsgCenter {


    /**
     * The navi types that naviToModule compares against the "naviType" value sent from JavaScript.
     */
    public static class SRJsEventNaviType {
        public static final int SRJsEventNaviNone = 0;
        public static final int SRJsEventNaviDefault = 1;
        public static final int SRJsEventNaviReplace  = 2;
        public static final int SRJsEventNaviModal  = 3;
    };

    public static final String kSRJsEventTest = "SRJsEventTest";
    public static final String kSRJsEventNavi = "SRJsEventNavi";
    public static final String kSRJsEventPop = "SRJsEventPop";
    public static final String kSRJsEventClose = "SRJsEventClose";

    public static final String kSRAppEventWebViewBundleLinkClick =
            "SRAppEventWebViewBundleLinkClick";

    public static final String kSRAppEventTest = "SRAppEventTest";

    private Object mLock = new Object();

    private Map<String,SRModuleViewActivity> observers = new HashMap<String,SRModuleViewActivity>();

    /**
     * Volatile, so the double-checked creation in getInstance never hands out a half-built
     * instance.
     */
    private static volatile SRMsgCenter mInstance = null;
    public static SRMsgCenter getInstance() {
        if (mInstance == null) {
            synchronized (SRMsgCenter.class) {
                if (mInstance == null) {
                    mInstance = new SRMsgCenter();
                }
            }
        }
        return mInstance;
    }

    private SRMsgCenter() {

    }

    public void addModuleObserver(String key, SRModuleViewActivity o) {

        synchronized (mLock) {
            // The first screen registered under a key wins; a later one with the same key is
            // ignored.
            if (observers.get(key) == null) {
                observers.put(key,o);
            }
        }
    }

    public void removeModuleObserverWithKey(String key) {
        synchronized (mLock) {
            // A null key is ignored; removing a key that is not registered changes nothing.
            if (key != null) {
                observers.remove(key);
            }
        }
    }

    public void sendNotificationToJs(String eventName, String observer, Object body) {
        SLog.e("SRMsgCenter  --  sendNotificationToJs --> ");
        SLog.e("eventName = "+eventName+" , key = "+observer+" , body = "+body);

        if (observer != null && !"".equals(observer)) {

            SRModuleViewActivity i = null;
            synchronized (mLock) {
                // The screen is looked up under the lock, but its event is sent after the lock is
                // released.
                i = observers.get(observer);
            }

            if (i != null) {
                i.sendAppEventToJs(eventName,body);
            }
        } else {
            synchronized (mLock) {
                // A copy, so a screen that leaves or joins while the event is handled does not
                // break the walk: every screen registered when it arrived gets it.
                Iterator<SRModuleViewActivity> iterators = new ArrayList<SRModuleViewActivity>(observers.values()).iterator();
                if (iterators != null) {
                    while (iterators.hasNext()) {
                        SRModuleViewActivity i = iterators.next();
                        if (i != null) {
                            i.sendAppEventToJs(eventName,body);
                        }
                    }
                }
            }

        }
    }

    public void receiveNotificationFromJs(String eventName, String observer, ReadableMap body) {
        SLog.e("SRMsgCenter  --  receiveNotificationFromJs --> ");
        if (observer != null && !"".equals(observer)) {

            synchronized (mLock) {

                // The handler runs while the lock is held. Java monitors are reentrant, so a
                // handler that unregisters on this same thread does not block.
                SRModuleViewActivity i  = observers.get(observer);
                if (i != null) {
                    i.processNotificationFromJs(eventName,body);
                }
            }

        } else {

            synchronized (mLock) {
                // Close, pop and replace unregister the screen during the walk, so it goes over a copy.
                Iterator<SRModuleViewActivity> iterators = new ArrayList<SRModuleViewActivity>(observers.values()).iterator();
                if (iterators != null) {
                    while (iterators.hasNext()) {
                        SRModuleViewActivity i = iterators.next();
                        if (i != null) {
                            i.processNotificationFromJs(eventName,body);
                        }
                    }
                }
            }
        }

    }
}
