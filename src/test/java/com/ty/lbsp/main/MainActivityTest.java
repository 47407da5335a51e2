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

import com.ty.lbsp.Phone;
import com.ty.lbsp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        assertTrue(activity.homeFragment.isVisible());

        tabbar.findViewWithTag(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.shareFragment.isVisible());
        assertFalse(activity.homeFragment.isVisible());
        tabbar.findViewWithTag(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.mineFragment.isVisible());
        assertFalse(activity.shareFragment.isVisible());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再点击一次就退出", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
