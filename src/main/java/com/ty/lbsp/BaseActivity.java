/*
 * Base for the app's screens. onCreate locks portrait, keeps the screen on, inflates the layout id
 * the subclass returns from getLayoutID, and then calls the init hook. showFragment switches which
 * fragment is visible in a container and records it in curFragment. The loading helpers do nothing
 * while view_loading is null. A granted storage permission is passed on as a broadcast.
 */
package com.ty.lbsp;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Empty by default; subclasses assign a page label in init, as FeedBackActivity does.
     */
    protected String pageName="";

    /**
     * The fragment shown by the latest showFragment call; it is null until the first call.
     */
    BaseFragment curFragment;

    /**
     * Nothing in this class assigns it, so showLoading and hideLoading have no effect until a
     * subclass sets it.
     */
    View view_loading;

    protected abstract int getLayoutID();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(getLayoutID());
        // init runs after setContentView so subclass findViewById calls in init find the inflated
        // views.
        init();
    }

    protected void init(){

    }

    protected void showFragment(int layout_id,BaseFragment fragment){
        FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
        // Hides the previous fragment only if it is still attached, so the transaction never hides
        // a fragment the manager no longer holds.
        if(curFragment!=null&&curFragment.isAdded()){
            fragmentTransaction.hide(curFragment);
        }
        // Each fragment is added only on its first show. Showing A, then B, then A again hides and
        // re-shows A rather than adding a second copy, so its view is kept.
        if(!fragment.isAdded()){
            fragmentTransaction.add(layout_id,fragment);
        }
        fragmentTransaction.show(fragment);
        curFragment=fragment;
        // Allows the commit even after the activity's state has been saved; the change may then be
        // lost if the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    protected void hideLoading(){
        if(view_loading!=null){
            view_loading.setVisibility(View.GONE);
        }
    }

    protected void showLoading(){
        if(view_loading!=null){
            view_loading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A granted storage request is broadcast as Constant.RequestPermissions to the pages waiting
     * for it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, so the storage request is expected to put its
        // key permission first.
        if (requestCode == Constant.REQUEST_CODE_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            sendBroadcast(new Intent(Constant.RequestPermissions));
        }
    }

    /**
     * Takes a View so a layout's onClick attribute can call it directly.
     */
    public void back(View view) {
        finish();
    }

    protected void setStatusViewNoHeight(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView=getWindow().getDecorView();
            // Lets content draw under the status bar and asks for dark status icons; with the
            // transparent colour below, the bar takes no space of its own.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
