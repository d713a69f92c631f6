/*
 * Runs HTTP downloads on a fresh single-thread executor per call, either returning the body as a
 * UTF-8 string or streaming it to a file behind a DownloadProgressDialog. The file path shares an
 * AtomicBoolean between the dialog's cancel button and the worker loop. It reports progress as
 * "hundredths|bytes" strings that the dialog parses and hands the result back on the activity's UI
 * thread.
 */
package com.caltania.core;

import android.app.Activity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class HttpUtils {
    /**
     * Calls back once on the worker thread: the body text on HTTP 200, or null on any other status
     * or exception.
     */
    private static void downloadAsync(String url, Callback<String> onDownloadComplete) {
        try {
            HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                onDownloadComplete.call(null);
                return;
            }

            byte[] data;
            try (InputStream inStream = connection.getInputStream()) {
                data = StreamUtils.copyToByteArray(inStream);
            }
            onDownloadComplete.call(new String(data, StandardCharsets.UTF_8));
        }
        catch (Exception e) {
            onDownloadComplete.call(null);
        }
    }

    public static void download(String url, Callback<String> onDownloadComplete) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> downloadAsync(url, onDownloadComplete));
        // shutdown lets the executor's thread end once the single task finishes.
        executor.shutdown();
    }

    private static void downloadAsync(String url, File destination, AtomicBoolean interruptRef, Callback<String> onPublishProgress, Callback<Boolean> onDownloadComplete) {
        try {
            HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                onDownloadComplete.call(false);
                return;
            }
            long fileSize = connection.getContentLengthLong();
            long bytesRead = 0;
            try (InputStream inStream = new BufferedInputStream(connection.getInputStream(), 1024 * 64); OutputStream outStream = new FileOutputStream(destination)) {
                byte[] buffer = new byte[1024 * 8];
                int read;
                // 每读取 512 次报告一次进度
                int chunkCounter = 512;
                while ((read = inStream.read(buffer)) != -1) {
                    // Cancellation is checked after each read, so the chunk just read is dropped
                    // and the loop stops.
                    if (interruptRef.get()) break;
                    outStream.write(buffer, 0, read);
                    bytesRead += read;
                    // Reports once every 512 reads, about 4 MiB when each read fills the 8 KiB
                    // buffer.
                    if (onPublishProgress != null && --chunkCounter <= 0) {
                        // With a known length, 4,194,304 of 10,485,760 bytes gives 4,194,304 *
                        // 10000 / 10,485,760 = 4000, sent as "4000|4194304" and shown as 40.00%.
                        // Without a length it sends -1, so the dialog goes indeterminate.
                        if (fileSize <= 0) {
                            onPublishProgress.call("-1|" + bytesRead);
                        } else {
                            int currentProgress = (int)(bytesRead * 10000 / fileSize);
                            currentProgress = Math.min(currentProgress, 10000);
                            onPublishProgress.call(currentProgress + "|" + bytesRead);
                        }
                        chunkCounter = 512;
                    }
                }
            }
            // Success needs no cancellation and, when the length is known, exactly that many bytes
            // written; an unknown length accepts whatever arrived.
            boolean success = !interruptRef.get() && (fileSize <= 0 || bytesRead == fileSize);
            onDownloadComplete.call(success);
        }
        catch (Exception e) {
            onDownloadComplete.call(false);
        }
    }

    /**
     * Shows the dialog directly, so it is called from the UI thread. onDownloadComplete then runs
     * on the UI thread, with true only for a complete, uncancelled download.
     */
    public static void download(Activity activity, String url, File destination, Callback<Boolean> onDownloadComplete) {
        DownloadProgressDialog dialog = new DownloadProgressDialog(activity);
        AtomicBoolean interruptRef = new AtomicBoolean();
        // The cancel button only raises the flag; the worker notices it on its next read, and the
        // completion path then closes the dialog.
        dialog.show(() -> interruptRef.set(true));

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> downloadAsync(url, destination, interruptRef, (progress) -> activity.runOnUiThread(() -> dialog.setProgress(progress)),
            (success) -> {
                // Runs on the worker thread before the UI post, so a failed or cancelled partial
                // file is already deleted when the callback receives false.
                if (!success && destination.isFile()) {
                    destination.delete();
                }
                activity.runOnUiThread(() -> {
                    dialog.close();
                    onDownloadComplete.call(success);
                });
        }));
        executor.shutdown();
    }
}
