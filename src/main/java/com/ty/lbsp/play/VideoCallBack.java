/*
 * Player events: ready with position and duration, buffering, completion, error and a new video
 * size.
 */
package com.ty.lbsp.play;

public interface VideoCallBack {
    void ready(long position, long duration);
    void buffering();
    void complete();
    void error();
    void onSizeChanged(int videoWidth, int videoHeight);
}
