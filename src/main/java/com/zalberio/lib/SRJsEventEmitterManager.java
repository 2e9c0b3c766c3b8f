/*
 * A React Native module that passes events both ways. JavaScript calls sendJsEventToApp, which
 * posts the event to the main thread for SRMsgCenter. Native code calls sendAppEventToJs to emit
 * events through RCTNativeAppEventEmitter. getConstants shares event names and navigation type
 * values, so both sides use the same identifiers.
 */
package com.zalberio.lib;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;

import java.util.Map;

public class SRJsEventEmitterManager extends ReactContextBaseJavaModule {
    private Handler mHandler;

    public SRJsEventEmitterManager(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public String getName() {
        // The name under which JavaScript finds this module in NativeModules.
        return "SRJsEventEmitterManager";
    }

    @Override
    public Map<String, Object> getConstants() {
        // Each event-name constant maps to itself, so JavaScript can use the names without
        // repeating the strings.
        Map<String, Object> constants = MapBuilder.newHashMap();

        constants.put("SRJsEventTest", "SRJsEventTest");
        constants.put("SRJsEventNavi", "SRJsEventNavi");
        constants.put("SRAppEventTest", "SRAppEventTest");
        constants.put("SRJsEventClose", "SRJsEventClose");
        constants.put("SRJsEventPop", "SRJsEventPop");
        constants.put("SRAppEventWebViewBundleLinkClick", "SRAppEventWebViewBundleLinkClick");

        // The values come directly from SRMsgCenter.SRJsEventNaviType.
        constants.put("SRJsEventNaviType_None", SRMsgCenter.SRJsEventNaviType.SRJsEventNaviNone);
        constants.put("SRJsEventNaviType_Default", SRMsgCenter.SRJsEventNaviType.SRJsEventNaviDefault);
        constants.put("SRJsEventNaviType_Replace", SRMsgCenter.SRJsEventNaviType.SRJsEventNaviReplace);
        constants.put("SRJsEventNaviType_Modal", SRMsgCenter.SRJsEventNaviType.SRJsEventNaviModal);

        return constants;
    }

    /*
    * 供JS调用，将JS发来的消息转发给SRMsgCenter；空字符串的object视为null
    * */
    @ReactMethod
    public void sendJsEventToApp(final String eventName, final String object,final ReadableMap body) {
        // For example, an object of "" is passed on as null, while "abc" is passed unchanged.
        final String sendEventObjcet = "".equals(object) ? null : object;

        // The constructor already creates the handler; this only creates it again if it is null.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        //切到主线程按顺序分发
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SRMsgCenter.getInstance().receiveNotificationFromJs(eventName, sendEventObjcet, body);
            }
        });

    }


    public void sendAppEventToJs(String eventName, Object object) {
        //发送消息给JS
        ReactApplicationContext application = getReactApplicationContext();

        // The object reaches emit unchanged, so it must be a type the bridge can pass, such as a
        // WritableMap, a String or a number.
        application.getJSModule(RCTNativeAppEventEmitter.class).emit(eventName, object);
    }

}
