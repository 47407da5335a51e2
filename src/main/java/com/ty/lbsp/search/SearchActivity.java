/*
 * Search screen: each edit stores the typed text in the static curKey, which SearchAdapter also
 * reads when it highlights titles. A search starts from the keyboard's search action or from the
 * cancel button when the list is hidden and text is present. loadSearch hides the keyboard, clears
 * the results, sends the key to the search URL through TaskThreadPool and refills the shared list
 * from the JSON array it gets back. The button's label, the delete icon and the list's visibility
 * all follow whether the field is empty.
 */
package com.ty.lbsp.search;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ty.lbsp.BaseActivity;
import com.ty.lbsp.Constant;
import com.ty.lbsp.R;
import com.ty.lbsp.net.NetParam;
import com.ty.lbsp.net.NetRequest;
import com.ty.lbsp.net.NetUtil;
import com.ty.lbsp.net.TaskThreadPool;
import com.ty.lbsp.object.Video;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {

    RecyclerView recyclerView;
    SearchAdapter searchAdapter;
    TextView txt_cancel;
    EditText edit_search;
    ImageView img_delete;

    /**
     * Static so that SearchAdapter can read it while binding rows; it tracks the field's text, not
     * the last key searched.
     */
    public static String curKey;
    /**
     * This one list instance is shared with the adapter and is only cleared or refilled in place.
     */
    List<Video> videoList;
    private LinearLayoutManager mLinearLayoutManager;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_search;
    }

    @Override
    protected void init() {
        super.init();

        setStatusViewNoHeight();

        videoList = new ArrayList<>();
        recyclerView = findViewById(R.id.recyclerView);
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        searchAdapter = new SearchAdapter(this);
        searchAdapter.setVideoList(videoList);
        recyclerView.setAdapter(searchAdapter);
        searchAdapter.notifyDataSetChanged();

        txt_cancel = findViewById(R.id.txt_cancel);
        edit_search = findViewById(R.id.edit_search);

        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence cs, int i, int i1, int i2) {


            }

            @Override
            public void afterTextChanged(Editable editable) {

                curKey = editable.toString();


                // With text the button reads as a search action and the delete icon shows; emptied
                // text hides and clears the results and turns the button back into cancel.
                if (!TextUtils.isEmpty(curKey)) {
                    txt_cancel.setText("搜索");
                    // img_delete is assigned later in init, so this relies on no text change
                    // happening before that point.
                    img_delete.setVisibility(View.VISIBLE);
                }
                else{
                    txt_cancel.setText("取消");
                    img_delete.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    clearList();
                }
            }
        });

        edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    loadSearch();
                }

                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });

        //延时
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                edit_search.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(edit_search, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);


        img_delete = findViewById(R.id.img_delete);
        img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field triggers the watcher's empty branch, which hides and clears
                // the list.
                edit_search.setText("");
            }
        });

    }

    /**
     * Sends whatever curKey holds; the keyboard path can send an empty key, while the cancel path
     * only searches with text.
     */
    private void loadSearch() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit_search.getWindowToken(), 0); //隐藏键盘
        recyclerView.setVisibility(View.VISIBLE);
        clearList();
        TaskThreadPool.connect(Constant.SearchUrl, NetUtil.initJson(new NetParam("key", curKey)), new NetRequest.NetCallBack() {
            @Override
            public void success(Object json) {

                // Cleared again so results never append to anything added while the request was
                // running.
                videoList.clear();
                JSONArray jsonArray = (JSONArray) json;
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optJSONObject gives null for an element that is not an object, and that null
                    // is passed to the Video constructor.
                    JSONObject object = jsonArray.optJSONObject(i);
                    Video video = new Video(object);
                    videoList.add(video);
                }

                searchAdapter.setVideoList(videoList);
                searchAdapter.notifyDataSetChanged();

            }

            @Override
            public void fail(String msg) {

            }
        });
    }

    void clearList() {
        videoList.clear();
        searchAdapter.setVideoList(videoList);
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * With results shown it clears the field and the list; with the list hidden it closes the
     * screen when the field is empty and searches otherwise.
     */
    public void cancel(View view) {

        if (recyclerView.getVisibility() == View.VISIBLE) {
            edit_search.setText("");
            clearList();
        }
        else {
            if(TextUtils.isEmpty(curKey)){
                finish();
            }
            else{
                loadSearch();
            }
        }
    }
}
