/*
 * Tests both forms of HttpUtils.download. The text form passes the body string to a callback, or
 * null on failure. The file form shows a progress dialog on an activity, writes the file, and
 * reports success on the main thread. serve and waitFor are shared with MainActivityTest. Servers
 * obtained through url are collected and stopped after each test.
 */
package com.caltania.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.cc.sjzl1.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    /**
     * Filled by url; stopServers stops each one after every test so ports and server threads are
     * released.
     */
    private final List<HttpServer> servers = new ArrayList<>();

    @After
    public void stopServers() {
        for (HttpServer server : servers) server.stop(0);
    }

    // 本机的 HTTP 服务：每个请求都以 status 应答，200 时带上 body
    public static HttpServer serve(int port, int status, byte[] body) throws Exception {
        // Port 0 asks the system for any free port; MainActivityTest passes the fixed port from
        // its URL instead.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            // A response length of -1 means no body, which is why body may be null whenever the
            // status is not 200.
            exchange.sendResponseHeaders(status, status == 200 ? body.length : -1);
            if (status == 200) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    // 等待后台线程，同时执行主线程上排队的任务
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms for at most 1000 rounds, about 10 seconds, idling the paused main
        // looper each time so callbacks posted there can run; the final assert fails the test on
        // timeout.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private String url(HttpServer server) {
        servers.add(server);
        // Any path works because the context on / handles every request.
        return "http://localhost:" + server.getAddress().getPort() + "/data";
    }

    @Test
    public void downloadsText() throws Exception {
        // The latch waits for both callbacks, which arrive after download returns.
        CountDownLatch done = new CountDownLatch(2);
        // Starting at unset tells a callback that passed null apart from one that never ran.
        AtomicReference<String> body = new AtomicReference<>("unset");
        AtomicReference<String> missing = new AtomicReference<>("unset");
        HttpUtils.download(url(serve(0, 200, "你好".getBytes(StandardCharsets.UTF_8))), text -> { body.set(text); done.countDown(); });
        HttpUtils.download(url(serve(0, 404, null)), text -> { missing.set(text); done.countDown(); });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("你好", body.get());
        assertNull(missing.get());
    }

    /**
     * Runs one file download and checks that the dialog is shown with its bottom bar. It then runs
     * whileRunning while the download is still active, waits for the result, and checks that the
     * dialog has been dismissed.
     */
    private Boolean downloadFile(Activity activity, String url, File file, Runnable whileRunning) throws Exception {
        AtomicReference<Boolean> result = new AtomicReference<>();
        HttpUtils.download(activity, url, file, success -> {
            // The result callback must run on the main looper.
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            result.set(success);
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.LLBottomBar).getVisibility());
        whileRunning.run();
        waitFor(() -> result.get() != null);
        assertFalse(dialog.isShowing());
        return result.get();
    }

    @Test
    public void downloadsFileWithProgressDialog() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        byte[] data = new byte[100000];
        // 100000 bytes of a repeating 0 to 255 pattern, so any lost or misplaced chunk fails the
        // array comparison.
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        File file = new File(activity.getFilesDir(), "data.bin");

        assertTrue(downloadFile(activity, url(serve(0, 200, data)), file, () -> {}));
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));

        // Reusing the same file checks that a failed download deletes the copy left by the earlier
        // success.
        assertFalse(downloadFile(activity, url(serve(0, 404, null)), file, () -> {}));
        assertFalse(file.exists());
    }

    @Test
    public void cancelStopsDownloadAndDeletesFile() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(activity.getFilesDir(), "data.bin");
        CountDownLatch cancelled = new CountDownLatch(1);
        // The handler declares 20000 bytes, sends only the first 10000, and then blocks until the
        // test has cancelled, so the cancel click is sure to land mid-download.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 20000);
            OutputStream out = exchange.getResponseBody();
            out.write(new byte[10000]);
            out.flush();
            try {
                cancelled.await();
                out.write(new byte[10000]);
            } catch (Exception ignored) {
            }
            exchange.close();
        });
        server.start();

        assertFalse(downloadFile(activity, url(server), file, () -> {
            try {
                // Waits until the first bytes reach the file, so cancel hits a download that is in
                // progress.
                waitFor(() -> file.length() > 0);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowDialog.getLatestDialog().findViewById(R.id.BTCancel).performClick();
            // Releases the handler only after the click; its second write may then fail on the
            // dropped connection, which is why it catches Exception.
            cancelled.countDown();
        }));
        // Cancel reports false and removes the partial file.
        assertFalse(file.exists());
    }
}
