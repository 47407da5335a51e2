package com.ty.lbsp.play;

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

    int position;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_play;
    }

    @Override
    protected void init() {
        super.init();
        pageName = "播放";
        position = getIntent().getIntExtra("position", 0);
        playFragment = new PlayFragment();
        playFragment.setVideo(Globe.playList.get(position));
        playFragment.setAppCallBack(new AppCallBack() {
            @Override
            public void execute(Object... params) {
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
