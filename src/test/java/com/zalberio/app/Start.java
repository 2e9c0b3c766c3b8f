package com.zalberio.app;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactRootView;
import com.zalberio.JsSide;
import com.zalberio.lib.SRModuleViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TreeSet;

/**
 * The app's start, with Robolectric as the Android host: the launcher opens MainActivity, on the
 * module named by -Dmodule when one is given, and what the screen mounted is printed.
 * Run as the README says: mvn -q test -Dtest=Start -Dmodule=news
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // An unset or empty -Dmodule puts no extra on the intent, so MainActivity starts as a
        // plain launcher tap would start it.
        String module = System.getProperty("module", "");
        if (!module.isEmpty()) {
            launcher.putExtra(SRModuleViewActivity.INTENT_KEY_MODULE_NAME, module);
        }
        // setup() runs the activity through create, start, post-create, resume and visible.
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        ReactRootView root = JsSide.mounted(screen);
        Bundle props = root.getAppProperties();
        System.out.println("component:    " + root.getJSModuleName());
        System.out.println("bundle file:  " + root.getReactInstanceManager().getJSBundleFile());
        System.out.println("launch props:");
        // The keys are sorted so the printout does not follow the Bundle's hash order.
        for (String key : new TreeSet<>(props.keySet())) {
            // A prop that is not a String prints as null, because that is what Bundle.getString
            // gives for it.
            System.out.println("  " + key + " = " + props.getString(key));
        }
    }
}
