/*
 * A blank view sized to cover the system status bar area.
 */
package com.ty.lbsp.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.ty.lbsp.util.ScreenUtil;

public class StatusView extends View {

    Context context;

    public StatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // From Lollipop on, the measured size is replaced by the full screen width and the status
        // bar height, ignoring the parent's constraints; below it, normal measurement stands.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setMeasuredDimension(ScreenUtil.getScreenWidth(context), ScreenUtil.getStatusBarHeight(context));
        }
    }
}
