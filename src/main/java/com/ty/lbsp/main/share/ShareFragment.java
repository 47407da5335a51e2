/*
 * Shows the share page: a top banner scaled to screen width, a QR-code image, and a button that
 * opens a bottom sheet to copy the share link or save the image. The image and link URLs live in
 * Globe static fields. loadShare fetches them only while the image URL is still empty, and later
 * visits reuse them. If saving lacks WRITE_EXTERNAL_STORAGE, the fragment asks for it and listens
 * through AppReceiver for the Constant.RequestPermissions action. handler then saves if the sheet
 * is still open. The receiver is registered in init and unregistered in onDestroy.
 */
package com.ty.lbsp.main.share;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ty.lbsp.BaseFragment;
import com.ty.lbsp.Constant;
import com.ty.lbsp.Globe;
import com.ty.lbsp.R;
import com.ty.lbsp.net.NetRequest;
import com.ty.lbsp.net.NetUtil;
import com.ty.lbsp.net.TaskThreadPool;
import com.ty.lbsp.receiver.AppReceiver;
import com.ty.lbsp.util.LogUtil;
import com.ty.lbsp.util.ScreenUtil;
import com.ty.lbsp.util.StringUtil;

import org.json.JSONObject;

public class ShareFragment extends BaseFragment {
    ImageView img_top;
    ImageView img_qr_code;
    Button btn_share;
    BottomSheetDialog bottomSheetDialog;
    AppReceiver appReceiver;

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_share;
    }

    @Override
    protected void init() {
        super.init();
        pageName = "分享";
        img_top = findViewById(R.id.img_top);
        int width = ScreenUtil.getScreenWidth(context);
        img_top.getLayoutParams().width = width;
        // Keeps a 1127:727 aspect ratio. Multiplying before dividing avoids integer truncation: a
        // width of 1080 gives 727*1080/1127 = 785160/1127 = 696 px.
        img_top.getLayoutParams().height = 727 * width / 1127;
        img_qr_code = findViewById(R.id.img_qr_code);
        // A null or empty URL triggers the network load. Otherwise the cached URL from an earlier
        // visit is shown directly.
        if (TextUtils.isEmpty(Globe.shareImgUrl)) {
            loadShare();
        } else {
            Glide.with(context).load(Globe.shareImgUrl).into(img_qr_code);
        }
        btn_share = findViewById(R.id.btn_share);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });
        // AppReceiver gets handler, and the filter admits only the RequestPermissions action.
        appReceiver = new AppReceiver(handler);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.RequestPermissions);
        activity.registerReceiver(appReceiver, filter);
    }

    private void showShareDialog() {
        // The sheet is built lazily on the first tap and reused after that, so its listeners
        // always refer to this one instance.
        if (bottomSheetDialog == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_share, null, false);
            bottomSheetDialog = new BottomSheetDialog(context);
            bottomSheetDialog.setCancelable(true);
            bottomSheetDialog.setContentView(view);
            view.findViewById(R.id.layout_share_copy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies whatever Globe.shareUrl holds at the moment of the tap.
                    StringUtil.copyText(context, Globe.shareUrl);
                    bottomSheetDialog.dismiss();
                }
            });
            view.findViewById(R.id.layout_share_save).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts true, so devices below API 23, where storage is granted at install,
                    // save straight away.
                    boolean available = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            available = false;
                            // The request goes through the activity, so the result reaches the
                            // activity rather than this fragment. The sheet stays open, which lets
                            // handler finish the save later.
                            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    Constant.REQUEST_CODE_STORAGE);
                        }
                    }
                    if (available) {
                        StringUtil.savePhoto(context, Globe.shareImgUrl);
                        bottomSheetDialog.dismiss();
                    }
                }
            });
            view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.dismiss();
                }
            });
        }
        bottomSheetDialog.show();
    }

    Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.obj is expected to be the Intent received by AppReceiver. A storage grant asked
            // for elsewhere, such as the update, finds the sheet closed and is not for this page.
            if (bottomSheetDialog == null || !bottomSheetDialog.isShowing()) return false;
            Intent intent = (Intent) msg.obj;
            // Any other action dismisses the sheet without saving.
            if (intent.getAction().equals(Constant.RequestPermissions)) {
                StringUtil.savePhoto(context, Globe.shareImgUrl);
            }
            bottomSheetDialog.dismiss();
            return false;
        }
    });

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in init. The null check skips it if init never created the
        // receiver.
        if (appReceiver != null) {
            activity.unregisterReceiver(appReceiver);
        }
    }

    private void loadShare() {
        JSONObject jsonObject = NetUtil.initJson();
        TaskThreadPool.connect(Constant.ShareUrl, jsonObject,
                new NetRequest.NetCallBack() {
                    @Override
                    public void success(Object response) {
                        try {
                            JSONObject data = (JSONObject) response;
                            // getString throws if a key is missing. The exception is caught and
                            // logged. imgUrl is stored before url is read, so a missing url leaves
                            // the image URL set and the link unchanged.
                            Globe.shareImgUrl = data.getString("imgUrl");
                            Globe.shareUrl = data.getString("url");
                            // Loads the QR code only after both fields are read. An exception
                            // leaves the image blank for this visit.
                            Glide.with(context).load(Globe.shareImgUrl).into(img_qr_code);
                        } catch (Exception e) {
                            LogUtil.printException(e);
                        }
                    }

                    @Override
                    public void fail(String error) {
                    }
                });
    }
}
