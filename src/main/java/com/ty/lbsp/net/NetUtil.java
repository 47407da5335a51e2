/*
 * Builds request bodies that carry the shared identity fields from Globe plus the pairs the caller
 * passes in.
 */
package com.ty.lbsp.net;

import com.ty.lbsp.Globe;
import com.ty.lbsp.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NetUtil {

    /**
     * Every request carries the user, channel, app version and device id besides its own params.
     */
    public static JSONObject initJson(NetParam... params) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", Globe.uid);
            jsonObject.put("channel", Globe.channel);
            jsonObject.put("appVer", Globe.appVer);
            jsonObject.put("deviceID", Globe.deviceID);
            // Params go in after the shared keys, so a param with the same name replaces that key;
            // under org.json's put, a null value leaves the key out.
            for (NetParam param : params) {
                jsonObject.put(param.name, param.value);
            }
        } catch (JSONException e) {
            // A rejected value, such as a NaN number, ends the loop here, and the partly filled
            // object is still returned.
            LogUtil.printException(e);
        }
        return jsonObject;
    }
}
