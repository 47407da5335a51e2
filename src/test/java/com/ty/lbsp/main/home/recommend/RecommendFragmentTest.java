/*
 * Robolectric tests for the home video lists, each fed by the stub ApiServer's MainVideo endpoint.
 * Setup opens the main screen and waits for the first tab's page to load. The tests then check row
 * binding, per-tab types, paging to the end, pull-to-refresh and its failure, and loading after
 * recreation. Waits poll fragment fields such as videoList and loadMore, and request bodies are
 * read back from the server's record.
 */
package com.ty.lbsp.main.home.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.ty.lbsp.Phone;
import com.ty.lbsp.R;
import com.ty.lbsp.main.MainActivity;
import com.ty.lbsp.object.Video;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class RecommendFragmentTest {

    ApiServer server;
    MainActivity activity;
    ListView listView;
    RecommendFragment fragment;

    @Before
    public void startHome() {
        server = Phone.server();
        activity = Phone.open(MainActivity.class, null);
        listView = activity.findViewById(R.id.listView);
        // Tab pages are found by the tag "f" plus the tab index, so "f0" is the first tab.
        fragment = (RecommendFragment) activity.getSupportFragmentManager().findFragmentByTag("f0");
        Phone.waitUntil(() -> fragment.videoList.size() > 0);
    }

    /**
     * Body of the newest MainVideo request the server received.
     */
    JSONObject lastRequest() {
        List<JSONObject> requests = server.requests("MainVideo");
        return requests.get(requests.size() - 1);
    }

    /**
     * An explicit measure and layout pass at the current size applies the selection at once, so
     * the list treats its new rows as visible before the next check.
     */
    void scrollTo(int position) {
        listView.setSelection(position);
        listView.measure(android.view.View.MeasureSpec.makeMeasureSpec(listView.getWidth(), android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(listView.getHeight(), android.view.View.MeasureSpec.EXACTLY));
        listView.layout(listView.getLeft(), listView.getTop(), listView.getRight(), listView.getBottom());
    }

    @Test
    public void recommendShowsFirstPageRows() throws Exception {
        // One page holds 10 videos.
        assertEquals(10, fragment.videoList.size());
        assertEquals(1, lastRequest().getInt("type"));
        assertEquals(1, lastRequest().getInt("page"));
        // The shared fields from NetUtil.initJson travel with every list request; "1.0.1" is the
        // version the test build is expected to report.
        assertEquals("1.0.1", lastRequest().getString("appVer"));
        assertTrue(lastRequest().has("deviceID") && lastRequest().has("uid") && lastRequest().has("channel"));

        Video video = fragment.videoList.get(0);
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals(video.getTitle(), ((TextView) row.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(video.getDuration(), ((TextView) row.findViewById(R.id.txt_duration)).getText().toString());
        // Video time is in seconds, so it is multiplied by 1000 to format the same date that the
        // row shows.
        assertEquals(DateFormat.format("yyyy-MM-dd", video.getTime() * 1000L).toString(),
                ((TextView) row.findViewById(R.id.txt_time)).getText().toString());
        // Rows come newest first.
        assertTrue(video.getTime() >= fragment.videoList.get(1).getTime());
    }

    @Test
    public void movieTabLoadsItsOwnTypeWhenSelected() throws Exception {
        int before = server.requests("MainVideo").size();
        TabLayout tabLayout = activity.findViewById(R.id.tablayout);
        // Selecting tab 1 creates its page, which makes exactly one request with type 2, one more
        // than the tab index.
        tabLayout.getTabAt(1).select();
        RecommendFragment movie = (RecommendFragment) activity.getSupportFragmentManager().findFragmentByTag("f1");
        Phone.waitUntil(() -> movie.videoList.size() > 0);
        assertEquals(before + 1, server.requests("MainVideo").size());
        assertEquals(2, lastRequest().getInt("type"));
    }

    @Test
    public void bottomLoadsNextPagesUntilAnEmptyOneThenOnlyRefreshLoads() throws Exception {
        int first = server.requests("MainVideo").size() - 1;
        TextView loadMore = activity.findViewById(R.id.txt_load_more);
        // Scrolls to the last row up to ten times and stops once the footer shows the end text.
        // Each round waits for loadMore to clear, so requests never overlap.
        for (int i = 0; i < 10 && !loadMore.getText().toString().equals("已经到底了..."); i++) {
            scrollTo(listView.getCount() - 1);
            Phone.waitUntil(() -> !fragment.loadMore);
        }
        List<JSONObject> requests = server.requests("MainVideo");
        // Counting from the first page-1 request, pages 1 to 4 were each asked for once. 25 videos
        // means 10 + 10 + 5, and the empty fourth page is what stopped paging.
        assertEquals(4, requests.size() - first);
        for (int page = 1; page <= 4; page++) {
            assertEquals(page, requests.get(first + page - 1).getInt("page"));
        }
        assertEquals(25, fragment.videoList.size());
        // Row 10 is the first video of page 2, showing that appended rows are bound.
        assertEquals(fragment.videoList.get(10).getTitle(), ((TextView) listView.getAdapter().getView(10, null, listView)
                .findViewById(R.id.txt_title)).getText().toString());

        scrollTo(listView.getCount() - 1);
        Phone.waitUntil(() -> !fragment.loadMore);
        // Once at the end, another scroll to the bottom sends no request.
        assertEquals(requests.size(), server.requests("MainVideo").size());

        // The refresh listener sits in a private field, so it is read by reflection and called
        // directly, as a pull gesture would call it.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(
                activity.findViewById(R.id.layout_swipe_refresh), "mListener");
        scrollTo(0);
        refresh.onRefresh();
        // Refresh replaces the list with page 1 and clears noloading, so paging can start again.
        Phone.waitUntil(() -> fragment.videoList.size() == 10);
        assertEquals(1, lastRequest().getInt("page"));
        assertFalse(fragment.noloading);
    }

    @Test
    public void failedRefreshKeepsTheListAndItsPage() throws Exception {
        scrollTo(listView.getCount() - 1);
        // Page 2 is loaded first, so a page counter wrongly reset by the failed refresh would show
        // up later.
        Phone.waitUntil(() -> fragment.videoList.size() >= 20);
        scrollTo(0);
        Phone.waitUntil(() -> !fragment.loadMore);
        List<Video> before = new ArrayList<>(fragment.videoList);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.layout_swipe_refresh);
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(swipe, "mListener");
        // Takes the digits between the last colon and the following slash of the base URL, e.g.
        // 8080, so the server can come back on the same address after it is stopped.
        int port = Integer.parseInt(server.baseUrl().replaceAll(".*:(\\d+)/.*", "$1"));
        // With the server down, the refresh request fails.
        server.stop();
        try {
            swipe.setRefreshing(true);
            refresh.onRefresh();
            Phone.waitUntil(() -> !swipe.isRefreshing());
        } finally {
            // Restarted in finally, so later requests in this test reach it even if the wait
            // fails.
            server.start(port);
        }
        // A failed refresh leaves the shown list untouched.
        assertEquals(before, fragment.videoList);
        int requests = server.requests("MainVideo").size();
        scrollTo(listView.getCount() - 1);
        Phone.waitUntil(() -> server.requests("MainVideo").size() > requests && !fragment.loadMore);
        Set<String> titles = new HashSet<>();
        for (Video video : fragment.videoList) {
            // Every title is unique, so the next bottom load fetched a new page rather than one
            // already shown; the title serves as the failure message.
            assertTrue(video.getTitle(), titles.add(video.getTitle()));
        }
    }

    @Test
    public void recreatedHomeLoadsThePagesItShows() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Recreating first means the tab is opened on a restored activity.
        controller.recreate();
        ((TabLayout) controller.get().findViewById(R.id.tablayout)).getTabAt(2).select();
        RecommendFragment food = (RecommendFragment) controller.get().getSupportFragmentManager().findFragmentByTag("f2");
        // A non-empty list is the whole check: the restored home still loads the tab it shows.
        Phone.waitUntil(() -> food.videoList.size() > 0);
    }
}
