/*
 * Bridges React Native code and the SDK reached through CpltUtil, and is registered as a
 * ReactPackage. Building the package sets up the SDK, and the host-side helpers ask
 * "/react/bundle" for a JSON description that CCpltReactPackage parses to pick a bundle file, name
 * or RN package, with null meaning nothing usable. Install, update and check requests pass
 * straight to CpltUtil with a caller listener. The CpltReactUtil native module lets JS call the
 * SDK synchronously or asynchronously through promises. It also keeps one reference-counted SDK
 * listener per event name and re-emits SDK events to JS through RCTNativeAppEventEmitter.
 */
package com.sina.crossplt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CpltReactApp implements ReactPackage{
    public CpltReactApp(Context ctx,String package_sn) {
        // SDK setup happens here, so it has already run by the time any method on this package
        // object is called.
        CpltUtil.SetupSDK(ctx,package_sn);
    }

    //获取JS Bundle文件
    public String getJSBundleFile(String default_js) {
        String index_bundle = null;
        // default_js is sent as the request data, and the JSON reply is handed to create_package;
        // an empty reply, a missing key or an empty name, file or rn makes it null and this method
        // returns null.
        String package_info = CpltUtil.invoke("/react/bundle",default_js);
        CCpltReactPackage package_obj = CCpltReactPackage.create_package(package_info);
        if(package_obj != null) {
            index_bundle = package_obj.get_file();
            if(index_bundle.isEmpty())
                index_bundle = null;
        }
        return index_bundle;
    }

    //获取要使用的JS Bundle包名称
    public String getJSBundleName(String default_js) {
        String bundle_name = null;
        // Each getter makes its own "/react/bundle" call, so asking for the file, the name and the
        // rn costs three separate queries.
        String package_info = CpltUtil.invoke("/react/bundle",default_js);
        CCpltReactPackage notify_pkg = CCpltReactPackage.create_package(package_info);
        if(notify_pkg != null) {
            bundle_name = notify_pkg.get_name();
            if(bundle_name.isEmpty())
                bundle_name = null;
        }
        return bundle_name;
    }

    //获取JS Bundle包对应的RN包名
    public String getJSBundleRN(String default_js) {
        String bundle_rn = null;
        String package_info = CpltUtil.invoke("/react/bundle",default_js);
        CCpltReactPackage notify_pkg = CCpltReactPackage.create_package(package_info);
        if(notify_pkg != null) {
            bundle_rn = notify_pkg.get_rn();
            if(bundle_rn.isEmpty())
                bundle_rn = null;
        }
        return bundle_rn;
    }

    //安装指定RN包，package_rn为包名
    public void installJSBundleFile(String package_rn,ICpltListener listener) {
        // The boolean from invoke is not passed back, so the listener is the caller's only source
        // of a result.
        CpltUtil.invoke("/react/install",package_rn,listener);
    }

    //触发RN包的自动更新
    public void update(ICpltListener listener) {
        // An empty string is sent as the data because the update request takes no argument.
        CpltUtil.invoke("/react/update","",listener);
    }

    //触发RN包的检查更新
    public void checkUpdate(ICpltListener listener) {
        CpltUtil.invoke("/react/checkUpdate","",listener);
    }

    //注册内置JS Bundle包
    public String registerBuildinBundle(String package_name, String bundle_name, String js_bundle, String reg_expr, int reg_alti) {
        // Uses the same "rn", "name", "file" and "regex" keys that create_package reads, plus
        // "altitude".
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("rn", package_name);
            jsonObj.put("name", bundle_name);
            jsonObj.put("file", js_bundle);
            jsonObj.put("regex", reg_expr);
            jsonObj.put("altitude", reg_alti);
        } catch(Exception e) {
            // A failed put is only logged, and whatever keys were already set are still sent.
            e.printStackTrace();
        }
        return CpltUtil.invoke("/react/buildin",jsonObj.toString());
    }

    /**
     * Holds one bundle description parsed from the SDK's JSON; it is only created with non-empty
     * name, file and rn when built by create_package.
     */
    public static class CCpltReactPackage {
        private String _name;
        private String _version;
        private String _url;
        private String _md5;
        private String _regex;
        private long _progress;
        private String _status;
        private String _file;
        private String _rn;
        private boolean _buildin;

        /**
         * Returns null for an empty string, for text that is not JSON, or when any of the ten keys
         * is missing or has the wrong type, because the getters throw and the catch leaves
         * notify_pkg null. For example, {"name":"a","file":"",...} with every key present still
         * returns null because file is empty.
         */
        public static CCpltReactPackage create_package(String package_info) {
            CCpltReactPackage notify_pkg = null;
            if(package_info.isEmpty()) {
                notify_pkg = null;
            } else {
                try {
                    JSONObject jsonObj = new JSONObject(package_info);
                    String name = jsonObj.getString("name");
                    String version = jsonObj.getString("version");
                    String url = jsonObj.getString("url");
                    String md5 = jsonObj.getString("md5");
                    String regex = jsonObj.getString("regex");
                    long progress = jsonObj.getLong("progress");
                    String status = jsonObj.getString("status");
                    String file = jsonObj.getString("file");
                    String rn = jsonObj.getString("rn");
                    boolean buildin = jsonObj.getBoolean("buildin");
                    if(name.isEmpty()) {
                        return null;
                    } else if(file.isEmpty()) {
                        return null;
                    } else if(rn.isEmpty()) {
                        return null;
                    }
                    notify_pkg = new CCpltReactPackage(name,version,url,md5,regex,progress,status,file,rn,buildin);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return notify_pkg;
        }

        public CCpltReactPackage(String name, String version, String url, String md5, String regex, long progress, String status, String file, String rn, boolean buildin) {
            this._name = name;
            this._version = version;
            this._url = url;
            this._md5 = md5;
            this._regex = regex;
            this._progress = progress;
            this._status = status;
            this._file = file;
            this._rn = rn;
            this._buildin = buildin;
        }

        public String get_name() {
            return _name;
        }

        public String get_version() {
            return _version;
        }

        public String get_url() {
            return _url;
        }

        public String get_md5() {
            return _md5;
        }

        public String get_regex() {
            return _regex;
        }

        public long get_progress() {
            return _progress;
        }

        public String get_status() {
            return _status;
        }

        public String get_file() {
            return _file;
        }

        public String get_rn() {
            return _rn;
        }

        public boolean get_buildin() {
            return _buildin;
        }
    }

    private static class CpltReactUtil extends ReactContextBaseJavaModule {
        /**
         * Maps each event name to the one listener registered with the SDK for it; it is only read
         * or changed inside runnables posted to the main looper.
         */
        private Map<String,CCpltEventListener> _mpEventListener;
        private ReactApplicationContext _ctx;

        public CpltReactUtil(ReactApplicationContext reactContext) {
            super(reactContext);
            this._ctx = reactContext;
            this._mpEventListener = new HashMap<>();
        }

        @Override
        public String getName() {
            // JS reaches this module under this name.
            return "CpltReactUtil";
        }

        @ReactMethod
        public void invoke(final String func_addr, final String func_data, final Promise promise) {
            // Runs on whatever thread React calls the method on and waits for the SDK's answer;
            // the promise is always resolved, never rejected, even when the result is empty.
            String result = CpltUtil.invoke(func_addr,func_data);
            promise.resolve(result);
        }

        @ReactMethod
        public void asyncInvoke(final String func_addr, final String func_data,final Promise promise) {
            // The call is posted to the main looper, and the promise settles later when the
            // listener answers or at once if invoke returns false.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                public void run() {
                    // False means the SDK is not set up and the listener will never answer.
                    if (!CpltUtil.invoke(func_addr,func_data,new ICpltListener() {
                        @Override
                        public int OnResponse(int error_code, String message) {
                            // Code 0 resolves with the message; any other code rejects with the
                            // code as a string, so an error code of 3 gives the rejection code
                            // "3".
                            if(error_code == 0)
                                promise.resolve(message);
                            else
                                promise.reject(String.valueOf(error_code),message);
                            return 0;
                        }
                    })) {
                        // The "-1" code separates this case from SDK error codes, and the function
                        // address is the message.
                        promise.reject("-1", func_addr);
                    }
                }
            });
        }

        @ReactMethod
        public void addEventListener(final String eventName) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                public void run() {
                    // The first add for a name creates a listener, registers it with the SDK and
                    // sets its count to 1; later adds only raise the count, so the SDK sees one
                    // registration per name.
                    CCpltEventListener eventListener = _mpEventListener.get(eventName);
                    if(eventListener == null) {
                        eventListener = new CCpltEventListener(_ctx);
                        eventListener.addRef();
                        CpltUtil.addEventListener(eventName,eventListener);
                        _mpEventListener.put(eventName,eventListener);
                    } else {
                        eventListener.addRef();
                    }
                }
            });
        }

        @ReactMethod
        public void removeEventListener(final String eventName) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    CCpltEventListener eventListener = _mpEventListener.get(eventName);
                    if (eventListener != null) {
                        // Removing a name that was never added does nothing. After two adds and
                        // one remove the count is 1 and the listener stays; the second remove
                        // brings it to 0, unregisters it and drops it from the map.
                        int ref = eventListener.release();
                        if(ref == 0) {
                            CpltUtil.removeEventListener(eventName,eventListener);
                            _mpEventListener.remove(eventName);
                        }
                    }
                }
            });
        }

        private class CCpltEventListener implements ICpltEventListener {
            private ReactApplicationContext _ctx;
            /**
             * Changed only by addRef and release, which are called only from main-looper
             * runnables, so every change happens on one thread.
             */
            private int _refcount = 0;

            public CCpltEventListener(ReactApplicationContext reactContext) {
                this._ctx = reactContext;
            }

            @Override
            public void OnEvent(final String eventName, final String eventArgs) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                // Posting moves the emit onto the main thread, whatever thread the SDK calls
                // OnEvent on.
                mainHandler.post(new Runnable() {
                    public void run() {
                        // JS receives the event under the SDK's event name, with the argument
                        // string as its payload.
                        _ctx.getCatalystInstance().getJSModule(RCTNativeAppEventEmitter.class).emit(eventName,eventArgs);
                    }
                });
            }

            public int addRef() {
                this._refcount += 1;
                return this._refcount;
            }

            public int release() {
                this._refcount -= 1;
                return this._refcount;
            }
        }
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        // CpltReactUtil is the only native module this package provides.
        modules.add(new CpltReactUtil(reactContext));
        return modules;
    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The package adds no native views, only the module above.
        return Collections.emptyList();
    }
}
