/*
 * Recommend list whose requests send type 4, set in the constructor.
 */
package com.ty.lbsp.main.home;

import com.ty.lbsp.main.home.recommend.RecommendFragment;

public class FoodFragment extends RecommendFragment {

    public FoodFragment(){
        type = 4;
    }
}
