/*
 * Feedback screen. init builds one selectable chip per entry in a six-item type list inside a
 * grid, with exactly one chip selected at a time. It prefills the text box from the "title" intent
 * extra. submitFeedback is reached from the submit button or the keyboard's send action, and posts
 * the content and the 1-based type through TaskThreadPool to the feedback endpoint. curIndex and
 * curTextView hold the selection and are kept in step by each chip's click handler.
 */
package com.ty.lbsp.feedback;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.gridlayout.widget.GridLayout;

import com.ty.lbsp.BaseActivity;
import com.ty.lbsp.Constant;
import com.ty.lbsp.R;
import com.ty.lbsp.net.NetParam;
import com.ty.lbsp.net.NetRequest;
import com.ty.lbsp.net.NetUtil;
import com.ty.lbsp.net.TaskThreadPool;
import com.ty.lbsp.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class FeedBackActivity extends BaseActivity {

    GridLayout gridlayout;

    List<String> typeList;

    /**
     * Zero-based index into typeList. It starts at 2, so the third type is selected when the
     * screen opens.
     */
    int curIndex=2;

    /**
     * The chip currently styled as selected. It is set in the loop only when i equals curIndex, so
     * curIndex must start within 0 to 5, or the first click would find it null.
     */
    TextView curTextView;

    EditText edit_feedback;

    Button btn_submit;

    TextView txt_title;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void init() {
        super.init();
        pageName="意见反馈";
        setStatusViewNoHeight();
        txt_title=findViewById(R.id.txt_title);
        txt_title.setText(getResources().getString(R.string.feedback));
        typeList=new ArrayList<>();
        typeList.add("内容报错");
        typeList.add("资源找片");
        typeList.add("功能建议");
        typeList.add("播放卡帧");
        typeList.add("片源错误");
        typeList.add("其他");
        gridlayout=findViewById(R.id.gridlayout);
        for (int i = 0; i < typeList.size(); i++) {
            String type=typeList.get(i);
            TextView txtType=new TextView(this);
            txtType.setText(type);
            txtType.setGravity(Gravity.CENTER);
            txtType.setTextSize(13);
            // The initial selection gets the selected style; every other chip starts dimmed.
            if(i==curIndex){
                curTextView=txtType;
                txtType.setTextColor(Color.WHITE);
                txtType.setBackgroundResource(R.drawable.bg_feedback_type_select);
            }else{
                txtType.setTextColor(Color.parseColor("#70FFFFFF"));
                txtType.setBackgroundResource(R.drawable.bg_feedback_type_unselect);
            }
            // addView comes first because the grid gives the child GridLayout.LayoutParams, which
            // the cast on the next line relies on.
            gridlayout.addView(txtType);
            GridLayout.LayoutParams layoutParams=(GridLayout.LayoutParams) txtType.getLayoutParams();
            // Weight 1 makes the chips in a row share its width equally; the column count comes
            // from the layout resource.
            layoutParams.columnSpec= GridLayout.spec(GridLayout.UNDEFINED,1,1f);
            int margin= StringUtil.dip2px(this,10);
            layoutParams.leftMargin=margin;
            layoutParams.rightMargin=margin;
            layoutParams.topMargin=margin;
            layoutParams.bottomMargin=margin;
            // The tag stores the chip's index so the shared click logic can read it back into
            // curIndex.
            txtType.setTag(i);
            txtType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView other=(TextView) v;
                    curIndex=(int) other.getTag();
                    // Restyles the old chip before the new one, so clicking the chip that is
                    // already selected still leaves it selected.
                    curTextView.setTextColor(Color.parseColor("#70FFFFFF"));
                    curTextView.setBackgroundResource(R.drawable.bg_feedback_type_unselect);
                    other.setTextColor(Color.WHITE);
                    other.setBackgroundResource(R.drawable.bg_feedback_type_select);
                    curTextView=other;
                }
            });
        }
        edit_feedback=findViewById(R.id.edit_feedback);
        edit_feedback.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    submitFeedback();
                }
                // Returning false lets the editor's default handling of the action continue.
                return false;
            }
        });
        String title=getIntent().getStringExtra("title");
        // With no "title" extra this receives null and the box shows empty. The cursor is then
        // moved to the end of any prefilled text.
        edit_feedback.setText(title);
        edit_feedback.setSelection(edit_feedback.getText().length());
        btn_submit=findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
    }

    private void submitFeedback(){
        String content=edit_feedback.getText().toString();
        // Rejects only an empty string; text made of spaces alone is still sent.
        if(TextUtils.isEmpty(content)){
            Toast.makeText(this,"内容不能为空",Toast.LENGTH_LONG).show();
            return;
        }
        // The type is sent 1-based, so curIndex 2 goes out as type 3.
        TaskThreadPool.connect(Constant.suggestionFeedBackUrl, NetUtil.initJson(new NetParam("type",curIndex+1),new NetParam("content",content)), new NetRequest.NetCallBack() {
            @Override
            public void success(Object result) {
                Toast.makeText(FeedBackActivity.this,"提交成功",Toast.LENGTH_LONG).show();
                // The box is cleared only on success, so a failed send leaves the text in place
                // for another try.
                edit_feedback.setText("");
            }

            @Override
            public void fail(String msg) {
            }
        });
    }
}
