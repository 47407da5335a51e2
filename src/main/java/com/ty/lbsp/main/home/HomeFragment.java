/*
 * Builds the home page: a search bar, and a swipeable pager of three video lists (recommended,
 * movie, food) whose tabs take their labels from titleArray. The three fragments are created, or
 * recovered from the fragment manager after a restore, and put in one list. That list goes to
 * HomePageAdapter, which returns those same instances to the pager. Selecting a page asks that
 * page's fragment to load its data. A user-agreement dialog is shown while the stored agreement
 * value is 0.
 */
package com.ty.lbsp.main.home;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.ty.lbsp.BaseFragment;
import com.ty.lbsp.Globe;
import com.ty.lbsp.R;
import com.ty.lbsp.main.home.recommend.RecommendFragment;
import com.ty.lbsp.search.SearchActivity;
import com.ty.lbsp.view.UserDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:主页
 **/
public class HomeFragment extends BaseFragment {

    LinearLayout layout_edit_search;

    TabLayout tablayout;
    ViewPager2 viewPager2;
    HomePageAdapter homePageAdapter;
    List<BaseFragment> baseFragmentList;
    RecommendFragment recommendFragment;
    MovieFragment movieFragment;
    FoodFragment foodFragment;
    /**
     * Titles are read by pager position, so their order and count must match baseFragmentList.
     */
    String[] titleArray = {"推荐", "影视", "美食"};


    @Override
    protected void init() {
        super.init();

        layout_edit_search = findViewById(R.id.layout_edit_search);

        homePageAdapter = new HomePageAdapter(activity);
        baseFragmentList = new ArrayList<>();
        recommendFragment = new RecommendFragment();
        movieFragment = new MovieFragment();
        foodFragment = new FoodFragment();
        // After a restore the pager takes back its saved pages (tags f0, f1 and f2) instead of
        // calling createFragment, so those are the ones kept here.
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag("f0") != null) recommendFragment = (RecommendFragment) fragmentManager.findFragmentByTag("f0");
        if (fragmentManager.findFragmentByTag("f1") != null) movieFragment = (MovieFragment) fragmentManager.findFragmentByTag("f1");
        if (fragmentManager.findFragmentByTag("f2") != null) foodFragment = (FoodFragment) fragmentManager.findFragmentByTag("f2");

        // The order of these adds fixes each page's position; the tags f0 to f2, titleArray and
        // the onPageSelected switch all depend on it.
        baseFragmentList.add(recommendFragment);
        baseFragmentList.add(movieFragment);
        baseFragmentList.add(foodFragment);
        // The list is set before the adapter is attached to the pager because getItemCount reads
        // it.
        homePageAdapter.setBaseFragmentList(baseFragmentList);

        tablayout = findViewById(R.id.tablayout);
        viewPager2 = findViewById(R.id.viewPager2);

        viewPager2.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        viewPager2.setAdapter(homePageAdapter);
        // A limit of 5 is above the three pages, so all of them are kept laid out next to
        // whichever one is current.
        viewPager2.setOffscreenPageLimit(5);
        homePageAdapter.notifyDataSetChanged();

        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tablayout, viewPager2, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                tab.setText(titleArray[position]);
            }
        });
        tabLayoutMediator.attach();


        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // RecommendFragment.init calls loadData itself only for type 1, so the movie and
                // food pages depend on this call to load when their tab is selected.
                switch (position) {
                    case 0:
                        recommendFragment.loadData();
                        break;
                    case 1:
                        movieFragment.loadData();
                        break;
                    case 2:
                        foodFragment.loadData();
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        layout_edit_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SearchActivity.class);
                startActivity(intent);
            }
        });

        // The dialog is created on every init for as long as the stored agreement value stays 0.
        if (Globe.getAgreement(activity) == 0) {
            UserDialog userDialog = new UserDialog(activity);
            userDialog.show();
        }
    }


    @Override
    protected int getLayoutID() {
        return R.layout.fragment_home;
    }
}
