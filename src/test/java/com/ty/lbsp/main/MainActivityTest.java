/*
 * Robolectric tests for the main screen's tab bar, the double back press and state restore. Tabs
 * are found by the tags 0 to 2, and each label by the inner tag 2000. Fragment transactions run
 * through the main looper, so each tab switch is followed by idling it before visibility is
 * checked.
 */
package com.ty.lbsp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ty.lbsp.Phone;
import com.ty.lbsp.R;
import com.ty.lbsp.view.TabBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void tabsSwitchPagesAndBackTwiceGoesHome() {
        Phone.server();
        MainActivity activity = Phone.open(MainActivity.class, null);
        View tabbar = activity.findViewById(R.id.tabbar);
        assertEquals("首页", ((TextView) tabbar.findViewWithTag(0).findViewWithTag(2000)).getText().toString());
        assertEquals("推广", ((TextView) tabbar.findViewWithTag(1).findViewWithTag(2000)).getText().toString());
        assertEquals("我的", ((TextView) tabbar.findViewWithTag(2).findViewWithTag(2000)).getText().toString());
        // The home page shows first.
        assertTrue(activity.homeFragment.isVisible());

        tabbar.findViewWithTag(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.shareFragment.isVisible());
        assertFalse(activity.homeFragment.isVisible());
        tabbar.findViewWithTag(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.mineFragment.isVisible());
        assertFalse(activity.shareFragment.isVisible());

        // Only a key-down back press is passed to onKeyDown.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press is not consumed; it shows the exit hint and starts nothing.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再点击一次就退出", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The second press is consumed and starts an intent with the home category, which leads to
        // the launcher.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void recreatedMainKeepsOnePageEachAndTheTabThatShowed() {
        Phone.server();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabBar) controller.get().findViewById(R.id.tabbar)).setIndex(1);
        shadowOf(Looper.getMainLooper()).idle();
        // recreate saves and restores state the way a configuration change would.
        controller.recreate();
        MainActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        int pages = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Counts the pages in the container. Home and share were shown before recreation and
            // mine never was, so 2 means the restore added no copies.
            if (fragment.getId() == R.id.layout_container) pages++;
        }
        assertEquals(2, pages);
        assertTrue(activity.shareFragment.isVisible());
        assertFalse(activity.homeFragment.isVisible());
    }
}
