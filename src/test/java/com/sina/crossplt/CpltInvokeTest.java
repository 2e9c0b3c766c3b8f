/*
 * Exercises CpltUtil.invoke in its three forms and the SDK's event listeners, after SetupSDK has
 * run with empty parameters. The plain form returns its answer directly. The listener form returns
 * whether the call was accepted and answers later on the main looper. The stream form reads its
 * input from a stream, and is used here to decode QR codes in NV21 frames. The event checks cover
 * the order of delivery and removal, and a listener added while another thread is delivering an
 * event.
 */
package com.sina.crossplt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.zalberio.JsSide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class CpltInvokeTest {

    @Before
    public void setUp() {
        CpltUtil.SetupSDK(RuntimeEnvironment.getApplication(), "{}");
    }

    @Test
    public void invokeBlockingAsynchronousAndWithStreams() throws Exception {
        // With empty parameters no package is registered, so checkUpdate answers an empty JSON
        // array at once.
        assertEquals("[]", CpltUtil.invoke("/react/checkUpdate", ""));

        List<Object> answer = new ArrayList<>();
        // The listener form returns true when the call is accepted; the answer itself comes later.
        assertTrue(CpltUtil.invoke("/react/install", "none.rn", (code, data) -> {
            answer.add(code);
            answer.add(data);
            answer.add(Looper.myLooper() == Looper.getMainLooper());
            return 0;
        }));
        // Waits for the asynchronous answer before its parts are read.
        JsSide.await(() -> !answer.isEmpty());
        assertNotEquals(0, answer.get(0));
        assertEquals("unknown package: none.rn", answer.get(1));
        // The answer is delivered on the main looper even though the call was made from the test
        // thread.
        assertEquals(true, answer.get(2));

        AtomicBoolean offMain = new AtomicBoolean(true);
        // Called from a thread other than main, the listener form refuses the call and returns
        // false.
        Thread worker = new Thread(() -> offMain.set(CpltUtil.invoke("/react/update", "", (code, data) -> 0)));
        worker.start();
        worker.join();
        assertFalse(offMain.get());

        // The crop is the whole 640x480 frame: left 0, top 0, width 640 and height 480.
        String crop = "{\"width\":640,\"height\":480,\"l\":0,\"t\":0,\"w\":640,\"h\":480}";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The frame is read from the input stream, and the text of the QR code inside the crop is
        // returned.
        assertEquals("hello crossplt", CpltUtil.invoke("/zxing/decode", crop,
                new ByteArrayInputStream(QrFrames.withQr("hello crossplt", 640, 480)), out));
        // A frame with no code decodes to an empty string.
        assertEquals("", CpltUtil.invoke("/zxing/decode", crop,
                new ByteArrayInputStream(QrFrames.blank(640, 480)), out));
        // Neither decode writes anything to the output stream.
        assertEquals(0, out.size());
        // A path nobody handles answers an empty string.
        assertEquals("", CpltUtil.invoke("/no/such/path", ""));
    }

    @Test
    public void eventListenersAreCalledInOrderUntilRemoved() throws Exception {
        List<String> heard = new ArrayList<>();
        ICpltEventListener first = (name, args) -> heard.add("first " + name + " " + args);
        ICpltEventListener second = (name, args) -> heard.add("second " + name + " " + args);
        assertTrue(CpltUtil.addEventListener("download", first));
        assertTrue(CpltUtil.addEventListener("download", second));

        CpltUtil.OnEvent("download", "{\"progress\":50}");
        CpltUtil.OnEvent("other", "{}");
        // Listeners run in the order they were added, and the event named other reaches neither of
        // them.
        assertEquals(List.of("first download {\"progress\":50}", "second download {\"progress\":50}"), heard);

        assertTrue(CpltUtil.removeEventListener("download", first));
        // A second removal finds nothing and returns false.
        assertFalse(CpltUtil.removeEventListener("download", first));
        CpltUtil.OnEvent("download", "done");
        assertEquals("second download done", heard.get(heard.size() - 1));
        // Two entries come from the first event and one from done, after first was removed.
        assertEquals(3, heard.size());

        // A listener added on the main thread while an event is delivered on another is kept.
        CountDownLatch delivering = new CountDownLatch(1);
        CountDownLatch added = new CountDownLatch(1);
        // This listener blocks delivery of its event until the main thread has added the late
        // listener.
        CpltUtil.addEventListener("sync", (name, args) -> {
            delivering.countDown();
            try {
                added.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // The event is delivered on a separate thread so that the main thread can add a listener
        // while it is in flight.
        Future<?> delivery = Executors.newSingleThreadExecutor().submit(() -> CpltUtil.OnEvent("sync", "1"));
        delivering.await();
        CpltUtil.addEventListener("sync", (name, args) -> heard.add("late " + args));
        added.countDown();
        // get() waits for the delivery to end and rethrows anything it threw.
        delivery.get();
        CpltUtil.OnEvent("sync", "2");
        // The late listener missed event 1, which was already being delivered, but received event
        // 2. The blocking listener adds nothing to heard.
        assertEquals(List.of("late 2"), heard.subList(3, heard.size()));
    }
}
