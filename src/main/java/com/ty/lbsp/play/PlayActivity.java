/*
 * Hosts a single PlayFragment and steps it through the shared play list. position holds the index
 * now playing, and the fragment's AppCallBack moves it forward, reusing the same fragment for each
 * next video.
 */
package com.ty.lbsp.play;

import androidx.fragment.app.Fragment;

import com.ty.lbsp.BaseActivity;
import com.ty.lbsp.Globe;
import com.ty.lbsp.R;
import com.ty.lbsp.object.AppCallBack;

/**
 * Plays Globe.playList from the "position" extra on; when a video ends or fails the next one of
 * the list plays, and after the last one nothing more starts.
 */
public class PlayActivity extends BaseActivity {

    PlayFragment playFragment;

    /**
     * Index into Globe.playList of the video shown now; taken from the "position" extra, which
     * defaults to 0.
     */
    int position;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_play;
    }

    @Override
    protected void init() {
        super.init();
        pageName = "播放";
        // A process restored here no longer holds the list, so the page closes.
        if (Globe.playList == null) {
            finish();
            return;
        }
        position = getIntent().getIntExtra("position", 0);
        // A restored activity gets its saved page back from the fragment manager; that one is used.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.layout_container);
        playFragment = restored instanceof PlayFragment ? (PlayFragment) restored : new PlayFragment();
        playFragment.setVideo(Globe.playList.get(position));
        playFragment.setAppCallBack(new AppCallBack() {
            @Override
            public void execute(Object... params) {
                // With three videos, for example, index 1 moves to 2 and starts it; at index 2 the
                // check 3 < 3 fails and nothing more plays.
                if (position + 1 < Globe.playList.size()) {
                    position++;
                    playFragment.setVideo(Globe.playList.get(position));
                    playFragment.startPlay();
                }
            }
        });
        playFragment.setFirstPlayFlag(true);
        showFragment(R.id.layout_container, playFragment);
    }
}
