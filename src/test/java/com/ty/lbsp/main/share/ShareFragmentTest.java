/*
 * Opens the 推广 tab of a MainActivity against the API server and checks its share sheet. Copying
 * puts the share link on the clipboard, and saving writes the QR picture to the public Pictures
 * directory, asking for storage first when it is not granted. openShare() waits until the QR image
 * has loaded, so every test starts with the share data fetched. openSheet() and
 * assertPictureSaved() are the shared steps, and the last test shows that a storage result this
 * page did not ask for saves nothing.
 */
package com.ty.lbsp.main.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.ty.lbsp.Constant;
import com.ty.lbsp.Globe;
import com.ty.lbsp.Phone;
import com.ty.lbsp.R;
import com.ty.lbsp.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubs.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ShareFragmentTest {

    ApiServer server;
    MainActivity main;
    ShareFragment share;

    /** Opens 推广 on a fresh start, so the page asks the Share API again. */
    @Before
    public void openShare() {
        server = Phone.server();
        // These fields are static and would otherwise keep the previous test's values.
        Globe.shareImgUrl = "";
        Globe.shareUrl = "";
        main = Phone.open(MainActivity.class, null);
        // Tag 1 selects 推广; idling lets the fragment be added before it is looked up.
        main.findViewById(R.id.tabbar).findViewWithTag(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        share = (ShareFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof ShareFragment).findFirst().get();
        Phone.waitUntil(() -> share.img_qr_code.getDrawable() != null);
    }

    void openSheet() {
        share.btn_share.performClick();
        assertTrue(share.bottomSheetDialog.isShowing());
    }

    File[] savedPictures() {
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // listFiles gives null while the directory does not exist yet, so callers get an empty
        // array and can count it.
        return files == null ? new File[0] : files;
    }

    void assertPictureSaved() throws Exception {
        // Saving may finish later, so this waits for exactly one file, compares its bytes with the
        // served qr.png, and expects the sheet to be closed.
        Phone.waitUntil(() -> savedPictures().length == 1);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/files/qr.png")), Files.readAllBytes(savedPictures()[0].toPath()));
        assertFalse(share.bottomSheetDialog.isShowing());
    }

    @Test
    public void copyPutsTheShareLinkOnTheClipboard() {
        openSheet();
        assertEquals(server.fileUrl("qr.png"), Globe.shareImgUrl);
        share.bottomSheetDialog.findViewById(R.id.layout_share_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(server.fileUrl("share.html"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(share.bottomSheetDialog.isShowing());
    }

    @Test
    public void saveWithStorageGrantedWritesThePicture() throws Exception {
        openSheet();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        share.bottomSheetDialog.findViewById(R.id.layout_share_save).performClick();
        assertPictureSaved();
    }

    @Test
    public void saveAsksForStorageThenSavesOnceGranted() throws Exception {
        openSheet();
        share.bottomSheetDialog.findViewById(R.id.layout_share_save).performClick();
        assertEquals(Constant.REQUEST_CODE_STORAGE, shadowOf(main).getLastRequestedPermission().requestCode);
        // While the permission is pending, the sheet stays open and nothing is written.
        assertTrue(share.bottomSheetDialog.isShowing());
        assertEquals(0, savedPictures().length);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result is delivered by hand, with 0 meaning granted; only then does the save go
        // ahead.
        main.onRequestPermissionsResult(Constant.REQUEST_CODE_STORAGE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        assertPictureSaved();
    }

    @Test
    public void storageGrantedForTheUpdateLeavesThisPageAlone() {
        // The same request code serves the update download on 我的, so a grant that arrives without
        // a tap on save here must write no picture.
        main.onRequestPermissionsResult(Constant.REQUEST_CODE_STORAGE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, savedPictures().length);
    }
}
