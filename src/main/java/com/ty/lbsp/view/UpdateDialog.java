/*
 * Update prompt that downloads a new package through AppService and shows its progress from
 * broadcasts. Tapping the update button, unless a download for downLoadUrl is already running,
 * hides cancel and either requests storage permission or starts the download; the main-thread
 * handler then turns broadcasts for the same URL into progress, install and failure labels. The
 * context must be an Activity, because it is cast for window metrics, permissions and receiver
 * registration, and setDownLoadUrl must be called before the button is used.
 */
package com.ty.lbsp.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ty.lbsp.Constant;
import com.ty.lbsp.R;
import com.ty.lbsp.receiver.AppReceiver;
import com.ty.lbsp.service.AppService;

/**
 * Update prompt. A receiver for download and permission broadcasts is registered in onStart and
 * unregistered in onStop, so each showing gets them.
 */
public class UpdateDialog extends Dialog {

    Activity activity;
    String downLoadUrl;
    boolean forceUpdate;
    TextView txt_title;
    TextView txt_update_now;

    TextView txt_cancel;

    AppReceiver appReceiver;

    IntentFilter intentFilter;

    /**
     * Runs on the main looper so it can update views. Messages carry an Intent in obj; one whose
     * fileUrl extra differs from downLoadUrl is ignored, and any message with no Intent or no
     * fileUrl extra starts the download.
     */
    Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Intent intent = (Intent) msg.obj;
            if (intent != null && intent.hasExtra("fileUrl")) {
                String download_url = intent.getStringExtra("fileUrl");
                if (download_url != null && download_url.equals(downLoadUrl)) {
                    if (intent.hasExtra("progress")) {
                        txt_title.setText("正在更新中...");
                        // Progress is shown only while the download for that URL is still running,
                        // so 45 becomes "45%"; at 100 the button switches to an install-now label.
                        if (Constant.fileLoadRunning(download_url)) {
                            int progress = intent.getIntExtra("progress", 0);
                            txt_update_now.setText(progress + "%");
                            if(progress == 100){
                                txt_update_now.setText("立刻安装");
                            }
                        }
                    } else if (intent.hasExtra("downLoadFail")) {
                        txt_title.setText("更新失败...");
                        Toast.makeText(activity, "下载失败", Toast.LENGTH_LONG).show();
                        txt_update_now.setText("重新下载");
                    }
                }
            } else {
                startDownLoad();
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    public UpdateDialog(Context context) {
        super(context, R.style.custom_dialog_style);
        this.activity = (Activity) context;
        init();
    }

    private void init() {

        appReceiver = new AppReceiver(handler);
        intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.apkDownloadAction);
        intentFilter.addAction(Constant.RequestPermissions);

        setContentView(R.layout.view_check_update);
        setCanceledOnTouchOutside(false);//点击侦听
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // With forceUpdate true every key, including back, is consumed, so keys cannot
                // close the dialog; otherwise keys get default handling.
                return forceUpdate;
            }
        });//按键侦听
        Window window = getWindow();
        WindowManager.LayoutParams lp;

        window.setBackgroundDrawable(new BitmapDrawable(activity.getResources()));

        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        lp = window.getAttributes();
        // Width is 85% of the screen width, so 1080 px gives 918 px; the height is not changed
        // here.
        lp.width = (int) (metric.widthPixels * 0.85); // 宽度
        lp.alpha = 1.0f; // 透明度
        lp.dimAmount = 0.6f; // 黑暗度
        window.setAttributes(lp);//按窗口大小显示弹窗；
        txt_title = findViewById(R.id.txt_title);
        txt_title.setText("有新版本，是否要更新？");

        txt_update_now = findViewById(R.id.txt_update_now);
        txt_cancel = findViewById(R.id.txt_cancel);

        txt_update_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while a download for this URL is running, so repeated taps do
                // not start a second one.
                if(Constant.fileLoadRunning(downLoadUrl))return;
                // Cancel is hidden once a download begins, even when the update is not forced.
                txt_cancel.setVisibility(View.GONE);
                download();

            }
        });
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    public void setDownLoadUrl(String downLoadUrl) {
        this.downLoadUrl = downLoadUrl;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
        // A forced update offers no cancel button, which works together with the key listener set
        // in init.
        if (forceUpdate) {
            txt_cancel.setVisibility(View.GONE);
        } else {
            txt_cancel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        activity.registerReceiver(appReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart; after this the handler gets no further broadcasts.
        if (appReceiver != null) {
            activity.unregisterReceiver(appReceiver);
        }
    }

    private void download(){
        // From Android M on, storage access is a runtime permission; when it is not granted, the
        // request is sent and no download starts in this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                activity.requestPermissions(permissions, Constant.REQUEST_CODE_STORAGE);
            }else{
                startDownLoad();
            }
        }else{
            startDownLoad();
        }
    }

    private void startDownLoad(){
        AppService.startDownLoadService(activity, downLoadUrl);

    }
}
