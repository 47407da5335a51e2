/*
 * Drives the 我的 tab of a MainActivity against the shared API server. It covers checking for
 * updates, downloading and opening the installer, a failed download and its retry, clearing
 * Glide's cache, and opening the user agreement page. row() switches to the tab and returns one
 * row, and checkUpdate() taps the update row and returns the dialog it brings up.
 * runStartedService() then runs the AppService that the dialog's button asked for. The server's
 * latest version is shared by every test, so a test that changes it relies on restoreLatest() to
 * set it back.
 */
package com.ty.lbsp.main.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ty.lbsp.Constant;
import com.ty.lbsp.Phone;
import com.ty.lbsp.R;
import com.ty.lbsp.main.MainActivity;
import com.ty.lbsp.service.AppService;
import com.ty.lbsp.util.GlideCacheUtil;
import com.ty.lbsp.view.UpdateDialog;
import com.ty.lbsp.view.WaitDialog;
import com.ty.lbsp.web.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import stubs.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    ApiServer server;
    MainActivity main;

    /** The row at index of 我的: 意见反馈, 检查更新, 清除缓存, 用户服务协议, 隐私政策. */
    public static MineItemView row(MainActivity main, int index) {
        // Tag 2 on the tab bar selects 我的; idling the main looper lets the fragment transaction
        // commit, so the loop below can find the fragment.
        main.findViewById(R.id.tabbar).findViewWithTag(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (androidx.fragment.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MineFragment) {
                // The index counts children of layout_container in the order listed above, so 1 is
                // 检查更新, 2 is 清除缓存 and 3 is 用户服务协议.
                return (MineItemView) ((MineFragment) fragment).layout_container.getChildAt(index);
            }
        }
        throw new AssertionError("no 我的 page");
    }

    @Before
    public void start() {
        // This comes before the activity opens because it points the app at the API server and
        // registers the video decoder.
        server = Phone.server();
        // The map is static and outlives each test's activity, so entries left by an earlier test
        // would otherwise carry over.
        Constant.downLoadMap.clear();
        main = Phone.open(MainActivity.class, null);
    }

    @After
    public void restoreLatest() {
        // The server outlives the test, so this puts back the default latest version, 1.0.2, which
        // the first test expects to be offered as an update.
        server.setLatest("1.0.2", "lbsp-1.0.2.apk", false);
    }

    UpdateDialog checkUpdate() {
        row(main, 1).performClick();
        // The check needs the server's answer, so waitUntil pumps the looper until the update
        // dialog is the latest one; any WaitDialog must be closed by then.
        Phone.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof WaitDialog && dialog.isShowing());
        }
        return (UpdateDialog) ShadowDialog.getLatestDialog();
    }

    /** Does the system's part: runs the service the dialog started. */
    void runStartedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AppService.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records startService, so the service is built with that same intent and
        // given startCommand with flags 0 and start id 1, as the system would.
        Robolectric.buildService(AppService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void newerVersionDownloadsWithProgressAndOpensTheInstaller() throws Exception {
        UpdateDialog dialog = checkUpdate();
        TextView updateNow = dialog.findViewById(R.id.txt_update_now);
        // With the third setLatest argument false, the dialog keeps its cancel button.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.txt_cancel).getVisibility());
        updateNow.performClick();
        // Storage is not granted yet, so the tap asks for it with REQUEST_CODE_STORAGE instead of
        // starting the download.
        assertEquals(Constant.REQUEST_CODE_STORAGE, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric never answers the request itself, so the result is delivered by hand, with 0
        // meaning granted.
        main.onRequestPermissionsResult(Constant.REQUEST_CODE_STORAGE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = new ArrayList<>();
        // Progress texts replace each other faster than waitUntil polls, so every text set on the
        // button is recorded.
        updateNow.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        runStartedService();
        // 立刻安装 on the button marks the end of the download.
        Phone.waitUntil(() -> updateNow.getText().toString().equals("立刻安装"));
        // The pattern takes 1% to 99%, so at least one step between start and end must have shown:
        // 42% matches, while 0% and 100% do not.
        assertTrue(shown.toString(), shown.stream().anyMatch(text -> text.matches("[1-9]\\d?%")));

        // The installer is opened on the download's thread, just after 100 is sent.
        List<Intent> started = new ArrayList<>();
        Phone.waitUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The permission request also appears in Robolectric's list of started activities, so
            // it is skipped; getNextStartedActivity removes each intent it returns.
            if (next != null && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                started.add(next);
            }
            return started.size() > 0;
        });
        Intent install = started.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith("/lbsp-1.0.2.apk"));
        File file = new File(new File(main.getExternalFilesDir(null), Constant.fileLoaderPath), "lbsp-1.0.2.apk");
        // The file saved under the app's external files directory must be exactly as long as the
        // served apk, so the download was complete.
        assertEquals(Files.size(Paths.get("stubs/data/files/lbsp-1.0.2.apk")), file.length());
    }

    @Test
    public void upToDateToasts() {
        // 1.0.1 counts as up to date while 1.0.2 counts as newer, so the app's own version lies
        // between them.
        server.setLatest("1.0.1", "lbsp-1.0.1.apk", false);
        row(main, 1).performClick();
        Phone.waitUntil(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // Once the toast is up, the check leaves no dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedDownloadOffersARetry() {
        // The file does not exist on the server, so the download fails; true hides the dialog's
        // cancel button.
        server.setLatest("1.0.3", "missing.apk", true);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UpdateDialog dialog = checkUpdate();
        assertEquals(View.GONE, dialog.findViewById(R.id.txt_cancel).getVisibility());
        TextView updateNow = dialog.findViewById(R.id.txt_update_now);
        updateNow.performClick();
        runStartedService();
        Phone.waitUntil(() -> updateNow.getText().toString().equals("重新下载"));
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        // A second tap on 重新下载 must start AppService again, which runStartedService asserts.
        updateNow.performClick();
        runStartedService();
    }

    @Test
    public void dialogShownAgainStillGetsTheDownload() {
        // missing.apk makes the download end quickly in failure, which is enough to see whether
        // the button still receives updates.
        server.setLatest("1.0.3", "missing.apk", false);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UpdateDialog dialog = checkUpdate();
        dialog.findViewById(R.id.txt_cancel).performClick();
        // Showing the same dialog again after cancel must keep its button tied to the download, so
        // 重新下载 still arrives.
        dialog.show();
        TextView updateNow = dialog.findViewById(R.id.txt_update_now);
        updateNow.performClick();
        runStartedService();
        Phone.waitUntil(() -> updateNow.getText().toString().equals("重新下载"));
        dialog.dismiss();
    }

    @Test
    public void clearCacheEmptiesGlideCache() {
        // A new process has a new Glide; Robolectric keeps the one of the test before.
        Glide.tearDown();
        // Opening the activity again makes the new Glide fill its disk cache, and waitUntil waits
        // until the size is above 0B.
        main = Phone.open(MainActivity.class, null);
        Phone.waitUntil(() -> !GlideCacheUtil.getCacheSize(main).equals("0B"));
        MineItemView clearCache = row(main, 2);
        assertNotEquals("0B", clearCache.extraView.getText().toString());
        clearCache.performClick();
        Phone.waitUntil(() -> "清除完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0B", clearCache.extraView.getText().toString());
        // Clearing must remove the files on disk, not only reset the label.
        assertEquals(0, Glide.getPhotoCacheDir(main).listFiles().length);
    }

    @Test
    public void userAgreementOpensItsPage() {
        row(main, 3).performClick();
        Activity web = Phone.openStarted(main);
        assertTrue(web instanceof WebActivity);
        TextView title = web.findViewById(R.id.txt_title);
        assertEquals("用户服务协议", title.getText().toString());
        assertEquals(Constant.user_agreement_url, shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        ((ViewGroup) title.getParent()).getChildAt(0).performClick();
        // Tapping the first child of the title's parent, just above, must finish the page.
        assertTrue(web.isFinishing());
    }
}
