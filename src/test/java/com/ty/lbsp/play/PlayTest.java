/*
 * Plays videos from the served list in PlayActivity and checks the player. It covers sizing the
 * TextureView to the video's ratio, moving on to the next row, pausing by tap and by lifecycle,
 * and surviving recreation. playFirstRow() taps the first Home row, opens the activity that tap
 * started, hands the view a surface through DeviceStandIn and waits until playback runs; the tests
 * then read state from the PlayFragment. Globe.playList is the static list the player reads; the
 * upright test sets it directly.
 */
package com.ty.lbsp.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.TextureView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ty.lbsp.DeviceStandIn;
import com.ty.lbsp.Globe;
import com.ty.lbsp.Phone;
import com.ty.lbsp.R;
import com.ty.lbsp.main.MainActivity;
import com.ty.lbsp.object.Video;
import com.ty.lbsp.util.ScreenUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    MainActivity main;
    PlayActivity activity;
    PlayFragment fragment;

    /** Taps the first row on Home and opens the player it starts, then waits until it plays. */
    @Before
    public void playFirstRow() {
        Phone.server();
        main = Phone.open(MainActivity.class, null);
        ListView listView = main.findViewById(R.id.listView);
        // More than one row is needed because the first test waits for the second row to play
        // next.
        Phone.waitUntil(() -> listView.getCount() > 1);
        // The row's view is built from the adapter and its layout_main is clicked, with no layout
        // pass over the ListView.
        listView.getAdapter().getView(0, null, listView).findViewById(R.id.layout_main).performClick();
        activity = (PlayActivity) Phone.openStarted(main);
        fragment = activity.playFragment;
        // The view gets no surface by itself here, so one is handed over before waiting for
        // playback.
        DeviceStandIn.giveSurface((TextureView) activity.findViewById(R.id.textureview_play));
        Phone.waitUntil(() -> fragment.isPlaying());
    }

    @Test
    public void rowPlaysSizedAndTheNextFollows() {
        assertEquals(Globe.playList.get(0).getTitle(), ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.img).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.seekbar).getVisibility());
        assertEquals("00:01", ((TextView) activity.findViewById(R.id.txt_end_time)).getText().toString());
        // The served videos are 64x36: the view takes the screen width and the video's ratio.
        Phone.waitUntil(() -> fragment.videoWidth == 64);
        int width = ScreenUtil.getScreenWidth(activity);
        View textureView = activity.findViewById(R.id.textureview_play);
        assertEquals(width, textureView.getLayoutParams().width);
        // The height is the width divided by 64/36; for a screen 1080 wide that is 1080 / 1.777… =
        // 607.5, cast down to 607.
        assertEquals((int) (width / (64f / 36)), textureView.getLayoutParams().height);

        String next = Globe.playList.get(1).getTitle();
        TextView title = activity.findViewById(R.id.txt_title);
        // The served clip is short, so the player moves on to the second row by itself; the title
        // must follow and playback must resume.
        Phone.waitUntil(() -> title.getText().toString().equals(next));
        Phone.waitUntil(() -> fragment.isPlaying());
    }

    @Test
    public void uprightVideoStaysInsideThe16To9Box() throws Exception {
        // A one-entry list with an upright clip 36 wide, opened directly at position 0.
        Globe.playList = Collections.singletonList(new Video(new JSONObject()
                .put("title", "竖屏").put("videoUrl", Phone.server().fileUrl("v3.mp4"))));
        PlayActivity upright = Phone.open(PlayActivity.class, new Intent().putExtra("position", 0));
        PlayFragment playFragment = upright.playFragment;
        DeviceStandIn.giveSurface(playFragment.textureview_play);
        Phone.waitUntil(() -> playFragment.videoWidth == 36);
        // An upright video is fitted by height: the box is 16:9 of the screen width and the width
        // follows the video's ratio, so a screen 1080 wide gives height 607 and width (int) (607 ×
        // 0.5625) = 341.
        int height = ScreenUtil.getScreenWidth(upright) * 9 / 16;
        assertEquals(height, playFragment.textureview_play.getLayoutParams().height);
        assertEquals((int) (height * 36f / 64), playFragment.textureview_play.getLayoutParams().width);
    }

    @Test
    public void tapPausesAndResumes() {
        View textureView = activity.findViewById(R.id.textureview_play);
        // Each tap on the view toggles between pause and play.
        textureView.performClick();
        assertFalse(fragment.isPlaying());
        textureView.performClick();
        assertTrue(fragment.isPlaying());
    }

    @Test
    public void lifecyclePauseResumesOnlyWhatWasPlaying() {
        // A second PlayActivity with the same intent is driven through its lifecycle by hand.
        ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class, activity.getIntent()).setup();
        PlayFragment playFragment = controller.get().playFragment;
        Phone.waitUntil(() -> playFragment.isPlaying());
        controller.pause().stop();
        assertFalse(playFragment.isPlaying());
        controller.restart().resume();
        assertTrue(playFragment.isPlaying());

        // After a tap pauses playback, a stop and restart must leave it paused, so only playback
        // that was running at pause is resumed.
        playFragment.textureview_play.performClick();
        controller.pause().stop().restart().resume();
        assertFalse(playFragment.isPlaying());
    }

    @Test
    public void recreatedPlayerKeepsOnePageAndClosesWithoutItsList() {
        ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class, activity.getIntent()).setup();
        // Recreation restores the fragment from saved state; there must still be exactly one, and
        // the playFragment field must point at the added one.
        controller.recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof PlayFragment).count());
        assertTrue(controller.get().playFragment.isAdded());

        // Without a list, the recreated player must finish.
        Globe.playList = null;
        controller.recreate();
        assertTrue(controller.get().isFinishing());
    }
}
