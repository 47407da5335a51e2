/*
 * Base for fragments hosted by a BaseActivity. onAttach keeps the context and casts it to the host
 * activity. onCreateView inflates the layout only once per instance and runs init at that point.
 * loadData runs startLoad at most once per instance.
 */
package com.ty.lbsp;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    protected Context context;

    protected BaseActivity activity;

    protected View view;

    boolean loadFlag=false;

    protected String pageName="";

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context=context;
        // Throws ClassCastException if the host activity does not extend BaseActivity.
        activity=(BaseActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is kept across view recreation, so init runs only on the first inflate, not on
        // every onCreateView.
        if(view==null) {
            view = inflater.inflate(getLayoutID(), container, false);
            init();
        }
        return view;
    }

    protected abstract int getLayoutID();

    protected void init(){

    }

    protected <T extends View> T findViewById(int viewId) {
        // Valid only after onCreateView has run; before that, view is null and this call throws.
        return view.findViewById(viewId);
    }

    public void loadData(){
        if(loadFlag){
            return;
        }
        startLoad();
        // The flag is set after startLoad, so if startLoad throws, a later call tries again.
        loadFlag=true;
    }

    protected void startLoad(){

    }

}
