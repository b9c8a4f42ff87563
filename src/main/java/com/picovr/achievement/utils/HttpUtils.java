/*
 * Runs HTTP GET and form-encoded POST requests on one shared background thread and reports each
 * outcome to a listener on that same thread. doGetAsyn and doPostAsyn only queue a task. request
 * opens the connection, writes the form when params are given, and reads the body from the input
 * or error stream. It then calls onSuccess for 2xx statuses, onError with the status otherwise,
 * and onError(null, -1) on any IOException.
 */
package com.picovr.achievement.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asynchronous HTTP calls. Requests run one after another on a background thread, so the callbacks
 * that replay the offline cache never edit the shared cache array at the same time.
 */
public class HttpUtils {
    public interface HttpCallbackStringListener {
        void onSuccess(String response);

        void onError(String response, int httpCode);
    }

    /**
     * Single thread, so tasks run strictly in submission order and each listener finishes before
     * the next request begins.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    /** Sends a GET to the url exactly as the caller built it. */
    public static void doGetAsyn(final String url, final HttpCallbackStringListener listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                request(url, null, listener);
            }
        });
    }

    /** Sends a POST with the params form-encoded, each value through String.valueOf. */
    public static void doPostAsyn(final String url, final Map params,
                                  final HttpCallbackStringListener listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                request(url, params, listener);
            }
        });
    }

    /**
     * On success or on an HTTP error status, the listener runs after disconnect. On an IOException
     * it runs from the catch block, before the finally block disconnects.
     */
    private static void request(String url, Map params, HttpCallbackStringListener listener) {
        String body;
        int status;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Ten-second limits on connecting and on each read; a timeout is an IOException and so
            // ends in onError(null, -1).
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // A null map means GET. Any map, even an empty one, makes a POST, with an empty body
            // when the map is empty.
            if (params != null) {
                StringBuilder form = new StringBuilder();
                for (Object key : params.keySet()) {
                    if (form.length() > 0)
                        form.append('&');
                    // Keys and values both go through String.valueOf, so a null value is sent as
                    // the text "null"; pairs follow the map's iteration order.
                    form.append(URLEncoder.encode(String.valueOf(key), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
                }
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            }
            status = conn.getResponseCode();
            // Only statuses 200 to 299 read the normal stream; for example 404 / 100 is 4, so the
            // error stream is read. It may be null, which gives a null body.
            body = read(status / 100 == 2 ? conn.getInputStream() : conn.getErrorStream());
        } catch (IOException e) {
            listener.onError(null, -1);
            return;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        if (status / 100 == 2)
            listener.onSuccess(body);
        else
            listener.onError(body, status);
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream gives null when there is no error body; that becomes a null response, not
        // an exception.
        if (in == null)
            return null;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        // Copies 4 KB chunks until read reports end of stream. The bytes are decoded as UTF-8
        // whatever charset the response declares.
        for (int n; (n = in.read(chunk)) > 0; )
            buf.write(chunk, 0, n);
        in.close();
        return buf.toString("UTF-8");
    }
}
