/*
 * Builds a non-cancelable AlertDialog carrying the same notice card as the splash screen, created
 * in code with dp sizes scaled by density. The left button calls an optional cancel listener and
 * then dismisses the dialog; the right one opens a fixed web address and leaves the dialog open.
 * The dialog is created once in the constructor, and show and dismiss then toggle it.
 * setCancelListener can be called any time before the click, because the listener is read when the
 * button is pressed.
 */
package com.dalmeria.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TipDialog {
    private Context context;
    private AlertDialog dialog;
    /**
     * Optional; when null the left button only dismisses.
     */
    private OnCancelListener cancelListener;
    
    /**
     * Callback for the left button, run before the dialog is dismissed.
     */
    public interface OnCancelListener {
        void onCancel();
    }
    
    public TipDialog(Context context) {
        this.context = context;
        
        // 创建弹窗布局
        LinearLayout dialogLayout = new LinearLayout(context);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        
        // 获取屏幕密度，适配不同分辨率
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int)(24 * density + 0.5f);
        int spacing = (int)(16 * density + 0.5f);
        dialogLayout.setPadding(padding, padding, padding, spacing);
        
        // 创建白色无圆角背景
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFFFFFFF);
        // Square corners, unlike the 8 dp rounded card in SplashActivity.
        background.setCornerRadius(0);
        dialogLayout.setBackground(background);
        
        // 标题
        TextView titleText = new TextView(context);
        titleText.setText("温馨提示");
        titleText.setTextSize(18);
        titleText.setTextColor(0xFF333333);
        titleText.setTypeface(Typeface.create(titleText.getTypeface(), Typeface.BOLD));
        titleText.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, 
            LinearLayout.LayoutParams.WRAP_CONTENT
        );
        titleParams.bottomMargin = spacing;
        dialogLayout.addView(titleText, titleParams);
        
        // 消息内容
        TextView messageText = new TextView(context);
        // Unlike SplashActivity, there is no red span and no single-line limit, so long text
        // wraps.
        messageText.setText("该游戏由星河盒子UP主移植");
        messageText.setTextSize(16);
        messageText.setTextColor(0xFF333333);
        messageText.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams msgParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, 
            LinearLayout.LayoutParams.WRAP_CONTENT
        );
        msgParams.bottomMargin = (int)(8 * density + 0.5f);
        dialogLayout.addView(messageText, msgParams);
        
        // 按钮容器 - 横向排列
        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The row is 40 dp tall: at density 3 that is (int)(120 + 0.5) = 120 px.
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, 
            (int)(40 * density + 0.5f)
        );
        buttonLayoutParams.topMargin = spacing;
        dialogLayout.addView(buttonLayout, buttonLayoutParams);
        
        // 取消按钮（左侧）- 统一灰色按钮
        TextView cancelBtn = new TextView(context);
        cancelBtn.setText("知道了");
        cancelBtn.setTextSize(14);
        cancelBtn.setTextColor(0xFF999999);
        cancelBtn.setGravity(Gravity.CENTER);
        GradientDrawable cancelBtnBackground = new GradientDrawable();
        cancelBtnBackground.setColor(0xFFE8E8E8);
        cancelBtnBackground.setCornerRadius(13 * density);
        cancelBtn.setBackground(cancelBtnBackground);
        // The listener runs first and dismiss second, so if the listener throws, the dialog stays
        // open.
        cancelBtn.setOnClickListener(v -> {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
            dismiss();
        });
        
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.MATCH_PARENT
        );
        cancelParams.weight = 1;
        buttonLayout.addView(cancelBtn, cancelParams);
        
        // 确定按钮（右侧）- 统一红色按钮
        TextView confirmBtn = new TextView(context);
        confirmBtn.setText("去星河官网");
        confirmBtn.setTextSize(14);
        confirmBtn.setTextColor(0xFFFFFFFF);
        confirmBtn.setGravity(Gravity.CENTER);
        GradientDrawable confirmBtnBackground = new GradientDrawable();
        confirmBtnBackground.setColor(0xFFDC5342);
        confirmBtnBackground.setCornerRadius(13 * density);
        confirmBtn.setBackground(confirmBtnBackground);
        confirmBtn.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.starriver.example"));
            // Uses the constructor's context, and the dialog is not dismissed.
            context.startActivity(intent);
        });
        
        LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.MATCH_PARENT
        );
        confirmParams.weight = 1;
        confirmParams.leftMargin = (int)(15 * density + 0.5f);  // 按钮间距
        buttonLayout.addView(confirmBtn, confirmParams);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogLayout);
        // Back presses do not close it; only the left button or dismiss() does.
        builder.setCancelable(false);
        dialog = builder.create();
        
        // 设置对话框宽度，背景全黑遮罩
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background removes the default dialog frame, so only the white
            // layout shows.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            // FLAG_DIM_BEHIND with dimAmount 1.0 turns everything behind the dialog fully black,
            // and MATCH_PARENT width stretches the dialog across the screen.
            layoutParams.dimAmount = 1.0f;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
    }
    
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
    
    public void setCancelListener(OnCancelListener listener) {
        this.cancelListener = listener;
    }
    
    /**
     * Reuses the dialog built in the constructor, so the listener and views persist across shows.
     */
    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }
}
