/*
 * Reads the installed version name and asks the update endpoint whether a newer build exists.
 */
package com.ty.lbsp.util;

import android.content.Context;

import com.ty.lbsp.Constant;
import com.ty.lbsp.net.NetRequest;
import com.ty.lbsp.net.NetUtil;
import com.ty.lbsp.net.TaskThreadPool;
import com.ty.lbsp.object.AppCallBack;
import com.ty.lbsp.view.UpdateDialog;

import org.json.JSONObject;

public class AppUtil {

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            LogUtil.printException(e);
            // An empty name stands for package info that could not be read.
            return "";
        }
    }

    /**
     * Calls back with 1 after showing UpdateDialog for a newer version, 0 when up to date and -1
     * when the request failed.
     */
    public static void checkUpdate(final Context context, final AppCallBack appCallBack) {
        TaskThreadPool.connect(Constant.checkUpdateUrl, NetUtil.initJson(), new NetRequest.NetCallBack() {
            @Override
            public void success(Object data) {
                // Runs on the main thread because NetRequest posts its callbacks there, which is
                // what lets the dialog be shown directly.
                JSONObject jsonObject = (JSONObject) data;
                // Anything but update 1, including a missing field, counts as up to date;
                // forceUpdate likewise holds only for exactly 1.
                if (jsonObject.optInt("update") == 1) {
                    UpdateDialog updateDialog = new UpdateDialog(context);
                    updateDialog.setDownLoadUrl(jsonObject.optString("downloadUrl"));
                    updateDialog.setForceUpdate(jsonObject.optInt("forceUpdate") == 1);
                    updateDialog.show();
                    appCallBack.execute(1);
                } else {
                    appCallBack.execute(0);
                }
            }

            @Override
            public void fail(String msg) {
                appCallBack.execute(-1);
            }
        });
    }
}
