/*
 * Shows one video in a 16:9 box: a rounded-corner cover image and the title, then the video URL
 * played through ExoPlayerUtil onto a TextureView. A main-thread Handler reruns a runnable every
 * second to update the elapsed time and a seek bar scaled 0 to 1000, and dragging that bar seeks
 * the player. Player callbacks hide the cover when ready, resize the TextureView to the video's
 * aspect ratio, and pass completion or error on to the AppCallBack. Lifecycle pauses set an
 * autoPause flag, so onResume restarts only playback it paused itself. setVideo and setAppCallBack
 * must come before startPlay, and setFirstPlayFlag counts only if it is set before init runs.
 */
package com.ty.lbsp.play;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.ty.lbsp.BaseFragment;
import com.ty.lbsp.Globe;
import com.ty.lbsp.R;
import com.ty.lbsp.object.AppCallBack;
import com.ty.lbsp.object.Video;
import com.ty.lbsp.util.LogUtil;
import com.ty.lbsp.util.ScreenUtil;
import com.ty.lbsp.util.StringUtil;

public class PlayFragment extends BaseFragment {

    TextView txt_title;
    TextureView textureview_play;

    RelativeLayout layout_play;
    ImageView img;

    SeekBar seekbar;
    TextView txt_start_time;
    TextView txt_end_time;

    ExoPlayerUtil exoPlayerUtil;

