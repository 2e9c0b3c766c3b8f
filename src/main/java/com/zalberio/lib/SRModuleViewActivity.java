/*
 * Hosts one React Native module per screen. onCreate turns the intent extras into an SRURI, and
 * initWithURI resolves it through SRRouter to an SRSource and registers the screen with
 * SRMsgCenter under a fresh module id. initReactNative then mounts the module in a ReactRootView.
 * Outside debug mode, each screen's instance-manager/root-view pair is taken from, or returned to,
 * a static pool keyed by bundle file, so a later screen for the same bundle reuses a running
 * instance. Lifecycle, back, new-intent and permission callbacks go to that instance manager, and
 * events from JavaScript finish the screen, start another screen of the same class, or swap the
 * module in place.
 */
package com.zalberio.lib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;
import com.facebook.react.shell.MainReactPackage;
import com.sina.crossplt.CpltReactApp;
import com.sina.crossplt.ICpltListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Subclasses supply the debug flag and the CpltReactApp, which both resolves bundle names and is
 * added as a package to every instance it builds.
 */
public abstract class SRModuleViewActivity extends Activity  implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {
    /**
     * Set by initReactNative from the current pair and cleared in onDestroy, so callbacks that run
     * with no mounted module skip it when null.
     */
    protected ReactInstanceManager mReactInstanceManager;
    protected ReactRootView reactRootView;
    /**
     * Created once per screen on the first initReactNative; replacePage empties it and reuses it
     * for the next module.
     */
    private ViewGroup mRootView;

    protected abstract boolean getDebugMode();

    /**
     * Read once in onCreate; it picks the pool key, whether a bundle file is set, and whether a
     * finished pair is pooled or destroyed.
     */
    private boolean mDebugMode = false;

    protected CpltReactApp cpltReactApp = null;

    protected abstract CpltReactApp getCpltReactApp();

    @Nullable
    private PermissionListener mPermissionListener;

    public static final String INTENT_KEY_MODULE_NAME = "module_name";
    public static final String INTENT_KEY_MODULE_PATH = "module_path";
    public static final String INTENT_KEY_FROM_MODULE_ID = "from_module_id";
    public static final String INTENT_KEY_FROM_NAVITYPE = "from_navitype";

    /**
     * Shared by every screen in the process and only incremented, so each initWithURI call makes a
     * new module id.
     */
    private static int mInstanceCount = 0;
    private String moduleID;
    private SRURI uri;
    private int naviType;
    private SRSource source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before anything else, because initReactNative and the pool both branch on it.
        mDebugMode = getDebugMode();

        //获取URI
        Intent intent =getIntent();
        String moduleName = intent.getStringExtra(INTENT_KEY_MODULE_NAME);
        String modulePath =  intent.getStringExtra(INTENT_KEY_MODULE_PATH);
        String fromModuleID = intent.getStringExtra(INTENT_KEY_FROM_MODULE_ID);
        // A missing extra gives -1, which is passed on to JavaScript as the string "-1".
        int fromNaviType = intent.getIntExtra(INTENT_KEY_FROM_NAVITYPE,-1);

        uri = new SRURI(moduleName,modulePath);
        uri.fromModuleID = fromModuleID;
        uri.fromNaviType = fromNaviType;

        SLog.e("------------moduleName = "+moduleName+" , modulePath = "+modulePath);
        SLog.e("------------"+uri.toString());

        // Must run before initReactNative, which reads the source and moduleID that this call
        // sets.
        initWithURI(uri);

