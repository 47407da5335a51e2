package com.ty.lbsp;

import android.widget.ListView;

import com.ty.lbsp.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ApiServer;

/**
 * The app's start: the API stand-in from stubs/ on a free local port, then MyApplication and
 * MainActivity under Robolectric as the launcher starts them; prints the screen once the first
 * list has loaded. Run from the project's root:
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        ApiServer server = Phone.server();
        System.out.println("API stand-in: " + server.baseUrl());
        MainActivity activity = Phone.open(MainActivity.class, null);
        ListView listView = activity.findViewById(R.id.listView);
        // The condition needs at least two rows, so the wait continues while the list holds zero
        // or one.
        Phone.waitUntil(() -> listView.getCount() > 1);
        System.out.println("屏幕: " + Phone.screen(activity));
    }
}
