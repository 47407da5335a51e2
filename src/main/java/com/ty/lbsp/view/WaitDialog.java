/*
 * Small dimmed waiting dialog, a fixed 100 by 100 dp window holding the view_wait layout, which
 * outside taps cannot close.
 */
package com.ty.lbsp.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.ty.lbsp.R;
import com.ty.lbsp.util.StringUtil;

public class WaitDialog extends Dialog {

    Context context;

    public WaitDialog(Context context) {
        super(context, R.style.custom_dialog_style);

        this.context = context;

        init();
    }

    private void init() {

        setContentView(R.layout.view_wait);

        setCanceledOnTouchOutside(false);//点击侦听

        Window window = getWindow();
        WindowManager.LayoutParams lp;

        // An empty BitmapDrawable replaces the default window background, so only the layout's own
        // background shows.
        window.setBackgroundDrawable(new BitmapDrawable(context.getResources()));

        // The context must be an Activity, since it is cast here to read the display metrics.
        DisplayMetrics metric = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
        lp = window.getAttributes();
        lp.width = StringUtil.dip2px(context,100); // 宽度
        lp.height = StringUtil.dip2px(context,100);
        lp.alpha = 1.0f; // 透明度
        lp.dimAmount = 0.6f; // 黑暗度
        window.setAttributes(lp);//按窗口大小显示弹窗；
    }

}
