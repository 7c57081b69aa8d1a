/*
 * Sends GET and POST requests on a shared fixed thread pool and hands the parsed reply to a
 * ResponseCallback. Each public method wraps the whole exchange in a Runnable and returns at once.
 * Building the URL or body, connecting, reading the reply into memory and parsing it all happen on
 * a pool thread. Both methods expect a JSON reply with an integer code plus msg and data, which go
 * to onFinish; parse and I/O failures go to onError. Callbacks therefore run on the pool thread,
 * not on the caller's thread.
 */
package com.evtelin.Util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestSender {
    /**
     * Timeouts in milliseconds used by the GET path only; the POST path sets its own 20 s connect
     * and 30 s read limits.
     */
    private static int connectTimeoutMs = 10000;
    private static int readTimeoutMs = 8000;
    /**
     * Read once, when the executor below is built at class load, so the pool gets 8 threads;
     * assigning a new value later does not resize it.
     */
    public static int poolSize=8;
    //执行HTTP请求的线程池
    private static ExecutorService executor =  Executors.newFixedThreadPool(poolSize);

    /**
     * Appends params to requestUrl as a query string and performs an HTTPS GET. params may be
     * null, in which case the URL is used unchanged. A null callback silently drops both the
     * result and any error.
     */
    public static void sendGetRequest(final String requestUrl,
                                      final JSONObject params, final ResponseCallback responseCallback) {

        Runnable runnable = new Runnable() {
            public void run() {
                HttpsURLConnection httpsUrlConnection = null;
                try {
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    // 使用系统默认的证书校验
                    sslContext.init(null, null,
                            null);

                    // 参数拼成查询串加在URL后
                    StringBuilder query = new StringBuilder();
                    // Each key and value is URL-encoded as UTF-8. Values come from optString, so
                    // non-string values are sent in their string form.
                    Iterator<String> keys = params != null ? params.keys() : null;
                    while (keys != null && keys.hasNext()) {
                        String key = keys.next();
                        query.append(query.length() > 0 || requestUrl.contains("?") ? '&' : '?')
                                .append(URLEncoder.encode(key, "UTF-8")).append('=')
                                .append(URLEncoder.encode(params.optString(key), "UTF-8"));
                    }
                    // The URL must be https, because the connection opened from it is cast to
                    // HttpsURLConnection.
                    URL url = new URL(requestUrl + query);
                    //HttpsUrlConnection only  
                    httpsUrlConnection = (HttpsURLConnection) url
                            .openConnection();
                    httpsUrlConnection.setRequestMethod("GET");
                    httpsUrlConnection.setConnectTimeout(HttpRequestSender.connectTimeoutMs);
                    httpsUrlConnection.setReadTimeout(HttpRequestSender.readTimeoutMs);
                    // Applies the TLS context built above to this one connection.
                    httpsUrlConnection.setSSLSocketFactory(sslContext.getSocketFactory());

                    // Forces the request to be sent. The status is not checked here, but
                    // getInputStream below throws an IOException for error statuses, which ends in
                    // onError.
                    httpsUrlConnection.getResponseCode();
                    // 获取输入流
                    InputStream inputStream = httpsUrlConnection
                            .getInputStream();

                    // 对网络连接获取内容转换为BufferedInputStream缓冲输入流
                    BufferedInputStream reader = new BufferedInputStream(inputStream);

                    // 定义ByteArrayOutputStream对象变量result，存储数据
                    ByteArrayOutputStream result = new ByteArrayOutputStream();

                    // 将缓冲输入流BufferedInputStream数据读取到result对象中
                    int length;
                    // Copies the body into memory in chunks of up to 1024 bytes until read returns
                    // -1 at end of stream.
                    byte[] bytes = new byte[1024];
                    while ((length = reader.read(bytes)) != -1) {
                        result.write(bytes, 0, length);
                    }

                    reader.close();       //关闭输入流
                    inputStream.close();  //关闭输入流
                    // Decodes the buffered bytes with the platform default charset.
                    String response = result.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // code must be an integer, and msg and data must be present. A missing key
                        // or a non-JSON body throws JSONException, which goes to onError instead
                        // of onFinish.
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        String data = jsonObject.getString("data");

                        if (responseCallback != null) {
                            responseCallback.onFinish(code, msg, data);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (responseCallback != null) {
                            responseCallback.onError(e);
                        }
                    }
                } catch (MalformedURLException e) {
                    if (responseCallback != null) {
                        responseCallback.onError(e);
                    }
                } catch (IOException e) {
                    if (responseCallback != null) {
                        responseCallback.onError(e);
                    }
                } catch (NoSuchAlgorithmException e) {
                    if (responseCallback != null) {
                        responseCallback.onError(e);
                    }
                } catch (KeyManagementException e) {
                    if (responseCallback != null) {
                        responseCallback.onError(e);
                    }
                } finally {
                    // Runs on every path, success or failure, so the connection is always
                    // released.
                    if (httpsUrlConnection != null) {
                        httpsUrlConnection.disconnect();
                    }
                }
            }
        };
        // Returns immediately. The request runs later on a pool thread, and while all 8 threads
        // are busy it waits in the executor's queue.
        executor.submit(runnable);
    }

    /**
     * Sends params as a JSON body to requestUrl. params must not be null, because its toString
     * supplies the body.
     */
    public static void sendPostRequest(final String requestUrl,
                                       final JSONObject params, final ResponseCallback responseCallback) {

        Runnable runnable = new Runnable() {
            public void run() {
                HttpURLConnection httpURLConnection = null;
                BufferedInputStream bufferedInputStream = null;
                try {
                    String charset = "utf-8";
                    URL url = new URL(requestUrl);
                    // Cast to the HttpURLConnection base type, so both http and https URLs are
                    // accepted here.
                    httpURLConnection = (HttpURLConnection) url.openConnection();   //建立连接
                    httpURLConnection.setRequestProperty("contentType", charset);   //参数编码
                    httpURLConnection.setRequestProperty("Content-Type",
                            "application/json");   //参数类型
                    httpURLConnection.setRequestProperty("Connection",
                            "Keep-Alive");   //保持连接
                    httpURLConnection.setRequestMethod("POST");   //设置请求类型
                    httpURLConnection.setConnectTimeout(20000); //设置连接超时
                    httpURLConnection.setReadTimeout(30000);      //设置读取超时
                    httpURLConnection.setDoInput(true);    //允许输入
                    httpURLConnection.setDoOutput(true);     //允许输出
                    System.getProperties().list(System.out);

                    //把参数写入DataOutputStream
                    byte[] postData = params.toString().getBytes();
                    // Calling getOutputStream opens the connection. The body is params.toString()
                    // as bytes in the platform default charset.
                    DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                    dataOutputStream.write(postData);    //写入数据
                    dataOutputStream.flush();
                    dataOutputStream.close();

                    // Only status 200 is read and parsed. Any other status, including other 2xx
                    // codes, is only logged, and neither onFinish nor onError is called.
                    if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) { //如果请求成功
                        InputStream inputStream = httpURLConnection.getInputStream();
                        bufferedInputStream = new BufferedInputStream(inputStream);

                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                        // 将缓冲输入流BufferedInputStream数据读取到byteArrayOutputStream对象中
                        int length;
                        byte[] bytes = new byte[1024];

                        //循环读取直到遇到流结尾
                        while ((length = bufferedInputStream.read(bytes)) != -1) {
                            byteArrayOutputStream.write(bytes, 0, length);
                        }
                        bufferedInputStream.close();
                        inputStream.close();
                        String response = byteArrayOutputStream.toString();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Same reply contract as the GET path: a missing code, msg or data, or
                            // a non-JSON body, routes to onError.
                            int code = jsonObject.getInt("code");
                            String msg = jsonObject.getString("msg");
                            String data = jsonObject.getString("data");
                            if (responseCallback != null) {
                                responseCallback.onFinish(code, msg, data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (responseCallback != null) {
                                responseCallback.onError(e);
                            }
                        }
                    } else {
                        Log.e("22222222222", "请求失败httpURLConnection.getResponseCode() =" + httpURLConnection.getResponseCode());
                    }
                } catch (SocketTimeoutException e) {
                    // SocketTimeoutException is an IOException. It is caught separately so its
                    // stack trace is printed before onError runs.
                    e.printStackTrace();
                    if (responseCallback != null) {
                        responseCallback.onError(e);
                    }
                } catch (MalformedURLException e) {
                    if (responseCallback != null) {
                        responseCallback.onError(e);
                    }
                } catch (IOException e) {
                    if (responseCallback != null) {
                        responseCallback.onError(e);
                    }
                } finally {
                    // The stream is closed again here to cover an exception thrown while reading,
                    // before it was closed above.
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                    if (bufferedInputStream != null) {
                        try {
                            bufferedInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        // Queued on the same pool as GET, so GET and POST requests share the 8 threads.
        executor.submit(runnable);
    }


}
