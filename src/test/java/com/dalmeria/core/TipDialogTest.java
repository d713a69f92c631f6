/*
 * Tests TipDialog shown over a launched SplashActivity. The acknowledge button must run the cancel
 * listener and dismiss the dialog, and the website button must start a view intent through the
 * activity that hosts the dialog.
 */
package com.dalmeria.core;

import static com.dalmeria.core.SplashActivityTest.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class TipDialogTest {

    @Test
    public void knownButtonCallsCancelListenerThenDismisses() {
        TipDialog tip = new TipDialog(SplashActivityTest.launch());
        AtomicBoolean cancelled = new AtomicBoolean();
        // The listener is set before show, and the assert right after the click expects it to run
        // synchronously.
        tip.setCancelListener(() -> cancelled.set(true));
        tip.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        findText(dialog.getWindow().getDecorView(), "知道了").performClick();
        assertTrue(cancelled.get());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void websiteButtonOpensWebsite() {
        Activity activity = SplashActivityTest.launch();
        new TipDialog(activity).show();
        View decor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        findText(decor, "去星河官网").performClick();
        // The intent is recorded on the hosting activity, so the dialog must start it through that
        // activity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://www.starriver.example", started.getDataString());
    }
}
