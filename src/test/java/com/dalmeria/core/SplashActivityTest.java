/*
 * Robolectric tests for SplashActivity as the app's entry point. launch resolves the package's
 * launcher intent, checks that it targets SplashActivity and starts the activity; findText finds a
 * TextView by its exact text. The tests check the notice card's texts and its single colored span,
 * that the acknowledge button starts MainActivity and finishes the splash, and that the website
 * button sends a view intent.
 */
package com.dalmeria.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    // 用桌面的启动 Intent 启动应用
    static SplashActivity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.cc.sjzl1");
        // Fails if the launcher entry of the package does not point at SplashActivity.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    static TextView findText(View view, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches substrings and ignores case, so the loop keeps only an
        // exact match; the cast assumes every hit is a TextView.
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (((TextView) v).getText().toString().equals(text)) return (TextView) v;
        }
        throw new AssertionError("no view with text " + text);
    }

    @Test
    public void launchShowsNoticeCard() {
        Activity splash = launch();
        View root = ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        findText(root, "温馨提示");
        findText(root, "知道了");
        findText(root, "去星河官网");
        // The message must be styled text holding exactly one foreground span, opaque red, over
        // one four-character name inside it.
        Spanned message = (Spanned) findText(root, "该游戏由星河盒子UP主移植").getText();
        ForegroundColorSpan[] spans = message.getSpans(0, message.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0xFFFF0000, spans[0].getForegroundColor());
        assertEquals("星河盒子", message.subSequence(message.getSpanStart(spans[0]), message.getSpanEnd(spans[0])).toString());
    }

    @Test
    public void knownButtonStartsMainActivityAndFinishes() {
        SplashActivity splash = launch();
        findText(splash.getWindow().getDecorView(), "知道了").performClick();
        // Robolectric records started intents instead of launching them, so the test reads back
        // the next recorded one.
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals("com.caltania.MainActivity", started.getComponent().getClassName());
        // The splash must finish so that it is not left behind MainActivity.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void websiteButtonOpensWebsite() {
        SplashActivity splash = launch();
        findText(splash.getWindow().getDecorView(), "去星河官网").performClick();
        Intent started = shadowOf(splash).getNextStartedActivity();
        // The website button must send a view action whose data is the site address.
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://www.starriver.example", started.getDataString());
    }
}
