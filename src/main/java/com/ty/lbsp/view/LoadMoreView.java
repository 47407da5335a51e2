/*
 * Footer view that toggles a progress bar and sets a label, both children found by id inside this
 * layout.
 */
package com.ty.lbsp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ty.lbsp.R;

public class LoadMoreView extends RelativeLayout {


    ProgressBar progress_bar;
    TextView txt_load_more;

    public LoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showProgress(boolean v) {
        // Children are looked up on first use and cached, so they must already be inside this
        // view, for example from inflation, before either method runs.
        if (progress_bar == null) progress_bar = findViewById(R.id.progress_bar);
        if (v) progress_bar.setVisibility(VISIBLE);
        else progress_bar.setVisibility(GONE);
    }

    public void setTxtLoadMore(String txt) {
        if (txt_load_more == null) txt_load_more = findViewById(R.id.txt_load_more);
        txt_load_more.setText(txt);
    }
}
