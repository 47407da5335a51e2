/*
 * One row of the mine list: a 25dp icon on the left, a 15sp label beside it, a 10dp arrow pinned
 * to the end, and an extra text just before the arrow. RelativeLayout rules built in code position
 * all four. Only setExtra changes anything after construction.
 */
package com.ty.lbsp.main.mine;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ty.lbsp.R;
import com.ty.lbsp.util.StringUtil;

public class MineItemView extends RelativeLayout {
    Context context;
    TextView extraView;

    public MineItemView(Context context, int imgResID, String str) {
        super(context);
        this.context = context;
        // dip2px turns 15dp into pixels for the current screen, and that value is used as padding
        // on all four sides.
        int padding = StringUtil.dip2px(context, 15);
        setPadding(padding, padding, padding, padding);
        setBackgroundResource(R.drawable.bg_mine_item_selector);
        //左边图片
        ImageView leftImgView = new ImageView(context);
        // Ids 1 and 2 exist so the END_OF and START_OF rules can refer to these views. They only
        // need to differ from each other within this row.
        leftImgView.setId(1);
        leftImgView.setImageResource(imgResID);
        leftImgView.setScaleType(ImageView.ScaleType.FIT_XY);
        int leftImgWidth = StringUtil.dip2px(context, 25);
        // Width and height are both leftImgWidth, so the icon is a 25dp square stretched by
        // FIT_XY.
        LayoutParams leftImgParams = new LayoutParams(leftImgWidth, leftImgWidth);
        addView(leftImgView, leftImgParams);
        //中间文字
        TextView textView = new TextView(context);
        textView.setText(str);
        textView.setTextSize(15);
        textView.setTextColor(context.getResources().getColor(R.color.black));
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(CENTER_VERTICAL);
        textParams.leftMargin = StringUtil.dip2px(context, 15);
        // END_OF places the label after the icon and follows layout direction, so it flips in
        // right-to-left locales.
        textParams.addRule(END_OF, leftImgView.getId());
        addView(textView, textParams);
        //右边图片
        ImageView rightImgView = new ImageView(context);
        rightImgView.setId(2);
        rightImgView.setImageResource(R.drawable.ic_mine_right);
        int rightImgWidth = StringUtil.dip2px(context, 10);
        LayoutParams rightImgParams = new LayoutParams(rightImgWidth, rightImgWidth);
        rightImgParams.addRule(CENTER_VERTICAL);
        // ALIGN_PARENT_END pins the arrow to the end edge, inside the 15dp padding.
        rightImgParams.addRule(ALIGN_PARENT_END);
        addView(rightImgView, rightImgParams);
        //右边图片左侧的附加文字
        extraView = new TextView(context);
        extraView.setTextSize(13);
        extraView.setTextColor(context.getResources().getColor(R.color.black));
        LayoutParams extraParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        extraParams.addRule(CENTER_VERTICAL);
        extraParams.rightMargin = StringUtil.dip2px(context, 10);
        // START_OF the arrow keeps the extra text on the arrow's start side, with a 10dp gap.
        extraParams.addRule(START_OF, rightImgView.getId());
        addView(extraView, extraParams);
    }

    public void setExtra(String str) {
        extraView.setText(str);
    }
}
