/*
 * Recommend list whose requests send type 2, set in the constructor.
 */
package com.ty.lbsp.main.home;

import com.ty.lbsp.main.home.recommend.RecommendFragment;

public class MovieFragment extends RecommendFragment {

    public MovieFragment(){
        type = 2;
    }

}
