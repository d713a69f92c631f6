/*
 * Shows a bare status text while the game data file downloads into app storage, then decrypts that
 * file in place with the package name as key and shows a ready or failed message.
 */
package com.caltania;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.caltania.core.GameDataCrypto;
import com.caltania.core.HttpUtils;
import com.cc.sjzl1.R;

import java.io.File;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView statusText = new TextView(this);
        setContentView(statusText);

        // 下载游戏数据，成功后用包名解密
        File gameData = new File(getFilesDir(), "game.dat");
        HttpUtils.download(this, getString(R.string.game_data_url), gameData, (success) -> {
            // Short-circuit && skips decryption when the download failed, so a missing or partial
            // file is never decrypted.
            boolean ready = success && GameDataCrypto.decryptFile(gameData, getPackageName());
            statusText.setText(ready ? R.string.game_data_ready : R.string.game_data_failed);
        });
    }
}
