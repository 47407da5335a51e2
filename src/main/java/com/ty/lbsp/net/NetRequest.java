/*
 * Sends one JSON POST and turns the server's reply into a callback. The body must parse as a JSON
 * object whose "code" is 0, and then its "data" goes to success; any other code, a non-200 status,
 * an unreadable body or any exception goes to fail. post() does the HTTP work and run() reads the
 * result. Both callback methods are posted through a Handler bound to the main looper, so they run
 * there whichever thread called run().
 */
package com.ty.lbsp.net;

import android.os.Handler;
import android.os.Looper;

import com.ty.lbsp.util.LogUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts the JSON to the URL on the calling thread and hands the answer's data, or the reason it
 * failed, to the callback on the main thread.
 */
public class NetRequest implements Runnable {

    public interface NetCallBack {
        void success(Object data);

        void fail(String msg);
    }

    String url;
    JSONObject jsonObject;
    NetCallBack netCallBack;
    /**
     * Built with the main looper at construction, so posting works even when run() executes on a
     * pool thread that has no looper of its own.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public NetRequest(String url, JSONObject jsonObject, NetCallBack netCallBack) {
        this.url = url;
        this.jsonObject = jsonObject;
        this.netCallBack = netCallBack;
    }

    @Override
    public void run() {
        try {
            JSONObject result = new JSONObject(post());
            // A missing "code" reads as -1, so a reply without it counts as a failure; a missing
            // "msg" gives fail an empty string.
            if (result.optInt("code", -1) == 0) {
                // A success without "data" still hands over an empty JSON object, not null; data
                // may be any JSON value, not only an object.
                final Object data = result.has("data") ? result.get("data") : new JSONObject();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        netCallBack.success(data);
                    }
                });
            } else {
                fail(result.optString("msg"));
            }
        } catch (Exception e) {
            LogUtil.printException(e);
            // Covers both transport and parse failures; an exception without a message reaches
            // fail as the text "null".
            fail(String.valueOf(e.getMessage()));
        }
    }

    private void fail(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                netCallBack.fail(msg);
            }
        });
    }

    private String post() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Ten seconds each for connecting and for reading stop an unanswering server from
            // holding a pool thread indefinitely.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(jsonObject.toString().getBytes(StandardCharsets.UTF_8));
            outputStream.close();
            int code = connection.getResponseCode();
            // Only status 200 is accepted; a 500, for example, becomes an IOException with the
            // message "HTTP 500", which run() passes to fail.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream inputStream = connection.getInputStream();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Reads to the end of the stream in 4 KB chunks, then decodes the whole body as UTF-8
            // at once, so multibyte characters split across chunks stay intact.
            while ((len = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            inputStream.close();
            return byteArrayOutputStream.toString("UTF-8");
        } finally {
            // Runs on every path, including the thrown status error and a failed write.
            connection.disconnect();
        }
    }
}
