/*
 * Tracks foreground and background switches to mark session boundaries, using one shared instance.
 * start creates the set of resumed activities and sends a session start. Until start runs,
 * onResume and onPause do nothing. When the last activity pauses, a delayed check marks the app as
 * in the background and sends a session end. A later resume that finds the app in the foreground
 * sends a new start. Each start clears the session id, so getSessionId creates a fresh random UUID
 * the next time it is called.
 */
package com.sina.simasdk.core.session;

import android.app.Activity;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.sina.simasdk.utils.SNLogUtils;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.UUID;

public class SNSessionMonitor {

    public interface SNSessionListener {
        void onSessionStart();

        void onSessionEnd();
    }

    private static SNSessionMonitor sessionInstance = new SNSessionMonitor();

    /**
     * Set only by checkIsOnBackground and cleared only by checkIsOnForeground, so repeated checks
     * never send a second end or a second start in a row.
     */
    private boolean mIsOnBackground = false;
    private String mstrSessionId = null;
    private HashSet<Activity> mActivitySet = null;
    /**
     * Held weakly, so once the listener is garbage collected, getListener returns null and
     * notifications stop silently.
     */
    private WeakReference<SNSessionListener> mListener = null;

    private SNSessionMonitor() {
    }

    public static SNSessionMonitor getInstance() {
        return sessionInstance;
    }

    public String getSessionId() {
        // Created lazily, because notifySessionStart sets the id back to null.
        if (mstrSessionId == null) {
            generateSessionId();
        }
        return mstrSessionId;
    }

    public void generateSessionId() {
        UUID uuid = UUID.randomUUID();
        mstrSessionId = uuid.toString();
    }

    /**
     * Only the first call after creation or stop has effect; after that the activity set and the
     * listener are set, so the listener is neither replaced nor notified again.
     */
    public void start(SNSessionListener listener) {
        // With a null listener, mListener stays null, so each later start passes this test again,
        // replaces the set and clears the session id.
        if (mActivitySet == null || mListener == null) {
            mActivitySet = new HashSet<>();

            if (listener != null) {
                mListener = new WeakReference<>(listener);
            }

            notifySessionStart();
        }
    }

    public void stop() {
        notifySessionEnd();
        // Drops the listener, so a later start takes a new one and starts a session.
        mListener = null;
    }

    @Nullable
    private SNSessionListener getListener() {
        return mListener == null ? null : mListener.get();
    }

    private void notifySessionStart() {
        SNSessionListener listener = getListener();
        // Clearing the id here gives each session start, including a return from the background,
        // its own UUID.
        mstrSessionId = null;
        if (listener != null) {
            listener.onSessionStart();
        }
    }

    private void notifySessionEnd() {
        SNSessionListener listener = getListener();
        if (listener != null) {
            listener.onSessionEnd();
        }
    }

    /// 在Activity.onResume方法中调用
    public void onResume(Activity activity) {
        if (mActivitySet != null) {
            mActivitySet.add(activity);
            if (mIsOnBackground) {
                checkIsOnForeground();
            }
        }
    }

    /// 在Activity.onPause方法中调用
    public void onPause(Activity activity) {
        // 上一个Activity onResume之前会调用当前Activity的onPause,所以需要延迟检测
        if (mActivitySet != null) {
            mActivitySet.remove(activity);
            if (mActivitySet.isEmpty()) {
                // new Handler() binds to the looper of the calling thread, so onPause must run on
                // a looper thread such as the main thread.
                Handler handler = new Handler();
                Runnable doInViewQueue = new Runnable() {
                    @Override
                    public void run() {
                        // Checks again after 500 ms. For example, if A pauses and B resumes 100 ms
                        // later, the set is no longer empty and no session end is sent.
                        if (mActivitySet.isEmpty()) {
                            checkIsOnBackground();
                        }
                    }
                };
                handler.postDelayed(doInViewQueue, 500);
            }
        }
    }

    private boolean checkIsOnForeground() {
        if (mIsOnBackground) {
            // If the process is not reported as foreground, the state stays background and no
            // start is sent; the next onResume tries again.
            if (SNLogUtils.isAppOnForeground()) {
                mIsOnBackground = false;
                notifySessionStart();
            }
        }
        return !mIsOnBackground;
    }

    private boolean checkIsOnBackground() {
        if (!mIsOnBackground) {
            mIsOnBackground = true;
            notifySessionEnd();
        }
        return mIsOnBackground;
    }
}
