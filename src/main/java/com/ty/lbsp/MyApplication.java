/*
 * Fills Globe's static values once, when the app process starts and before any activity runs.
 */
package com.ty.lbsp;

import android.app.Application;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Globe.init(this);
    }
}
