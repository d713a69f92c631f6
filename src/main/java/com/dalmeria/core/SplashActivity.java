/*
 * Shows a splash screen built entirely in code: a black full-screen background with a white
 * rounded card holding a title, a one-line notice and two buttons. The left button starts
 * MainActivity and finishes this activity. The right one opens a fixed web address with an
 * ACTION_VIEW intent and leaves the splash in place. Sizes are given in dp and converted with the
 * screen density.
 */
package com.dalmeria.core;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltania.MainActivity;

public class SplashActivity extends Activity {
    
    /**
     * finish() takes the splash off the back stack, so Back from MainActivity does not return
     * here.
     */
    public void goToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // dp-to-pixel factor; each size below is (int)(dp * density + 0.5f), which rounds to
        // nearest: 35 dp at density 2.625 is 91.875 + 0.5, giving 92 px.
        float density = getResources().getDisplayMetrics().density;
        
        // 黑色背景
        FrameLayout rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(0xFF000000);
        
        // 白色圆角弹窗容器
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (24 * density + 0.5f);  // 与TipDialog保持一致
        int gap = (int) (16 * density + 0.5f);
        container.setPadding(padding, padding, padding, gap);
        
        // 白色背景 - 圆角8dp
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setColor(0xFFFFFFFF);
        bgDrawable.setCornerRadius(8 * density);
        container.setBackground(bgDrawable);
        
        // 标题 - 与TipDialog一致
        TextView title = new TextView(this);
        title.setText("温馨提示");
        title.setTextSize(18f);
        title.setTextColor(0xFF333333);
        title.setTypeface(Typeface.create(title.getTypeface(), Typeface.BOLD));
        title.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams titleLP = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        titleLP.bottomMargin = gap;
        container.addView(title, titleLP);
        
        // 消息内容，助手名称标红
        TextView msgView = new TextView(this);
        SpannableString message = new SpannableString("该游戏由星河盒子UP主移植");
        // Colors the characters at indexes 4 to 7 red (end index 8 is exclusive); the indexes must
        // move if the message text changes.
        message.setSpan(new ForegroundColorSpan(0xFFFF0000), 4, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        msgView.setText(message);
        msgView.setTextSize(16f);
        msgView.setTextColor(0xFF333333);
        msgView.setGravity(Gravity.CENTER);
        // Text that does not fit is not wrapped onto a second line.
        msgView.setSingleLine(true);
        LinearLayout.LayoutParams msgLP = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        msgLP.bottomMargin = (int) (8 * density + 0.5f);
        container.addView(msgView, msgLP);
        
        // 按钮容器
        LinearLayout btnRow = new LinearLayout(this);
        btnRow.setOrientation(LinearLayout.HORIZONTAL);
        // The button row is 35 dp tall, against 40 dp in TipDialog.
        LinearLayout.LayoutParams rowLP = new LinearLayout.LayoutParams(MATCH_PARENT, (int) (35 * density + 0.5f));
        rowLP.topMargin = gap;
        container.addView(btnRow, rowLP);
        
        // "知道了"按钮 - 与TipDialog一致
        TextView cancelBtn = new TextView(this);
        cancelBtn.setText("知道了");
        cancelBtn.setTextSize(14f);
        cancelBtn.setTextColor(0xFF999999);
        cancelBtn.setGravity(Gravity.CENTER);
        GradientDrawable cancelBg = new GradientDrawable();
        cancelBg.setColor(0xFFE8E8E8);
        cancelBg.setCornerRadius(13 * density);
        cancelBtn.setBackground(cancelBg);
        cancelBtn.setOnClickListener(v -> goToMainActivity());
        // Width 0 with weight 1 on both buttons splits the row equally, after the 15 dp left
        // margin on the right button.
        LinearLayout.LayoutParams cancelLP = new LinearLayout.LayoutParams(0, MATCH_PARENT);
        cancelLP.weight = 1;
        btnRow.addView(cancelBtn, cancelLP);
        
        // "去星河官网"按钮 - 与TipDialog一致
        TextView goBtn = new TextView(this);
        goBtn.setText("去星河官网");
        goBtn.setTextSize(14f);
        goBtn.setTextColor(0xFFFFFFFF);
        goBtn.setGravity(Gravity.CENTER);
        GradientDrawable goBg = new GradientDrawable();
        goBg.setColor(0xFFDC5342);
        goBg.setCornerRadius(13 * density);
        goBtn.setBackground(goBg);
        // The splash is not finished here, so it stays on the back stack behind the opened page.
        goBtn.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.starriver.example"));
            startActivity(intent);
        });
        LinearLayout.LayoutParams goLP = new LinearLayout.LayoutParams(0, MATCH_PARENT);
        goLP.weight = 1;
        goLP.leftMargin = (int) (15 * density + 0.5f);
        btnRow.addView(goBtn, goLP);
        
        // 添加弹窗到根布局，垂直居中
        FrameLayout.LayoutParams containerLP = new FrameLayout.LayoutParams(
                MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER_VERTICAL);
        // The card spans the screen width less 5 dp on each side and is centered vertically.
        containerLP.leftMargin = (int) (5 * density + 0.5f);
        containerLP.rightMargin = (int) (5 * density + 0.5f);
        rootLayout.addView(container, containerLP);
        
        setContentView(rootLayout);
    }
}
