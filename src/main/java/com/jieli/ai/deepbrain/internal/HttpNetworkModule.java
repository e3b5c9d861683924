/*
 * Serialises a request object to UTF-8 JSON with Gson on the caller's thread, then sends it by
 * HTTP POST on a new thread for each call and reads the whole reply as UTF-8 text. The callback
 * runs on that worker thread, so a caller that touches the UI must pass the result on to its own
 * thread. A 200 reply goes to onResponse with the body; any other status, or an IOException, goes
 * to onFailure.
 */
package com.jieli.ai.deepbrain.internal;

import com.google.gson.Gson;
import com.jieli.jlAI.util.CodeUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 网络请求：把请求对象转为JSON后POST，结果在后台线程回调
 */
public class HttpNetworkModule {
    /**
     * Used for both the connect and the read timeout, in milliseconds: 10 000 ms, so a stalled
     * server ends in onFailure after about ten seconds in either phase.
     */
    private static final int TIMEOUT = 10 * 1000;
    private final Gson gson = new Gson();

    public interface Callback {
        void onFailure(int code, String reason);

        void onResponse(String response);
    }

    public void post(final String url, Object body, final Callback callback) {
        // The body is serialised before the thread starts, so later changes to the request object
        // do not alter what is sent.
        final byte[] json = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(json);
                    out.close();
                    int code = connection.getResponseCode();
                    // Only 200 counts as success; any other status, 201 or 204 included, goes to
                    // onFailure with the status appended to the translated text, so 500 gives that
                    // text followed by ", 500".
                    if (code != HttpURLConnection.HTTP_OK) {
                        callback.onFailure(code, CodeUtil.translateCode(CodeUtil.CODE_REQUEST_ERROR) + ", " + code);
                        return;
                    }
                    callback.onResponse(readAll(connection.getInputStream()));
                } catch (IOException e) {
                    // Covers timeouts, unreachable hosts and failures while reading the body, all
                    // reported with the network-error code instead of an HTTP status.
                    callback.onFailure(CodeUtil.CODE_NETWORK_ERROR, CodeUtil.translateCode(CodeUtil.CODE_NETWORK_ERROR));
                } finally {
                    if (connection != null) {
                        // Runs after either callback has returned, so the connection is released
                        // on the early return for a bad status too.
                        connection.disconnect();
                    }
                }
            }
        }, "HttpNetworkModule").start();
    }

    /**
     * Collects the stream in 4096-byte chunks and decodes only at the end, so a multi-byte UTF-8
     * character split across two chunks still decodes correctly.
     */
    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, len);
        }
        in.close();
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
