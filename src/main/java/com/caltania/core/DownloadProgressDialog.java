/*
 * Wraps a full-screen, non-cancelable Android dialog that shows download progress as a circular
 * indicator, a percentage text and a transfer speed. The dialog is built lazily on the first show
 * and then reused. show resets the speed clock and the progress before displaying it. setProgress
 * takes strings of the form "progress|bytes", where progress is in hundredths of a percent or -1
 * for unknown. close or closeOnUiThread dismisses it, and since every call touches the dialog's
 * views, they belong on the UI thread.
 */
package com.caltania.core;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cc.sjzl1.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.caltania.math.Mathf;

public class DownloadProgressDialog {
    private final Activity activity;
    private Dialog dialog;
    /**
     * Wall-clock millis at which speed measurement began; 0 means not started, and the next
     * setProgress call stamps the current time.
     */
    private long downloadStartTime;

    public DownloadProgressDialog(Activity activity) {
        this.activity = activity;
    }

    private void create() {
        // Built once per instance, so later shows reuse the same views and any listener set
        // earlier.
        if (dialog != null) return;
        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.download_progress_dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            // Clearing these two flags lets the dialog window receive touches and focus, so its
            // cancel button can be pressed.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    public void show(int textResId){
        show(textResId, null);
    }

    public void show(Runnable onCancelCallback) {
        show(0, onCancelCallback);
    }

    public void show(int textResId, Runnable onCancelCallback) {
        // A second show while visible is ignored, so its text and cancel callback are not applied.
        if (isShowing()) return;
        close();
        if (dialog == null) create();
        // A value of 0, as passed by the callback-only overload, keeps whatever text the layout or
        // an earlier show left.
        if (textResId > 0) {
            TextView textView = dialog.findViewById(R.id.TextView);
            textView.setText(textResId);
        }
        this.downloadStartTime = 0; // 重置开始时间
        // setProgress(0) becomes "0|0", which shows 0.00% and also stamps downloadStartTime with
        // the current time, so speed is measured from this show.
        setProgress(0);
        if (onCancelCallback != null) {
            // The button only runs the callback and does not dismiss the dialog, so the caller has
            // to close it.
            dialog.findViewById(R.id.BTCancel).setOnClickListener((v) -> {
                onCancelCallback.run();
            });
            dialog.findViewById(R.id.LLBottomBar).setVisibility(View.VISIBLE);
        }
        dialog.show();
    }

    /**
     * Expects "progress|bytes", e.g. "4567|1048576"; a missing bytes part counts as 0, and a
     * non-numeric part makes parseInt or parseLong throw out of this method. Does nothing until
     * the first show has created the dialog.
     */
    public void setProgress(String progressInfo){
        if (dialog == null) return;
        // 解析进度信息和下载字节数
        String[] parts = progressInfo.split("\\|");
        int progress = Integer.parseInt(parts[0]);
        long bytesDownloaded = parts.length > 1 ? Long.parseLong(parts[1]) : 0;

        // 计算下载速度
        if (downloadStartTime == 0) {
            downloadStartTime = System.currentTimeMillis();
        }
        long downloadTime = System.currentTimeMillis() - downloadStartTime;
        // Average speed since the start stamp: 2,097,152 bytes after 1000 ms gives 2,097,152 B/s.
        // With 0 ms elapsed the speed is 0, and the description text below is left unchanged.
        long speedBytesPerSecond = downloadTime > 0 ? (bytesDownloaded * 1000) / downloadTime : 0;

        CircularProgressIndicator progressIndicator = dialog.findViewById(R.id.CircularProgressIndicator);
        if (progress == -1) {
            progressIndicator.setIndeterminate(true);
        } else {
            progressIndicator.setIndeterminate(false);
            // Only reached when progress is not -1, so -1 survives for the text branch below;
            // Mathf.clamp receives bounds 0 and 10000, i.e. 0% to 100% in hundredths.
            progress = Mathf.clamp(progress, 0, 10000);
            // The indicator receives whole percent: 4567 / 100 = 45.
            progressIndicator.setProgress(progress/100);
        }
        TextView progressTextView = dialog.findViewById(R.id.TVProgress);
        StringBuilder sb = new StringBuilder();
        if (progress == -1) {
            sb.append("下载中...");
        } else {
            // Formats hundredths as a percent with two decimals: 4567 splits into 45 and 67 giving
            // "45.67%", and 4505 splits into 45 and 5, padded to "45.05%".
            int integerPart = progress / 100;
            int fractionalPart = progress % 100;

            sb.append(integerPart);
            sb.append(".");
            if (fractionalPart < 10) {
                sb.append("0");
            }
            sb.append(fractionalPart);
            sb.append("%");
        }
        progressTextView.setText(sb.toString());

        // 更新文字说明显示下载速度
        if (speedBytesPerSecond > 0) {
            TextView descriptionTextView = dialog.findViewById(R.id.TextView);
            StringBuilder speedText = new StringBuilder();
            speedText.append("下载中，速度：");
            // Switches unit at 1 MiB/s: 2,097,152 B/s shows "2.0 MB/s", while 512,000 B/s shows
            // "500.0 KB/s".
            if (speedBytesPerSecond >= 1024 * 1024) {
                // MB/s
                float mbPerSecond = speedBytesPerSecond / (1024 * 1024.0f);
                // Multiplying by 10, truncating to int and dividing by 10 keeps one decimal,
                // rounding down: 1.96 becomes 1.9.
                speedText.append((int)(mbPerSecond * 10) / 10.0f).append(" MB/s");
            } else {
                // KB/s
                float kbPerSecond = speedBytesPerSecond / 1024.0f;
                speedText.append((int)(kbPerSecond * 10) / 10.0f).append(" KB/s");
            }
            descriptionTextView.setText(speedText.toString());
        }
    }

    public void setProgress(int percent){
       // Converts whole percent to hundredths with a byte count of 0, so 45 becomes "4500|0" and
       // the speed text is not updated.
       setProgress(percent * 100 + "|0");
    }

    public void close() {
        // Does nothing before the dialog exists, and any exception from dismiss is swallowed.
        try {
            if (dialog != null) dialog.dismiss();
        } catch (Exception e) {}
    }

    public void closeOnUiThread() {
        // For callers on a worker thread: posts close to the activity's UI thread.
        activity.runOnUiThread(this::close);
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
