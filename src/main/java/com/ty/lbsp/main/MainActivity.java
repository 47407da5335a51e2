/*
 * Hosts the app's three main tabs and handles exiting with the back key. init makes the status bar
 * transparent and edge-to-edge, then builds the home, share and mine fragments or recovers them
 * after a restore. It wires the tab bar so that each tab index shows one of those fragments in
 * layout_container. The back key is intercepted: a second press within two seconds of the first
 * sends the user to the home screen instead of closing the activity.
 */
package com.ty.lbsp.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ty.lbsp.BaseActivity;
import com.ty.lbsp.R;
import com.ty.lbsp.main.home.HomeFragment;
import com.ty.lbsp.main.mine.MineFragment;
import com.ty.lbsp.main.share.ShareFragment;
import com.ty.lbsp.view.TabBar;

/**
 * Description: 主界面
 **/
public class MainActivity extends BaseActivity {

    TabBar tabbar;

    HomeFragment homeFragment;
    ShareFragment shareFragment;
    MineFragment mineFragment;

    @Override
    protected void init() {
        super.init();

        pageName = "主页";

        // From API 21 the content is laid out behind the status bar, and the bar is made
        // transparent, so the page's own background shows under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        setContentView(R.layout.activity_main);

        homeFragment = new HomeFragment();
        shareFragment = new ShareFragment();
        mineFragment = new MineFragment();
        // A restored activity gets its saved fragments back from the fragment manager; those are
        // used instead, and the tab that was showing is selected again.
        int index = 0;
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                homeFragment = (HomeFragment) fragment;
            } else if (fragment instanceof ShareFragment) {
                shareFragment = (ShareFragment) fragment;
                // If both the saved share and mine fragments are visible, the later one in the
                // manager's list decides the index; a fresh start or a visible home fragment keeps
                // 0.
                if (!fragment.isHidden()) index = 1;
            } else if (fragment instanceof MineFragment) {
                mineFragment = (MineFragment) fragment;
                if (!fragment.isHidden()) index = 2;
            }
        }

        tabbar = findViewById(R.id.tabbar);
        // Indexes 0, 1 and 2 map to home, share and mine; any other value falls through the switch
        // and changes nothing.
        tabbar.setOnChangeListener(new TabBar.TabBarChangeListener() {
            @Override
            public void onChange(int index) {
                switch (index){
                    case 0:
                        showFragment(R.id.layout_container,homeFragment);
                        break;
                    case 1:
                        showFragment(R.id.layout_container,shareFragment);
                        break;
                    case 2:
                        showFragment(R.id.layout_container,mineFragment);
                        break;
                }
            }
        });
        // Selects the starting tab after the listener is registered: 0 on a fresh start, or the
        // tab that was visible before the restore.
        tabbar.setIndex(index);
    }

    /**
     * 双击退出
     */
    long clickBackTime;

    /**
     * clickBackTime holds the time of the last unanswered back press, with 0 meaning none.
     * Example: presses at 10000 and 11500 ms differ by 1500, which is under 2000, so the home
     * screen is launched and the timestamp is cleared. A press at 13000 after one at 10000 differs
     * by 3000, so it only records the new time and shows the toast again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            long currentTime = System.currentTimeMillis();
            if (clickBackTime > 0 && currentTime - clickBackTime < 2000) {
                clickBackTime = 0;
                // The home-category intent moves the user to the launcher without finishing this
                // activity.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
                return true;
            }

            clickBackTime = System.currentTimeMillis();
            Toast.makeText(this, "再点击一次就退出", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Keys other than back keep the base behaviour.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_main;
    }
}