    String videoUrl;
    int videoWidth;
    int videoHeight;
    int viewWidth;
    int viewHeight;
    /**
     * Read only in init: when true, playback starts as soon as the views are wired; otherwise the
     * owner must call startPlay.
     */
    boolean firstPlayFlag;
    /**
     * Invoked when a video completes or fails, so it must be set before playback can end.
     */
    AppCallBack appCallBack;

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_play;
    }

    /**
     * Source of the cover, title and URL used by startPlay.
     */
    Video video;

    public void setVideo(Video video) {
        this.video = video;
    }


    public void setAppCallBack(AppCallBack appCallBack) {
        this.appCallBack = appCallBack;
    }

    public void setFirstPlayFlag(boolean firstPlayFlag) {
        this.firstPlayFlag = firstPlayFlag;
    }

    @Override
    protected void init() {
        super.init();

        viewWidth = ScreenUtil.getScreenWidth(activity);
        // Integer 16:9 height of the screen width, e.g. 1080 gives 607. setTextureviewWH uses it
        // as the portrait box height and as a fallback height.
        viewHeight = viewWidth * 9 / 16;

        txt_title = findViewById(R.id.txt_title);
        textureview_play = findViewById(R.id.textureview_play);
        img = findViewById(R.id.img);

        seekbar = findViewById(R.id.seekbar);
        txt_start_time = findViewById(R.id.txt_start_time);
        txt_end_time = findViewById(R.id.txt_end_time);

        exoPlayerUtil = new ExoPlayerUtil(activity);

        textureview_play.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                LogUtil.i("zhazha", "onSurfaceTextureAvailable width=" + width + ",height=" + height);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                LogUtil.i("zhazha", "onSurfaceTextureSizeChanged width=" + width + ",height=" + height);

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                LogUtil.i("zhazha", "onSurfaceTextureDestroyed");
                // Returning false tells TextureView not to release the SurfaceTexture itself.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                LogUtil.i("zhazha", "onSurfaceTextureUpdated");
            }
        });

        clickTextureView();

        exoPlayerUtil.setTextureView(textureview_play);
        exoPlayerUtil.setVideoCallBack(new VideoCallBack() {
            @Override
            public void ready(long position, long duration) {

                // Shows the seek bar that clear hid, fills in the total time, and restarts the
                // tick loop so it counts from the ready point.
                img.setVisibility(View.GONE);
                seekbar.setVisibility(View.VISIBLE);
                txt_end_time.setText(StringUtil.getDateFormat(duration));
                startTimer();

            }

            @Override
            public void buffering() {


            }

            @Override
            public void complete() {
                // Controls are reset before handing off, so the next video starts at 00:00 with
                // the bar hidden; on error the controls are left as they are.
                clear();
                appCallBack.execute();
            }

            @Override
            public void error() {
                appCallBack.execute();
            }

            @Override
            public void onSizeChanged(int videoWidth, int videoHeight) {
                PlayFragment.this.videoWidth = videoWidth;
                PlayFragment.this.videoHeight = videoHeight;
                setTextureviewWH();
            }
        });


        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Multiplying before dividing keeps the fraction from truncating to zero: progress
                // 250 with duration 200000 gives 50000, a quarter of the way in.
                long position = seekBar.getProgress() * exoPlayerUtil.getDuration() / 1000;
                exoPlayerUtil.seek(position);
            }
        });

        layout_play = findViewById(R.id.layout_play);
        int screenWidth = ScreenUtil.getScreenWidth(activity);
        // The container gets the same screen-width 16:9 box that viewWidth and viewHeight
        // describe.
        layout_play.getLayoutParams().width = screenWidth;
        layout_play.getLayoutParams().height = screenWidth * 9 / 16;

        if (firstPlayFlag) {
            startPlay();
        }

    }


    /**
     * Resets the cover to the 16:9 box and loads it with rounded corners and a cross-fade.
     * Playback and the timer are stopped before the source changes, so the old item's ticks never
     * run against the new URL; setVideoUrl also clears the controls.
     */
    public void startPlay() {
        int screenWidth = ScreenUtil.getScreenWidth(activity);
        int screenHeight = screenWidth * 9 / 16;
        img.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenHeight));


        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(Globe.cornersRadius));
        DrawableCrossFadeFactory factory = new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
        Glide.with(this).load(video.getImgUrl()).apply(options).transition(DrawableTransitionOptions.with(factory)).into(img);
        img.setVisibility(View.VISIBLE);

        txt_title.setText(video.getTitle());

        stop();
        setVideoUrl(video.getVideoUrl());
        play();

    }


    /**
     * Hides the seek bar until the next ready callback shows it again.
     */
    private void clear() {
        txt_start_time.setText("00:00");
        txt_end_time.setText("00:00");
        seekbar.setProgress(0);
        seekbar.setVisibility(View.GONE);
    }

    /**
     * The stored URL is what autoPlay checks to know whether anything was ever loaded.
     */
    public void setVideoUrl(String url) {
        this.videoUrl = url;
        exoPlayerUtil.setVideoUrl(url);
        clear();
    }


    /**
     * The timer starts here even before the player is ready; ready restarts it.
     */
    public void play() {
        exoPlayerUtil.play();
        startTimer();
    }

    public void pause() {
        exoPlayerUtil.pause();
        endTimer();
    }

    public void stop() {
        exoPlayerUtil.stop();
        endTimer();
    }


    private void startTimer() {
        // Removing first means repeated starts, such as play followed by ready, never leave two
        // loops posting.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 1000);
    }

    private void endTimer() {
        handler.removeCallbacks(runnable);
    }

    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each tick turns position over duration into thousandths: 30000 of 120000 gives 0.25, so
     * progress 250. It reposts itself until endTimer removes it.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {


            txt_start_time.setText(StringUtil.getDateFormat(exoPlayerUtil.getCurrentPosition()));
            float x = (float) exoPlayerUtil.getCurrentPosition() / exoPlayerUtil.getDuration();
            seekbar.setProgress((int) (x * 1000));
            handler.postDelayed(this, 1000);
        }
    };


    /**
     * Fits the video into the box by comparing the video aspect v with the box aspect d: if the
     * video is relatively wider, width is fixed and height is width / v, otherwise height is fixed
     * and width is height * v. Portrait with a 1080-wide screen: a 1920x1080 video gives 1080x607;
     * a 720x1280 video has v 0.5625 < 1.78, height 1280 > 607, so 607 high and 341 wide. A video
     * smaller than the box is scaled up to it.
     */
    public void setTextureviewWH() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textureview_play.getLayoutParams();
        float v = (float) videoWidth / videoHeight;
        //设备宽高
        int w = ScreenUtil.getScreenWidth(activity);
        int h = ScreenUtil.getScreenHeight(activity);
        float d;
        if (ScreenUtil.isScreenPortrait(activity)) {
            d = (float) 16 / 9;
            // In portrait the box is the 16:9 one, not the whole screen.
            h = viewHeight;
        } else {
            // In landscape the box is the whole screen with the navigation bar's height added to
            // its width, and d is that box's own ratio.
            w = w + ScreenUtil.getNavigationBarHeight(activity);
            LogUtil.info("ScreenUtil.getNavigationBarHeight(this)1 = " + ScreenUtil.getNavigationBarHeight(activity));
            d = (float) w / h;
        }

        if (v >= d) {
            if (videoWidth > w) {
                params.width = viewWidth;
            } else {
                params.width = w;
            }
            params.height = (int) (params.width / v);
        } else {
            if (videoHeight > h) {
                params.height = viewHeight;
            } else {
                params.height = h;
            }
            params.width = (int) (params.height * v);

        }


        textureview_play.setLayoutParams(params);
        textureview_play.setVisibility(View.VISIBLE);
    }


    @Override
    public void onResume() {
        super.onResume();
        autoPlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        autoPause();

    }

    @Override
    public void onStop() {
        super.onStop();
        // After onPause has already paused, isPlaying is false, so this second call changes
        // nothing.
        autoPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping also removes the tick runnable, so the handler stops posting once the fragment
        // is gone.
        stop();
    }

    public boolean isPlaying() {
        return exoPlayerUtil.isPlaying();
    }

    /**
     * Set only when a lifecycle pause stopped a playing video; a tap pause leaves it false, so
     * resuming does not restart a video the user paused.
     */
    boolean autoPause = false;

    //失去焦点暂停
    private void autoPause() {
        if (isPlaying()) {
            autoPause = true;
            pause();
        }
    }

    //得到焦点恢复
    private void autoPlay() {

        // Nothing has been loaded yet, so there is nothing to resume.
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }

        if (isPlaying()) {
            return;
        }

        if (autoPause) {
            autoPause = false;
            play();
        }
    }


    private void clickTextureView() {
        textureview_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap toggles between pause and play, each of which also ends or starts the tick
                // loop.
                if (isPlaying()) {
                    pause();
                } else {
                    play();
                }
            }
        });
    }
}
