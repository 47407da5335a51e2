/*
 * Process-wide static state: user id (−1 by default), channel, app version, device id, the current
 * play list and two pixel sizes. init fills the device id, the version and both sizes and is
 * called from MyApplication.onCreate. The agreement result is stored with LocalSaveUtil under the
 * key "agreement".
 */
package com.ty.lbsp;

import android.content.Context;

import com.ty.lbsp.object.Video;
import com.ty.lbsp.util.AppUtil;
import com.ty.lbsp.util.DeviceUtil;
import com.ty.lbsp.util.LocalSaveUtil;
import com.ty.lbsp.util.StringUtil;

import java.util.List;

public class Globe {

    public static int uid=-1;

    public static String channel="1";

    public static String appVer;

    public static String deviceID;

    public static List<Video> playList;

    public static int cornersRadius;

    public static String shareUrl="";

    public static String shareImgUrl="";

    public static int leftRightMargin;

    public static void init(Context context) {
        deviceID= DeviceUtil.getPhoneIMEI(context);
        appVer= AppUtil.getAppVersionName(context);
        // Both sizes are computed by StringUtil.dip2px from the same input of 5.
        cornersRadius= StringUtil.dip2px(context,5);
        leftRightMargin=StringUtil.dip2px(context,5);
    }

    public static void saveAgreement(Context context,int result){
        LocalSaveUtil.put(context,"agreement",result);
    }

    public static int getAgreement(Context context){
        // Returns 0 when no agreement result has been saved yet.
        return LocalSaveUtil.getInt(context,"agreement",0);
    }

}
