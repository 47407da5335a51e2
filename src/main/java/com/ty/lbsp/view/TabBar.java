/*
 * Bottom tab strip with three fixed tabs, each a vertical icon-over-label cell built in init. Each
 * cell is tagged with its list index, its icon with 1000 and its label with 2000. setIndex uses
 * these tags to restore the old cell's normal icon and gray text, then gives the new cell the
 * selected icon and main color, records curIndex and notifies the listener. Clicks on a cell go
 * through setIndex.
 */
package com.ty.lbsp.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ty.lbsp.R;
import com.ty.lbsp.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class TabBar extends LinearLayout {

    Context context;
    int backgroundColor = Color.WHITE;
    int textColor = Color.GRAY;
    int textSelectColor;

    /**
     * -1 means no tab is selected yet, so the first setIndex finds no old cell to reset.
     */
    int curIndex = -1;

    List<ItemBar> itemBarList;

    TabBarChangeListener tabBarChangeListener;

    public TabBar(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        textSelectColor = context.getResources().getColor(R.color.main);
        itemBarList = new ArrayList<>();
        setBackgroundColor(backgroundColor);
        addItem(R.drawable.ic_tab_home, R.drawable.ic_tab_home_selector, "首页");
        addItem(R.drawable.ic_tab_share, R.drawable.ic_tab_share_selector, "推广");
        addItem(R.drawable.ic_tab_mine, R.drawable.ic_tab_mine_selector, "我的");

    }


    private void addItem(int drawable, int selectDrawable, String text) {
        ItemBar itemBar = new ItemBar(drawable, selectDrawable, text);
        itemBarList.add(itemBar);
        // Each ItemBar is a new object with no equals override, so indexOf returns the position
        // just added: 0, 1 and 2 for the three tabs, which become the cell tags.
        int index = itemBarList.indexOf(itemBar);

        LinearLayout linearLayout = new LinearLayout(context);

        linearLayout.setOrientation(VERTICAL);

        linearLayout.setTag(index);

        // The cell is added first so the parent generates LinearLayout params to adjust;
        // MATCH_PARENT width with weight 1 on every cell gives the three tabs equal widths.
        addView(linearLayout);
        LayoutParams layoutParams = (LayoutParams) linearLayout.getLayoutParams();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = StringUtil.dip2px(context, 60);
        layoutParams.weight = 1;
        linearLayout.setGravity(Gravity.CENTER);

        linearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (int) v.getTag();
                setIndex(index);
            }
        });

        ImageView imageView = new ImageView(context);
        // Tags 1000 and 2000 stay distinct from the cell tags 0 to 2, so findViewWithTag(index) on
        // the bar cannot return an icon or a label.
        imageView.setTag(1000);
        imageView.setLayoutParams(new LayoutParams(StringUtil.dip2px(context, 25), StringUtil.dip2px(context, 25)));
        imageView.setImageResource(drawable);
        linearLayout.addView(imageView);

        TextView textView = new TextView(context);
        textView.setTag(2000);
        LayoutParams layoutParams1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams1.topMargin = StringUtil.dip2px(context, 5);
        textView.setLayoutParams(layoutParams1);
        textView.setText(text);
        textView.setTextSize(12);
        textView.setTextColor(textColor);
        linearLayout.addView(textView);

    }

    public void setOnChangeListener(TabBarChangeListener tabBarChangeListener) {
        this.tabBarChangeListener = tabBarChangeListener;
    }

    public void setIndex(int index) {
        // Re-selecting the current tab does nothing and does not call the listener.
        if (index == curIndex) return;
        View oldView = findViewWithTag(curIndex);
        if (oldView != null) {
            ImageView imageView = oldView.findViewWithTag(1000);
            imageView.setImageResource(itemBarList.get(curIndex).drawable);

            TextView textView = oldView.findViewWithTag(2000);
            textView.setTextColor(textColor);
        }
        View view = findViewWithTag(index);
        // An index with no cell, for example 5, leaves the selection and curIndex unchanged and
        // skips the listener; onChange runs after every real change, so a listener must be set
        // before the first one.
        if (view != null) {
            ImageView imageView = view.findViewWithTag(1000);
            imageView.setImageResource(itemBarList.get(index).selectDrawable);

            TextView textView = view.findViewWithTag(2000);
            textView.setTextColor(textSelectColor);
            curIndex = index;
            tabBarChangeListener.onChange(index);
        }
    }

    public interface TabBarChangeListener {
        public void onChange(int index);
    }

    class ItemBar {
        int drawable;
        int selectDrawable;
        String text;

        public ItemBar(int drawable, int selectDrawable, String text) {
            this.drawable = drawable;
            this.selectDrawable = selectDrawable;
            this.text = text;
        }
    }
}
