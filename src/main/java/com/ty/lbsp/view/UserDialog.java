/*
 * Consent dialog that presents the terms with two clickable document titles and cannot be
 * dismissed by keys or outside taps. Declining finishes the host activity; agreeing saves the
 * agreement value 1 through Globe and closes the dialog. Tapping a title opens WebActivity with
 * that document's address and a matching title string.
 */
package com.ty.lbsp.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ty.lbsp.Globe;
import com.ty.lbsp.R;
import com.ty.lbsp.util.StringUtil;
import com.ty.lbsp.web.WebActivity;

public class UserDialog extends Dialog {

    Activity activity;
    TextView txt_content;

    TextView txt_no;
    TextView txt_yes;

    String user_agreement_str = "《用户服务协议》";
    String privacy_policy_str = "《隐私政策》";

    /**
     * Parallel to urlArray: entry i of each array belongs to the same document, so both must keep
     * the same order and length.
     */
    String[] strArray = new String[]{user_agreement_str, privacy_policy_str};
    String[] urlArray = new String[]{"https://app-docs.example/txt/user_agreement.html", "https://app-docs.example/txt/privacy_policy.html"};

    String content = "感谢使用蓝冰视频！蓝冰视频非常重视对你的个人信息保护，在您使用蓝冰视频提供的服务之前，请你阅读并同意《用户服务协议》及《隐私政策》。";

    public UserDialog(Activity activity) {
        super(activity);

        this.activity = activity;

        setContentView(R.layout.dialog_user);

        setCanceledOnTouchOutside(false);//点击侦听
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming every key, including back, means the user has to choose one of the two
                // buttons.
                return true;
            }
        });//按键侦听

        Window window = getWindow();
        WindowManager.LayoutParams lp;

        window.setBackgroundDrawable(new BitmapDrawable(activity.getResources()));

        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        lp = window.getAttributes();
        lp.width = (int) (metric.widthPixels * 0.85); // 宽度
        // Fixed height of 250 dp, converted to pixels for the current density, while the width is
        // 85% of the screen.
        lp.height = StringUtil.dip2px(activity, 250);
        lp.alpha = 1.0f; // 透明度
        lp.dimAmount = 0.6f; // 黑暗度
        window.setAttributes(lp);//按窗口大小显示弹窗；

        txt_content = findViewById(R.id.txt_content);
        txt_content.setText(handleContent());
        // LinkMovementMethod lets the TextView pass taps to the ClickableSpans; without it the
        // titles are not clickable.
        txt_content.setMovementMethod(LinkMovementMethod.getInstance());

        txt_no = findViewById(R.id.txt_no);

        txt_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        txt_yes = findViewById(R.id.txt_yes);
        txt_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globe.saveAgreement(activity, 1);

                dismiss();
            }
        });
    }

    private SpannableString handleContent() {
        SpannableString spannableTag = new SpannableString(content);
        for (int i = 0; i < strArray.length; i++) {
            String target = strArray[i];
            // Links the first occurrence of each title, with the span running from startPos to
            // startPos plus the title's length, brackets included; every title must appear in
            // content, since a missing one gives -1 and setSpan throws.
            int startPos = content.indexOf(target);
            CustomSpan custom = new CustomSpan(urlArray[i]);
            spannableTag.setSpan(custom, startPos, startPos + target.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableTag;
    }

    public class CustomSpan extends ClickableSpan {
        String url;

        public CustomSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra("url", url);
            // The title extra is chosen by matching the address against the two in urlArray; any
            // other address opens the page with no title extra.
            if (url.equals("https://app-docs.example/txt/user_agreement.html")) {
                intent.putExtra("title", activity.getResources().getString(R.string.user_agreement));
            } else if (url.equals("https://app-docs.example/txt/privacy_policy.html")) {
                intent.putExtra("title", activity.getResources().getString(R.string.privacy_olicy));
            }
            activity.startActivity(intent);
        }
    }

}
