/*
 * Runs update downloads in the background. startDownLoadService passes the URL in the intent and
 * onStartCommand hands it to downLoad. That method fetches the file on the shared pool through the
 * ApkDownloader that Constant supplies for that URL, sends each progress value as a broadcast and
 * finally opens the package installer.
 */
package com.ty.lbsp.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import androidx.core.content.FileProvider;

import com.ty.lbsp.Constant;
import com.ty.lbsp.net.TaskThreadPool;
import com.ty.lbsp.object.AppCallBack;
import com.ty.lbsp.util.ApkDownloader;
import com.ty.lbsp.util.LogUtil;

import java.io.File;

/**
 * Downloads the update package, broadcasting Constant.apkDownloadAction with "fileUrl" and
 * "progress" (0-100) or "downLoadFail", and opens the installer once the file is complete.
 */
public class AppService extends Service {

    public static void startDownLoadService(Activity activity, String url) {
        Intent intent = new Intent(activity, AppService.class);
        intent.putExtra("url", url);
        activity.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        downLoad(intent.getStringExtra("url"));
        // If the process is killed, the system does not restart the service for this request, so
        // that download is not resumed.
        return START_NOT_STICKY;
    }

    private void downLoad(final String url) {
        final ApkDownloader apkDownloader = Constant.getFileLoader(url);
        TaskThreadPool.executeRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    // The file lands in the app-specific external files folder under
                    // Constant.fileLoaderPath, which needs no storage permission; progress
                    // broadcasts are sent from this pool thread.
                    File file = apkDownloader.download(new File(getExternalFilesDir(null), Constant.fileLoaderPath), new AppCallBack() {
                        @Override
                        public void execute(Object... params) {
                            Intent intent = new Intent(Constant.apkDownloadAction);
                            intent.putExtra("fileUrl", url);
                            // Progress arrives boxed and is unboxed here, so receivers read the
                            // extra as an int.
                            intent.putExtra("progress", (int) params[0]);
                            sendBroadcast(intent);
                        }
                    });
                    // Reached only after the downloader's final call with 100, so listeners see
                    // completion before the installer opens.
                    install(file);
                } catch (Exception e) {
                    LogUtil.printException(e);
                    // Removing the downloader lets UpdateDialog start the download again.
                    Constant.removeFileLoader(url);
                    Intent intent = new Intent(Constant.apkDownloadAction);
                    intent.putExtra("fileUrl", url);
                    intent.putExtra("downLoadFail", true);
                    sendBroadcast(intent);
                }
            }
        });
    }

    private void install(File file) {
        // The authority must match the FileProvider declared in the manifest, or getUriForFile
        // throws; the installer gets a content URI instead of a file path.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + "." + Constant.providerName, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed because a Service has no task to start the activity in; the read
        // grant lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }
}
