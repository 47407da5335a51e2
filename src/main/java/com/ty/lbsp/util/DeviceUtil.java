/*
 * Supplies a per-device id string that is never null: an absent ANDROID_ID becomes an empty
 * string.
 */
package com.ty.lbsp.util;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtil {

    /**
     * The IMEI is closed to apps since Android 10, so the device's ANDROID_ID stands for it.
     */
    public static String getPhoneIMEI(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
