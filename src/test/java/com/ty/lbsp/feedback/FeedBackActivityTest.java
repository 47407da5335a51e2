/*
 * Robolectric tests for the feedback page, run against the stub ApiServer. Setup opens the main
 * screen, clicks the first row of the mine page and takes the activity that click started, so each
 * test begins where a user would. Posted bodies are read back from the server's record.
 */
package com.ty.lbsp.feedback;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.ty.lbsp.Phone;
import com.ty.lbsp.main.MainActivity;
import com.ty.lbsp.main.mine.MineFragmentTest;
import com.ty.lbsp.main.mine.MineItemView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    ApiServer server;
    FeedBackActivity activity;

    /** 我的 → 意见反馈, as a user reaches it. */
    @Before
    public void openFeedback() {
        server = Phone.server();
        MainActivity main = Phone.open(MainActivity.class, null);
        MineItemView feedback = MineFragmentTest.row(main, 0);
        feedback.performClick();
        activity = (FeedBackActivity) Phone.openStarted(main);
    }

    @Test
    public void chosenTypeAndTextArePostedAndTheBoxEmpties() throws Exception {
        // The first type is preselected. The fifth cell is then picked, and the assertions below
        // show it is sent as type 5.
        assertEquals("功能建议", activity.curTextView.getText().toString());
        ((TextView) activity.gridlayout.getChildAt(4)).performClick();
        activity.edit_feedback.setText("片源打不开");
        // Submits from the keyboard's send action, not only from the button.
        activity.edit_feedback.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Phone.waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        List<JSONObject> feedback = server.feedback();
        assertEquals(5, feedback.get(feedback.size() - 1).getInt("type"));
        assertEquals("片源打不开", feedback.get(feedback.size() - 1).getString("content"));
        assertEquals("", activity.edit_feedback.getText().toString());
    }

    @Test
    public void emptyTextIsRefusedWithoutARequest() throws Exception {
        int requests = server.requests("SuggestionFeedBack").size();
        activity.btn_submit.performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        // Gives any request that was started by mistake time to reach the server before the counts
        // are compared.
        Thread.sleep(100);
        assertEquals(requests, server.requests("SuggestionFeedBack").size());
    }
}
