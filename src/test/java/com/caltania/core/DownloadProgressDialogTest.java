/*
 * Checks DownloadProgressDialog on a plain activity. show sets the caption and hides the bottom
 * bar, setProgress turns a bar-separated progress string into a percent label and an indicator
 * value, and close dismisses the dialog.
 */
package com.caltania.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.cc.sjzl1.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadProgressDialogTest {

    @Test
    public void showsCaptionProgressAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadProgressDialog progressDialog = new DownloadProgressDialog(activity);
        progressDialog.show(R.string.game_data_ready);
        assertTrue(progressDialog.isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView caption = dialog.findViewById(R.id.TextView);
        TextView percent = dialog.findViewById(R.id.TVProgress);
        CircularProgressIndicator indicator = dialog.findViewById(R.id.CircularProgressIndicator);
        assertEquals(activity.getString(R.string.game_data_ready), caption.getText().toString());
        // Shown this way, with no download behind it, the bottom bar stays hidden; HttpUtilsTest
        // expects it to be visible during a file download.
        assertEquals(View.GONE, dialog.findViewById(R.id.LLBottomBar).getVisibility());

        // The first field is read as hundredths of a percent: 1234 gives the label 12.34% and the
        // indicator 12, with the fraction dropped.
        progressDialog.setProgress("1234|0");
        assertEquals("12.34%", percent.getText().toString());
        assertEquals(12, indicator.getProgress());
        assertFalse(indicator.isIndeterminate());

        // A negative first field switches the indicator to indeterminate and replaces the percent
        // with the in-progress text.
        progressDialog.setProgress("-1|0");
        assertTrue(indicator.isIndeterminate());
        assertEquals("下载中...", percent.getText().toString());

        progressDialog.close();
        assertFalse(progressDialog.isShowing());
    }
}
