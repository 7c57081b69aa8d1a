/*
 * Builds the full URL, or the JSON body, on the caller's thread, then runs execute on a fresh
 * thread for each request. GET appends a URL-encoded query built from the map, and POST sends the
 * JSON as the body. execute reads the normal stream below status 400 and the error stream from 400
 * up, so a server error still reaches the task as a body with its status. The task is called on
 * that background thread.
 */
package com.pridanix.util;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends the SDK's requests on a background thread and hands the answer to
 * HttpRequestTask.response(body, status, error); a transport failure gives status -1 and the
 * exception's message.
 */
public class HttpUtil {

    /**
     * Applies separately to connecting and to each read, not to the request as a whole.
     */
    private static final int TIMEOUT_MS = 15000;

    public static void sendGetRequest(final String url, final Map<String, ?> params, final HttpRequestTask task) {
        // The query is built before the thread starts, so changing the map afterwards does not
        // change the request.
        final String query = toQuery(params);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Adds & when the URL already holds a query and ? otherwise: base?a=1 with b=2
                // gives base?a=1&b=2. An empty query leaves the URL as given.
                execute(query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query, null, task);
            }
        }).start();
    }

    public static void sendPostRequest(final String url, final JSONObject params, final HttpRequestTask task) {
        // getBytes uses the platform's default charset, which is UTF-8 on Android and matches the
        // header that execute sets.
        final byte[] body = params.toString().getBytes();
        new Thread(new Runnable() {
            @Override
            public void run() {
                execute(url, body, task);
            }
        }).start();
    }

    private static String toQuery(Map<String, ?> params) {
        StringBuilder query = new StringBuilder();
        // A null map gives an empty query, so the URL is sent unchanged.
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                // Both key and value are encoded. String.valueOf turns a null value into the text
                // null and a number into its digits, so time 5 gives time=5.
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java requires UTF-8 support, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    private static void execute(String url, byte[] body, HttpRequestTask task) {
        HttpURLConnection connection = null;
        String response;
        int status;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // A body makes the request a POST; without one the connection stays GET.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            status = connection.getResponseCode();
            // The error stream can be null, and a null stream gives an empty body.
            InputStream in = status < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
            response = in == null ? "" : read(in);
        } catch (IOException e) {
            LogUtil.e("HttpUtil", url, e);
            // Status -1 is no HTTP status, so it marks a transport failure. Here the task is
            // called from the catch, before finally closes the connection.
            task.response(null, -1, String.valueOf(e.getMessage()));
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // On the normal path the connection is already closed when the task receives the answer.
        task.response(response, status, null);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        in.close();
        // The bytes are decoded only after all of them are read, so a multi-byte character split
        // across two reads stays whole.
        return out.toString("UTF-8");
    }
}
