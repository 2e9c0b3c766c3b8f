/*
 * Drives ZXingCaptureCamera on Robolectric's shadow camera, with a listener that records each
 * decode as "code:text". The scanner registers itself as the holder's callback. A surface change
 * sets the preview size and orientation, and each frame is decoded inside the listener's crop. The
 * camera is re-armed for another one-shot frame until the listener returns true. Destroying the
 * surface releases the camera, and recreating it starts a new preview. Further cases cover
 * autofocus, which asks again 2 seconds after each answer until the preview stops, and cameras
 * that are missing or cannot be opened.
 */
package com.sina.crossplt.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;

import com.sina.crossplt.CpltUtil;
import com.sina.crossplt.QrFrames;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
@RunWith(RobolectricTestRunner.class)
public class ZXingCaptureCameraTest {
    /**
     * Every call to OnImageDecode, as error code and text joined by a colon.
     */
    private final List<String> decoded = new ArrayList<>();
    /**
     * The crop the listener returns; set to null, the whole frame is decoded.
     */
    private Rect crop;
    /**
     * Returned by OnImageDecode: true asks the scanner to stop.
     */
    private boolean stopOnDecode;
    private final IZXingListener listener = new IZXingListener() {
        @Override
        public Rect OnImageCropper(int nImageWidth, int nImageHeight) {
            return crop;
        }

        @Override
        public boolean OnImageDecode(int nErrorCode, String strResult) {
            decoded.add(nErrorCode + ":" + strResult);
            return stopOnDecode;
        }
    };
    private Application app;
    private FakeSurfaceHolder holder;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CpltUtil.SetupSDK(app, "{}");
        // Robolectric's SurfaceView holder is a FakeSurfaceHolder, which lets surface events be
        // emitted by hand.
        holder = (FakeSurfaceHolder) new SurfaceView(app).getHolder();
    }

    /** A scanner previewing on the back camera, its surface made. */
    private ZXingCaptureCamera scanning() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers a back camera at id 0 so that opening the camera succeeds.
        ShadowCamera.addCameraInfo(0, back);
        ZXingCaptureCamera scanner = new ZXingCaptureCamera(app, listener);
        scanner.startPreview(holder);
        // startPreview registers the scanner as a callback on the holder.
        assertTrue(holder.getCallbacks().contains(scanner));
        // The surface is created by calling the scanner directly.
        scanner.surfaceCreated(holder);
        return scanner;
    }

    private static Camera camera(ZXingCaptureCamera scanner) throws Exception {
        // The scanner's camera is read from its private mCamera field by reflection.
        Field field = ZXingCaptureCamera.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        return (Camera) field.get(scanner);
    }

    /** One frame as the camera delivers it: the one-shot callback is cleared first. */
    private static void deliver(Camera camera, ZXingCaptureCamera scanner, byte[] frame) {
        // Clearing the one-shot callback first means that a later invokePreviewCallback only
        // reaches the scanner if the scanner has armed it again.
        camera.setOneShotPreviewCallback(null);
        scanner.onPreviewFrame(frame, camera);
    }

    @Test
    public void decodesFramesUntilTheListenerStops() throws Exception {
        ZXingCaptureCamera scanner = scanning();
        Camera camera = camera(scanner);
        assertTrue(shadowOf(camera).isPreviewing());
        assertSame(holder, shadowOf(camera).getPreviewDisplay());
        // A portrait 1080x1920 surface leads to a 640x480 preview turned by 90 degrees.
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 1080, 1920);
        assertEquals(640, camera.getParameters().getPreviewSize().width);
        assertEquals(480, camera.getParameters().getPreviewSize().height);
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        assertTrue(shadowOf(camera).isPreviewing());

        // Only the listener's crop is decoded.
        crop = new Rect(0, 0, 120, 120);
        // The QR code for "outside" is 21 modules plus a 4-module margin on each side, 29 modules
        // in all, drawn at 4 pixels each, or 116 pixels. Centred, it starts at x 262 and y 182,
        // well outside the 120x120 crop, so nothing is decoded or recorded.
        shadowOf(camera).invokePreviewCallback(QrFrames.withQr("outside", 640, 480));
        crop = null;
        // A blank frame, and a listener answering false, each arm the next frame.
        deliver(camera, scanner, QrFrames.blank(640, 480));
        shadowOf(camera).invokePreviewCallback(QrFrames.withQr("one", 640, 480));
        deliver(camera, scanner, QrFrames.withQr("two", 640, 480));
        stopOnDecode = true;
        shadowOf(camera).invokePreviewCallback(QrFrames.withQr("https://pay.example/t/42", 640, 480));
        // Frames with no code inside the crop never reach the listener, so only the three decoded
        // codes are recorded.
        assertEquals(List.of("0:one", "0:two", "0:https://pay.example/t/42"), decoded);
        // The listener's true answer stops the preview.
        assertFalse(shadowOf(camera).isPreviewing());

        // Destroying the surface releases the camera.
        scanner.surfaceDestroyed(holder);
        assertTrue(shadowOf(camera).isReleased());

        // The surface comes back on resume: the preview restarts and its frames reach the listener.
        scanner.surfaceCreated(holder);
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 1080, 1920);
        // The camera is read again, as the restarted preview may hold a new Camera object.
        shadowOf(camera(scanner)).invokePreviewCallback(QrFrames.withQr("again", 640, 480));
        assertEquals("0:again", decoded.get(decoded.size() - 1));
    }

    @Test
    public void autofocusAsksAgainAfterEachAnswerUntilThePreviewStops() throws Exception {
        ZXingCaptureCamera scanner = scanning();
        Camera camera = camera(scanner);
        // A focus request is made as soon as the preview starts.
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        // Answering clears the shadow's request flag; the next request is only posted, 2 seconds
        // later.
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After 2 seconds on the main looper the posted request has run.
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());

        shadowOf(camera).invokeAutoFocusCallback(false, camera);
        scanner.stopPreivew();
        // stopPreivew removed the request posted by the last answer, so none is made even after 5
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());
    }

    /** A camera that another app holds: opening it fails. */
    @Implements(Camera.class)
    public static class ShadowBusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            // Opening throws, as the platform does when another client holds the camera.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = ShadowBusyCamera.class)
    public void withoutAUsableCameraTheListenerGets2002() {
        // With no camera info at all, there is no camera to open.
        ShadowCamera.clearCameraInfo();
        new ZXingCaptureCamera(app, listener).startPreview(holder);
        // The listener gets error code 2002 with empty text.
        assertEquals(List.of("2002:"), decoded);
        // A scanner that failed to start leaves no callback on the holder.
        assertTrue(holder.getCallbacks().isEmpty());

        // A camera held by another app is reported the same way.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // Here a camera is listed, but opening it throws.
        new ZXingCaptureCamera(app, listener).startPreview(holder);
        assertEquals(List.of("2002:", "2002:"), decoded);
    }
}
