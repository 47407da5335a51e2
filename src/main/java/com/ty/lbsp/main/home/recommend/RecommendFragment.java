/*
 * Shows one paged, refreshable list of videos for the category held in type. Pull-to-refresh and
 * startLoad both call loadVideo, which replaces the list with page 1. Scrolling to the bottom
 * calls loadMoreData, which appends the next page. The list object is shared with
 * RecommendAdapter, so every change clears or extends that same list and then redraws it. Two
 * flags gate paging: loadMore blocks a second request while one is in flight, and noloading stops
 * paging after an empty page until the next successful refresh.
 */
package com.ty.lbsp.main.home.recommend;

import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ty.lbsp.BaseFragment;
import com.ty.lbsp.Constant;
import com.ty.lbsp.R;
import com.ty.lbsp.net.NetParam;
import com.ty.lbsp.net.NetRequest;
import com.ty.lbsp.net.NetUtil;
import com.ty.lbsp.net.TaskThreadPool;
import com.ty.lbsp.object.Video;
import com.ty.lbsp.util.LogUtil;
import com.ty.lbsp.view.LoadMoreView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description： 推荐视频
 **/
public class RecommendFragment extends BaseFragment {

    SwipeRefreshLayout layout_swipe_refresh;

    ListView listView;

    LoadMoreView layout_load_more;

    List<Video> videoList;

    RecommendAdapter recommendAdapter;

    /**
     * Sent as the request's type parameter; only the default 1 starts loading in init, and
     * subclasses set other values in their constructors.
     */
    protected int type = 1;

    /**
     * This holds the last page appended. A successful refresh resets it to 1, so the next
     * load-more asks for page 2.
     */
    int page = 1;

    /**
     * True while a load-more request is outstanding; it is cleared on both success and failure.
     */
    boolean loadMore;

    /**
     * Ensures the footer is added only once, on the first successful refresh.
     */
    boolean addFootFlag = false;

    /**
     * Set when a load-more page comes back empty; a successful refresh clears it.
     */
    protected boolean noloading = false;

    @Override
    protected void init() {
        super.init();

        videoList = new ArrayList<>();
        listView = findViewById(R.id.listView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Paging starts only when the first visible row is not 0 and the last visible row
                // is the last item. Example: with first 5, visible 6 and total 11, 5 + 6 equals
                // 11, so loadMoreData runs. This can fire on many scroll events in a row, and the
                // two flags filter out the repeats.
                if (firstVisibleItem == 0) {
                    LogUtil.d("ListView", "##### 滚动到顶部 #####");
                } else if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                    LogUtil.d("ListView", "##### 滚动到底部 ######");
                    loadMoreData();
                }
            }
        });

        layout_swipe_refresh = findViewById(R.id.layout_swipe_refresh);
        layout_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadVideo();
            }
        });

        recommendAdapter = new RecommendAdapter(context);
        recommendAdapter.setVideoList(videoList);
        listView.setAdapter(recommendAdapter);
        recommendAdapter.notifyDataSetChanged();

        if (type == 1) {
            loadData();
        }

    }

    private void loadVideo() {
        TaskThreadPool.connect(
                Constant.MainVideoUrl,
                NetUtil.initJson(
                        new NetParam("type", type),
                        new NetParam("page", 1)
                ),
                new NetRequest.NetCallBack() {
                    @Override
                    public void success(Object object) {
                        // A refresh always fetches page 1 and replaces the list, so page goes back
                        // to 1 and the footer returns to its loading state.
                        page = 1;
                        videoList.clear();
                        JSONArray jsonArray = (JSONArray) object;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            Video video = new Video(jsonObject);
                            videoList.add(video);
                        }
                        LogUtil.info("videoList.size = " + videoList.size());
                        recommendAdapter.setVideoList(videoList);
                        recommendAdapter.notifyDataSetChanged();
                        // layout_load_more is created here on the first success, and the footer
                        // calls in both callbacks use it.
                        addFootView();
                        layout_load_more.showProgress(true);
                        layout_load_more.setTxtLoadMore("加载更多...");
                        layout_swipe_refresh.setRefreshing(false);
                        noloading = false;
                    }

                    @Override
                    public void fail(String error) {
                        // On failure only the spinner stops, and the existing list stays as it
                        // was.
                        layout_swipe_refresh.setRefreshing(false);
                    }
                }
        );
    }


    private void loadMoreData() {
        if (loadMore || noloading) return;
        loadMore = true;
        // currentPage is only requested; page itself advances only on a non-empty reply. Example:
        // page 1 asks for 2, and ten videos make page 2, so the next call asks for 3. An empty
        // reply sets noloading and shows the end text. A failure leaves page unchanged, so the
        // same page is asked for again.
        int currentPage =  page + 1;
        TaskThreadPool.connect(
                Constant.MainVideoUrl,
                NetUtil.initJson(
                        new NetParam("type", type),
                        new NetParam("page", currentPage)
                ),
                new NetRequest.NetCallBack() {
                    @Override
                    public void success(Object object) {
                        loadMore = false;

                        JSONArray jsonArray = (JSONArray) object;
                        if (jsonArray.length() > 0) {
                            page++;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                Video video = new Video(jsonObject);
                                videoList.add(video);
                            }
                            LogUtil.info("more videoList.size = " + videoList.size());
                            recommendAdapter.setVideoList(videoList);
                            recommendAdapter.notifyDataSetChanged();
                            layout_load_more.showProgress(true);
                            layout_load_more.setTxtLoadMore("加载更多...");
                        } else {
                            noloading = true;
                            layout_load_more.showProgress(false);
                            layout_load_more.setTxtLoadMore("已经到底了...");
                        }
                    }

                    @Override
                    public void fail(String error) {
                        loadMore = false;
                    }
                }
        );
    }

    @Override
    protected void startLoad() {
        super.startLoad();
        // startLoad fetches page 1 through the same path as pull-to-refresh.
        loadVideo();
    }


    private void addFootView() {
        if (addFootFlag) return;
        addFootFlag = true;
        layout_load_more = (LoadMoreView) LayoutInflater.from(context).inflate(R.layout.view_main_load_more, null);
        listView.addFooterView(layout_load_more);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_recommend;
    }
}
