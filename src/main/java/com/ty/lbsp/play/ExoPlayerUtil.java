/*
 * A small layer over one ExoPlayer instance. The caller sets a callback and a TextureView, loads a
 * URL with setVideoUrl, which prepares the media, and then calls play. State changes arrive
 * through the listener registered once in the constructor, and the control methods pass straight
 * through. ExoPlayer expects its methods on the thread that built it, here the activity's main
 * thread.
 */
package com.ty.lbsp.play;

import android.app.Activity;
import android.view.TextureView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.video.VideoSize;

/**
 * Wraps one SimpleExoPlayer and reports its states to the VideoCallBack.
 */
public class ExoPlayerUtil {

    SimpleExoPlayer player;

    /**
     * Must be set before setVideoUrl, because the listener calls it without a null check as soon
     * as the player changes state.
     */
    VideoCallBack videoCallBack;

    public ExoPlayerUtil(Activity activity) {
        player = new SimpleExoPlayer.Builder(activity).build();
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                switch (state) {
                    // Fires each time the player becomes ready, including after every buffering
                    // pause or seek, so ready can be reported more than once per video.
                    case Player.STATE_READY:
                        videoCallBack.ready(player.getCurrentPosition(), player.getDuration());
                        break;
                    case Player.STATE_BUFFERING:
                        videoCallBack.buffering();
                        break;
                    // STATE_IDLE is not forwarded, so a stop produces no callback.
                    case Player.STATE_ENDED:
                        videoCallBack.complete();
                        break;
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // The error is reported without its details; the player stays idle until it is
                // prepared again.
                videoCallBack.error();
            }

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                videoCallBack.onSizeChanged(videoSize.width, videoSize.height);
            }
        });
    }

    public void setTextureView(TextureView textureView) {
        player.setVideoTextureView(textureView);
    }

    public void setVideoCallBack(VideoCallBack videoCallBack) {
        this.videoCallBack = videoCallBack;
    }

    public void setVideoUrl(String url) {
        // Replaces any current item. prepare starts loading, and playback begins only once play
        // has been called and the player is ready.
        player.setMediaItem(MediaItem.fromUri(url));
        player.prepare();
    }

    public void play() {
        player.play();
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stop();
    }

    public void seek(long position) {
        player.seekTo(position);
    }

    public long getDuration() {
        // ExoPlayer returns C.TIME_UNSET here while the duration is still unknown, such as before
        // the first ready state.
        return player.getDuration();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }
}
