/*
 * Small helpers for unit conversion, time text, the clipboard and saving images. Only savePhoto
 * works off the caller's thread: it runs on the shared pool and reports back with a toast posted
 * to the main looper.
 */
package com.ty.lbsp.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ty.lbsp.net.TaskThreadPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class StringUtil {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5
        // + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Milliseconds as "mm:ss", e.g. 205000 gives "03:25".
     */
    public static String getDateFormat(long time) {
        long second = time / 1000;
        // Minutes are not folded into hours, so 3,725,000 ms gives 3725 s and then "62:05";
        // leftover milliseconds are dropped.
        return String.format(Locale.getDefault(), "%02d:%02d", second / 60, second % 60);
    }

    public static void copyText(Context context, String text) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces whatever the clipboard held, then confirms with a short toast, so the caller
        // must be on a thread that can show toasts, such as the main thread.
        clipboardManager.setPrimaryClip(ClipData.newPlainText("text", text));
        Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * Fetches the picture through Glide on a pool thread, saves it into the shared pictures folder
     * and has the gallery scan it; the result is toasted on the main thread.
     */
    public static void savePhoto(final Context context, final String url) {
        final Handler handler = new Handler(Looper.getMainLooper());
        TaskThreadPool.executeRunnable(new Runnable() {
            @Override
            public void run() {
                String msg;
                try {
                    // Blocks until Glide has the image file, from its cache or the network, which
                    // is why this runs on a pool thread.
                    File source = Glide.with(context).asFile().load(url).submit().get();
                    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    dir.mkdirs();
                    // A millisecond timestamp gives each save a new name, so earlier saves are not
                    // overwritten.
                    File file = new File(dir, "lbsp_" + System.currentTimeMillis() + ".png");
                    InputStream inputStream = new FileInputStream(source);
                    OutputStream outputStream = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                    inputStream.close();
                    outputStream.close();
                    // Lets the gallery index the new file so it shows up without a full storage
                    // rescan.
                    MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
                    msg = "保存成功";
                } catch (Exception e) {
                    LogUtil.printException(e);
                    msg = "保存失败";
                }
                // Copied into a final local so the anonymous Runnable can capture it.
                final String toast = msg;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
