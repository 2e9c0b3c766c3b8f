package com.sina.crossplt.zxing;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

/**
 * Keeps the camera focusing while the preview runs: where the focus mode is auto or macro it asks
 * the camera to focus, and asks again a short while after each answer, until stop.
 */
@SuppressWarnings("deprecation")
final class AutoFocusManager implements Camera.AutoFocusCallback {

	/**
	 * Pause between one focus answer and the next request. After an answer, the next request
	 * appears only once 2 s of main-looper time have passed.
	 */
	private static final long AUTO_FOCUS_INTERVAL_MS = 2000L;

	private final Camera camera;
	private final boolean useAutoFocus;
	/**
	 * Bound to the main looper, so the repeat request runs on the main thread, whatever thread
	 * delivers onAutoFocus.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean stopped;

	private final Runnable focusAgain = new Runnable() {
		@Override
		public void run() {
			requestFocus();
		}
	};

	AutoFocusManager(Context context, Camera camera) {
		this.camera = camera;
		String focusMode = camera.getParameters().getFocusMode();
		// Only auto and macro take autoFocus calls. Under any other mode no request is ever made,
		// and stop cancels nothing.
		useAutoFocus = Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode)
				|| Camera.Parameters.FOCUS_MODE_MACRO.equals(focusMode);
		requestFocus();
	}

	private synchronized void requestFocus() {
		if (useAutoFocus && !stopped) {
			camera.autoFocus(this);
		}
	}

	@Override
	public synchronized void onAutoFocus(boolean success, Camera theCamera) {
		// Checked under the same lock as stop, so an answer arriving after stop posts nothing. A
		// repeat already posted is removed by stop.
		if (!stopped) {
			handler.postDelayed(focusAgain, AUTO_FOCUS_INTERVAL_MS);
		}
	}

	synchronized void stop() {
		stopped = true;
		handler.removeCallbacks(focusAgain);
		if (useAutoFocus) {
			camera.cancelAutoFocus();
		}
	}
}