        //初始化RN
        initReactNative(savedInstanceState);
    }


    /**
     * Optional extra launch props; initReactNative writes its fixed keys after these, so a prop
     * with the same name, such as moduleID, is overwritten.
     */
    protected Map<String,String> getInitProps(Bundle savedInstanceState) {
        return null;
    }

    /**
     * Pool of idle pairs, keyed by bundle file path in release mode or by main component name in
     * debug mode; onDestroy and replacePage add to it, and initReactNative takes from it.
     */
    public static Map<String,List<ReactNativeCache>> sFreeMapReactCache = null;
    /**
     * Builds and pools a pair before any screen needs it, in release mode only. It has no
     * component and no props until a screen remounts it, and it is found only if the name given
     * equals the path getJSBundleFile returns for that module.
     */
    public void prerollReact(final String jsBundleFileName) {
        if (!mDebugMode) {
            if (sFreeMapReactCache == null) {
                sFreeMapReactCache = new HashMap<String,List<ReactNativeCache>>();
            }
            ReactNativeCache cache = ReactNativeCache.create(getApplication(),
                    null,
                    jsBundleFileName,
                    getReactPackage(),
                    getCpltReactApp(),
                    null,
                    null, false);
            if (cache != null) {
                if (jsBundleFileName != null && jsBundleFileName.length() > 0) {
                    List<ReactNativeCache> lst = sFreeMapReactCache.get(jsBundleFileName);
                    if (lst == null) {
                        lst = new ArrayList<ReactNativeCache>();
                        sFreeMapReactCache.put(jsBundleFileName, lst);
                    }
                    lst.add(cache);
                }
            }
        }
    }

    /**
     * The pool key this screen's pair was taken under and is returned under.
     */
    private String _RNCache_Key;
    private ReactNativeCache _RNCache;
    private void initReactNative(Bundle savedInstanceState) {
        SLog.e(" initReactNative  "+source.getJSBundleFileName()+" , source.mName = "+source.mName);
        String mainModuleName = null;
        String jsBundleFile = null;
        // Debug mode keys by the main component name and loads no bundle file; release mode keys
        // by the installed bundle file path.
        if (mDebugMode) {
            mainModuleName = getMainComponentName(source.mName);
            _RNCache_Key = mainModuleName;
        } else {
            jsBundleFile = getJSBundleFile(source.mName);
            _RNCache_Key = jsBundleFile;
        }

        // The JavaScript component to mount comes from CpltReactApp for the source name.
        String componentName = getCpltReactApp().getJSBundleRN(source.mName);

        //DEBUG 模式下，非 http 源直接使用 source.mName 作为组件名
        if (mDebugMode && !source.mName.startsWith("http")) {
            componentName = source.mName;
        }

        Map<String,String> initProps = getInitProps(savedInstanceState);
        Bundle bundle = new Bundle();
        if (initProps != null) {
            // Every init prop is copied as a string into the launch options bundle.
            for (Iterator<Map.Entry<String,String>> it = initProps.entrySet().iterator(); it.hasNext();){
                Map.Entry<String,String> item = it.next();
                bundle.putString(item.getKey(), item.getValue());
            }
        }

        bundle.putString("moduleName", uri.mModuleName);
        bundle.putString("modulePath", uri.mModulePath);
        bundle.putString("moduleID", moduleID);
        bundle.putString("sourceUrl", source.mUrl);
        bundle.putString("fromModuleID", uri.fromModuleID);
        // Bundle extras here are strings only, so the int is sent as text, e.g. 2 becomes "2".
        bundle.putString("fromNaviType", String.valueOf(uri.fromNaviType));

        SLog.e("moduleID ："+moduleID);
        SLog.e("launchOptions ：");
        SLog.e(uri.toString());
        SLog.e(source.toString());
        SLog.e("componentName = "+componentName);

        if (sFreeMapReactCache == null) {
            sFreeMapReactCache = new HashMap<String,List<ReactNativeCache>>();
        }

        // An empty key skips the pool, as in debug mode with the default getMainComponentName.
        // Otherwise the oldest idle pair for the key is taken, since returns go to the end of the
        // list.
        if (_RNCache_Key != null && _RNCache_Key.length() > 0) {
            List<ReactNativeCache> lst = sFreeMapReactCache.get(_RNCache_Key);
            if (lst != null && lst.size() > 0) {
                _RNCache = lst.remove(0);
            }
        }

        if (_RNCache != null) {
            // A pooled pair keeps its running instance and only gets a new root view with this
            // module's component and props.
            _RNCache.reCreateReactRootView(componentName, bundle);
        } else {
            _RNCache = ReactNativeCache.create(getApplication(),
                    mainModuleName,
                    jsBundleFile,
                    getReactPackage(),
                    getCpltReactApp(),
                    componentName,
                    bundle,
                    mDebugMode);
        }
        mReactInstanceManager = _RNCache.getReactInstanceManager();
        // This screen is both the host activity and the back handler the instance manager calls
        // when JavaScript does not handle back.
        mReactInstanceManager.onHostResume(this, this);

        reactRootView = _RNCache.getReactRootView();
        // Only the first call creates and sets the content view; a replaced module lands in the
        // same container.
        if (mRootView == null) {
            mRootView = new RelativeLayout(this);
            this.setContentView(mRootView);
        }
        // Added on every call, so a replaced module's view takes the place of the removed one.
        mRootView.addView(reactRootView);
    }

    /**
     * Couples one ReactInstanceManager with the ReactRootView that runs on it, so both can be
     * pooled and reused together.
     */
    private static class ReactNativeCache  {
        private ReactInstanceManager mReactInstanceManager;
        private ReactRootView mReactRootView;
        public ReactNativeCache(ReactInstanceManager mRN, ReactRootView reactRootView) {
            this.mReactInstanceManager = mRN;
            this.mReactRootView = reactRootView;
        }

        public ReactInstanceManager getReactInstanceManager() {
            return mReactInstanceManager;
        }

        public ReactRootView getReactRootView() {
            return mReactRootView;
        }

        /**
         * The old view is unmounted before a new one is started on the same instance manager, so
         * only one view per pair runs a component. The new view takes the old view's context,
         * which is the application for pairs made by create.
         */
        public void reCreateReactRootView(String componentName, Bundle bundle) {
            Context ctx = mReactRootView.getContext();
            mReactRootView.unmountReactApplication();
            mReactRootView = new ReactRootView(ctx);
            mReactRootView.startReactApplication(mReactInstanceManager, componentName, bundle);
        }

        public static ReactNativeCache create(Application application,
                                              String mainModuleName,
                                              String jsBundleFile,
                                              List<ReactPackage> reactPackageList,
                                              CpltReactApp cpltReactApp,
                                              String componentName,
                                              Bundle launchOptions, Boolean mDebugMode) {
            // Packages are added in order: main, ZalbeRio, the CpltReactApp, then the subclass
            // packages. Developer support follows the debug flag.
            ReactInstanceManager.Builder builder = ReactInstanceManager.builder()
                    .addPackage(new MainReactPackage())//主包
                    .addPackage(new ZalbeRioPackage())//自定义的包
                    .addPackage(cpltReactApp)
                    .setApplication(application)
                    .setJSMainModuleName(mainModuleName)
                    .setUseDeveloperSupport(mDebugMode)
                    .setInitialLifecycleState(LifecycleState.BEFORE_CREATE);

            //传入自定义的RN组件
            for (ReactPackage react :reactPackageList){
                builder.addPackage(react);
            }
            // With no bundle file, as in debug mode, the builder is left with only the main module
            // name.
            if (jsBundleFile != null) {
                builder.setJSBundleFile(jsBundleFile);
            }

            ReactInstanceManager mReactInstance = builder.build();

            // Built on the application context, so a pooled view holds no reference to the screen
            // that made it.
            ReactRootView reactRootView = new ReactRootView(application);

            reactRootView.startReactApplication(mReactInstance, componentName, launchOptions);

            return new ReactNativeCache(mReactInstance, reactRootView);
        }
    }

    /*********以下为自定义运行时配置*******/
    //获取自定义的RN模块列表
    protected List<ReactPackage> getReactPackage(){
        // By default no extra packages are added.
        return new ArrayList<ReactPackage>();
    }

    //通过参数name，返回主组件名
    protected String getMainComponentName(String name) {
        // This default yields an empty debug pool key, so debug screens never reuse a pair.
        return "";
    }

    //根据Package包名获取RN组件名
    private String getJSBundleRN(String pkgName){
        return getCpltReactApp().getJSBundleRN(pkgName);
    }

    //根据Package包名获取JSBundleFile文件名【生产环境】
    private String getJSBundleFile(String pkgName){
        // The path and name are read before the install call starts, and the install result is
        // ignored.
        String jsBundleFile = getCpltReactApp().getJSBundleFile(pkgName);
        String jsBundleName =  getCpltReactApp().getJSBundleName(pkgName);
        getCpltReactApp().installJSBundleFile(pkgName, new ICpltListener() {
            @Override
            public int OnResponse(int i, String s) {
                return 0;
            }
        });
        SLog.e("--- jsBundleFile pkg = "+pkgName);
        SLog.e("--- jsBundleFile = "+jsBundleFile+" , jsBundleName = "+jsBundleName);
        return jsBundleFile;
    }
    /*****************以上**********************/

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key opens the developer options dialog whenever a module is mounted.
        if (keyCode == KeyEvent.KEYCODE_MENU && mReactInstanceManager != null) {
            mReactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
    @Override
    public void onNewIntent(Intent intent) {
        if (mReactInstanceManager != null) {   //防止空指针
            mReactInstanceManager.onNewIntent(intent);
        } else {
            super.onNewIntent(intent);
        }
    }
    @Override
    public void onBackPressed() {
        // JavaScript gets back first; if it does not handle it, React Native calls
        // invokeDefaultOnBackPressed.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The system back runs and the screen leaves the message center, so later broadcasts skip it.
     */
    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
        SRMsgCenter.getInstance().removeModuleObserverWithKey(this.moduleID);

    }

    @Override
    protected void onDestroy() {
        // A destroyed screen leaves the message center, so no event reaches it.
        SRMsgCenter.getInstance().removeModuleObserverWithKey(this.moduleID);

        // In release mode the pair is paused and returned to the pool under its key for the next
        // screen with the same bundle; the pool map exists because initReactNative created it.
        if (!mDebugMode) {
            if (_RNCache_Key != null && _RNCache_Key.length() > 0) {
                List<ReactNativeCache> lst = sFreeMapReactCache.get(_RNCache_Key);
                if (lst == null) {
                    lst = new ArrayList<ReactNativeCache>();
                    sFreeMapReactCache.put(_RNCache_Key, lst);
                }
                _RNCache.getReactInstanceManager().onHostPause();
                lst.add(_RNCache);
            }
        } else {
            // A debug pair is never pooled, so its host is destroyed with the screen.
            _RNCache.getReactInstanceManager().destroy();
        }

        // The root view is detached so the pooled view can be attached to another screen's
        // container.
        mRootView.removeView(reactRootView);
        _RNCache = null;
        mReactInstanceManager = null;
        reactRootView = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mReactInstanceManager != null) {


            mReactInstanceManager.onHostPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mReactInstanceManager != null) {


            mReactInstanceManager.onHostResume(this, this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mReactInstanceManager.onActivityResult(this, requestCode, resultCode, data);
    }


    //---------------------------------------------------------------------------------------------

    @Override
    public void requestPermissions(
        String[] permissions,
        int requestCode,
        PermissionListener listener) {
        // The listener is kept until a result returns true; below Android M no request is sent.
        mPermissionListener = listener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.requestPermissions(permissions, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        // A listener that returns false stays for later results.
        if (mPermissionListener != null && mPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            mPermissionListener = null;
        }
    }

    //---------------------------------------------------------------------------------------------

    private void initWithURI(SRURI uri) {

        // The router maps the module name to a bundle source.
        this.source = SRRouter.getInstance().sourceFromURi(uri);

        mInstanceCount ++;
        // The id is the module name plus the global count, e.g. the third screen opened with
        // module "news" gets "news3".
        this.moduleID = uri.mModuleName+mInstanceCount;

        // An id already registered is left as it is, because addModuleObserver keeps the first
        // entry.
        SRMsgCenter.getInstance().addModuleObserver(this.moduleID,this);

        SLog.e("initWithURI source = "+this.source.toString());
    }

    public void sendAppEventToJs(String name, Object body) {
        // With no React context yet, the event is dropped rather than queued.
        if (mReactInstanceManager.getCurrentReactContext() != null) {
            mReactInstanceManager
                    .getCurrentReactContext()
                    .getJSModule(RCTNativeAppEventEmitter.class)
                    .emit(name, body);

        }
    }

    public boolean processNotificationFromJs(String eventName, ReadableMap body) {

        boolean rst = true;

        // Names are matched ignoring case; true is returned for navigate, close and pop.
        if (SRMsgCenter.kSRJsEventNavi.equalsIgnoreCase(eventName)) {

            //导航到新模块
            this.naviToModule(eventName, body);
        } else if (SRMsgCenter.kSRJsEventClose.equalsIgnoreCase(eventName) || SRMsgCenter.kSRJsEventPop.equalsIgnoreCase(eventName)) {

            //返回
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                    SRMsgCenter.getInstance().removeModuleObserverWithKey(moduleID);
                }
            });

        } else {

            // Any other event is reported as not handled.
            rst = false;
        }

        return rst;
    }

    private void naviToModule(String eventName, ReadableMap body) {

        SRURI uri = new SRURI();
        uri.mModuleName = body.getString("moduleName");
        uri.mModulePath = body.getString("modulePath");
        uri.fromModuleID = this.moduleID;
        int naviType = body.getInt("naviType");
        uri.fromNaviType = naviType;

        SLog.e("启动新的activity uri = "+uri);

        // Only a replace keeps this screen; every other navi type, known or not, starts a new
        // screen.
        if (naviType == SRMsgCenter.SRJsEventNaviType.SRJsEventNaviReplace) {
            //替换新的视图
            replacePage(uri);

        } else if (naviType == SRMsgCenter.SRJsEventNaviType.SRJsEventNaviDefault) {

            this.openNewModule(uri);
        } else if (naviType == SRMsgCenter.SRJsEventNaviType.SRJsEventNaviModal) {

            this.openNewModule(uri);
        } else if (naviType == SRMsgCenter.SRJsEventNaviType.SRJsEventNaviNone) {

            this.openNewModule(uri);
        } else {

            this.openNewModule(uri);
        }
    }

    private void replacePage(SRURI _uri) {

        SLog.e("replacePage "+_uri.toString());

        //移除旧模块的观察者
        SRMsgCenter.getInstance().removeModuleObserverWithKey(this.moduleID);


        // The replaced screen keeps the module id it was opened from, not the id of the module it
        // replaces.
        String fromModuleId = this.uri.fromModuleID;
        this.uri = _uri;
        this.uri.fromModuleID = fromModuleId;

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                //初始化
                initWithURI(uri);

                // initWithURI has already set the new source and id, so the views can go and the
                // old pair is paused before it is released.
                mRootView.removeAllViews();
                mReactInstanceManager.onHostPause();
                // The current pair is let go as onDestroy lets it go, so initReactNative takes or
                // builds the pair for the new module's bundle.
                if (!mDebugMode) {
                    if (_RNCache_Key != null && _RNCache_Key.length() > 0) {
                        List<ReactNativeCache> lst = sFreeMapReactCache.get(_RNCache_Key);
                        if (lst == null) {
                            lst = new ArrayList<ReactNativeCache>();
                            sFreeMapReactCache.put(_RNCache_Key, lst);
                        }
                        lst.add(_RNCache);
                        _RNCache = null;
                    }
                } else {
                    _RNCache.getReactInstanceManager().destroy();
                    _RNCache = null;
                }
                // Builds or takes the new module's pair with no saved state and adds its view to
                // the emptied container.
                initReactNative(null);
                mReactInstanceManager.onHostResume(SRModuleViewActivity.this, SRModuleViewActivity.this);
            }
        });
    }

    private void openNewModule(SRURI _uri) {

        // Starts the same concrete class, so the subclass overrides apply on the new screen too;
        // the extras match what onCreate reads.
        Intent intent = new Intent(this, this.getClass());
        intent.putExtra(SRModuleViewActivity.INTENT_KEY_MODULE_NAME, _uri.mModuleName);
        intent.putExtra(SRModuleViewActivity.INTENT_KEY_MODULE_PATH, _uri.mModulePath);
        intent.putExtra(SRModuleViewActivity.INTENT_KEY_FROM_MODULE_ID, _uri.fromModuleID);
        intent.putExtra(SRModuleViewActivity.INTENT_KEY_FROM_NAVITYPE, _uri.fromNaviType);
        startActivity(intent);
    }

}
