/*
 * Checks the agreement dialog that MainActivity shows on first start. Agreeing stores 1 and keeps
 * the dialog from coming back on the next start. Disagreeing stores 0 and finishes the activity.
 * The second link in its text opens the privacy page in WebActivity.
 */
package com.ty.lbsp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.ty.lbsp.Globe;
import com.ty.lbsp.Phone;
import com.ty.lbsp.R;
import com.ty.lbsp.main.MainActivity;
import com.ty.lbsp.web.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserDialogTest {

    MainActivity main;
    UserDialog dialog;

    @Before
    public void firstStart() {
        Phone.server();
        main = Phone.open(MainActivity.class, null);
        // The dialog must be the latest one shown right after the activity opens, and still up.
        dialog = (UserDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void agreeIsSavedAndTheDialogStaysAway() {
        dialog.findViewById(R.id.txt_yes).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, Globe.getAgreement(main));
        Phone.open(MainActivity.class, null);
        // A second start must show no new dialog, so the latest is still the one from the first
        // start.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void disagreeFinishes() {
        dialog.findViewById(R.id.txt_no).performClick();
        assertTrue(main.isFinishing());
        assertEquals(0, Globe.getAgreement(main));
    }

    @Test
    public void linkOpensItsPage() {
        TextView content = dialog.findViewById(R.id.txt_content);
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        // Links are in text order; index 1 must open the page titled 隐私政策 and load urlArray[1].
        links[1].onClick(content);
        Activity web = Phone.openStarted(main);
        assertTrue(web instanceof WebActivity);
        assertEquals("隐私政策", ((TextView) web.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(dialog.urlArray[1], shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
