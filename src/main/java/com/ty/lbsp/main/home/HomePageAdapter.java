/*
 * Feeds the home pager from a prepared fragment list: createFragment returns the stored instance
 * at that position instead of building a new one, and the item count is the list size.
 * setBaseFragmentList must be called before the pager queries the adapter, because both methods
 * read the list with no null check.
 */
package com.ty.lbsp.main.home;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.ty.lbsp.BaseActivity;
import com.ty.lbsp.BaseFragment;

import java.util.List;

public class HomePageAdapter extends FragmentStateAdapter {

    List<BaseFragment> baseFragmentList;

    public HomePageAdapter(BaseActivity baseActivity) {
        super(baseActivity);
    }

    public void setBaseFragmentList(List<BaseFragment> baseFragmentList) {
        this.baseFragmentList = baseFragmentList;
    }

    @Override
    public Fragment createFragment(int position) {
        return this.baseFragmentList.get(position);
    }

    @Override
    public int getItemCount() {
        return this.baseFragmentList.size();
    }
}
