/*
 * Robolectric tests that run MainActivity against a local HTTP server bound to the port taken from
 * the configured game data URL, then check the status text and the file left in app storage. The
 * run helper starts the server, launches the activity, polls until the expected text appears, and
 * stops the server in finally so the port is free for the next test even when waiting fails.
 */
package com.caltania;

import static com.caltania.core.HttpUtilsTest.serve;
import static com.caltania.core.HttpUtilsTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltania.core.GameDataCryptoTest;
import com.cc.sjzl1.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // 在设置项的端口上应答，启动 MainActivity 并等到它显示结果
    private MainActivity run(int status, byte[] body, int expectedText) throws Exception {
        String url = RuntimeEnvironment.getApplication().getString(R.string.game_data_url);
        HttpServer server = serve(Uri.parse(url).getPort(), status, body);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The activity's only view is the TextView it set as content, so it is the first child
            // of the content frame.
            TextView text = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            String expected = activity.getString(expectedText);
            // waitFor also drains the main looper, which is where the download callback sets this
            // text.
            waitFor(() -> expected.contentEquals(text.getText()));
            return activity;
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void downloadsAndDecryptsGameData() throws Exception {
        byte[] plain = "游戏数据 game data".getBytes("UTF-8");
        // The body is encrypted with the same package name that getPackageName returns, so
        // decryption must restore plain exactly.
        MainActivity activity = run(200, GameDataCryptoTest.encrypt(plain, "com.cc.sjzl1"), R.string.game_data_ready);
        assertArrayEquals(plain, Files.readAllBytes(new File(activity.getFilesDir(), "game.dat").toPath()));
    }

    @Test
    public void failedDownloadSaysFailedAndLeavesNoFile() throws Exception {
        // With a 404 status, serve sends no body, so the null body is never read.
        MainActivity activity = run(404, null, R.string.game_data_failed);
        assertFalse(new File(activity.getFilesDir(), "game.dat").exists());
    }
}
