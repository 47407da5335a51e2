/*
 * Streams the body of a GET into a file named after the URL's last path segment and reports
 * percentage steps through the callback as bytes arrive. The calling thread blocks until the file
 * is done.
 */
package com.ty.lbsp.util;

import com.ty.lbsp.object.AppCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into a folder, reporting whole percentages; 100 comes once the file is
 * complete and closed.
 */
public class ApkDownloader {

    String url;

    public ApkDownloader(String url) {
        this.url = url;
    }

    public File download(File dir, AppCallBack appCallBack) throws IOException {
        dir.mkdirs();
        // A URL ending in "/app-release.apk", for example, is saved as "app-release.apk" inside
        // dir; an existing file of that name is overwritten.
        File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            // Is -1 when the server sends no length.
            long total = connection.getContentLengthLong();
            InputStream inputStream = connection.getInputStream();
            OutputStream outputStream = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long count = 0;
                int lastProgress = -1;
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                    count += len;
                    // Integer math: 1,500,000 of 6,000,000 bytes gives 25. With no known length
                    // every step is 0, so only a single 0 is reported.
                    int progress = total > 0 ? (int) (count * 100 / total) : 0;
                    // Skips repeats, so each whole percent is reported at most once, and holds 100
                    // back until the streams are closed.
                    if (progress < 100 && progress != lastProgress) {
                        lastProgress = progress;
                        appCallBack.execute(progress);
                    }
                }
            } finally {
                inputStream.close();
                outputStream.close();
            }
        } finally {
            connection.disconnect();
        }
        appCallBack.execute(100);
        return file;
    }
}
