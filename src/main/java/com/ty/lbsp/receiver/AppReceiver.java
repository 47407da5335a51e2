/*
 * Forwards each received broadcast to the Handler passed at construction, wrapping the Intent as
 * the obj of a Message taken from that handler, so the broadcast is handled on the handler's
 * thread.
 */
package com.ty.lbsp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

public class AppReceiver extends BroadcastReceiver {

    public AppReceiver() {

    }

    public AppReceiver(Handler handler) {
        this.handler = handler;
    }

    Handler handler;

    @Override
    public void onReceive(Context context, Intent intent) {
        //接受到广播后自动调用该方法
        Message message = handler.obtainMessage();
        message.obj = intent;
        message.sendToTarget();

    }
}
