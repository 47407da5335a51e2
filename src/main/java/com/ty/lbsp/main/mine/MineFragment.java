/*
 * Builds the "mine" page as a list of MineItemView rows, added in code to layout_container. Each
 * row has its own click action: open feedback, check for an update behind a wait dialog, clear the
 * image cache, or open one of two web pages. Cache clearing runs on TaskThreadPool and reports
 * back through handler on the main looper, which shows a toast and refreshes the size text on the
 * cache row. onResume refreshes that text too and relies on clearCacheView, which only init
 * assigns.
 */
package com.ty.lbsp.main.mine;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ty.lbsp.BaseFragment;
import com.ty.lbsp.Constant;
import com.ty.lbsp.R;
import com.ty.lbsp.feedback.FeedBackActivity;
import com.ty.lbsp.net.TaskThreadPool;
import com.ty.lbsp.object.AppCallBack;
import com.ty.lbsp.util.AppUtil;
import com.ty.lbsp.util.GlideCacheUtil;
import com.ty.lbsp.view.WaitDialog;
import com.ty.lbsp.web.WebActivity;

public class MineFragment extends BaseFragment {
    LinearLayout layout_container;
    /**
     * Kept as a field because onResume and handler update its extra text long after init returns.
     */
    MineItemView clearCacheView;
    @Override
    protected int getLayoutID() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void init() {
        super.init();
        pageName = "我的";
        layout_container = findViewById(R.id.layout_container);

        // Rows appear top to bottom in addView order: feedback, update, cache, agreement, privacy.
        MineItemView feedBackView = new MineItemView(context, R.drawable.ic_mine_feedback, "意见反馈");
        layout_container.addView(feedBackView);
        feedBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FeedBackActivity.class);
                context.startActivity(intent);
            }
        });
        MineItemView updateView = new MineItemView(context, R.drawable.ic_mine_update, "检查更新");
        layout_container.addView(updateView);
        updateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog covers the whole check and is dismissed in the callback whatever the
                // result is.
                final WaitDialog waitDialog = new WaitDialog(context);
                waitDialog.show();
                AppUtil.checkUpdate(context, new AppCallBack() {
                    @Override
                    public void execute(Object... params) {
                        waitDialog.dismiss();
                        // params[0] is cast to Integer. Only 0 shows the "already the latest
                        // version" toast, and any other value shows nothing from this code.
                        if ((Integer) params[0] == 0) {
                            Toast.makeText(context, "已经是最新版本", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
        clearCacheView = new MineItemView(context, R.drawable.ic_mine_clear_cache, "清除缓存");
        layout_container.addView(clearCacheView);
        clearCacheView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing runs off the main thread, so the toast and row update cannot happen
                // here. Message 1 is posted to handler instead.
                TaskThreadPool.executeRunnable(new Runnable() {
                    @Override
                    public void run() {
                        GlideCacheUtil.clearImageAllCache(context);
                        handler.sendEmptyMessage(1);
                    }
                });
            }
        });

        // The listener is attached before addView, so the row is clickable as soon as it is shown.
        MineItemView userAgreementView = new MineItemView(context, R.drawable.ic_mine_user_agreement, "用户服务协议");
        userAgreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardWeb(Constant.user_agreement_url, "用户服务协议");
            }
        });
        layout_container.addView(userAgreementView);

        MineItemView privacyPolicyView = new MineItemView(context, R.drawable.ic_mine_privacy_olicy, "隐私政策");
        privacyPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardWeb(Constant.privacy_policy_url, "隐私政策");
            }
        });
        layout_container.addView(privacyPolicyView);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on every resume, so the size is current whenever the page becomes visible
        // again.
        clearCacheView.setExtra(GlideCacheUtil.getCacheSize(context));
    }

    /**
     * Bound to the main looper so that messages sent from the worker thread run on the UI thread.
     * Only what == 1 is acted on, and it shows the toast and re-reads the cache size after
     * clearing.
     */
    Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                Toast.makeText(context, "清除完成", Toast.LENGTH_LONG).show();
                clearCacheView.setExtra(GlideCacheUtil.getCacheSize(context));
            }
            // Returning false leaves the message unhandled, so Handler's own handleMessage also
            // runs.
            return false;
        }
    });

    /**
     * Opens WebActivity with the page address and title under the extras "url" and "title". It
     * builds the Intent from activity rather than context.
     */
    private void forwardWeb(String url, String title) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }
}
