/*
 * Wraps HttpURLConnection for GET and POST requests that return the response body as a String,
 * plus a GET that streams a response into a file. Map parameters go through handleParams, which
 * serializes them to JSON and encrypts the result with AesUtil. GET appends that string to the URL
 * after '?', while POST writes it as the request body. Every get and post overload ends in fetch,
 * either on the calling thread or through handleAsyncTask. handleAsyncTask runs fetch on a new
 * cached thread pool and hands the result to a Callable in the AsyncTask's onPostExecute. HTTPS
 * connections share one static hostname verifier that defers to the platform default.
 */
package com.pritatix.sdk.util;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.pritatix.sdk.callback.Callable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Static-only helper; the private constructor blocks instantiation.
 */
public class HttpUtilsNew {
    private HttpUtilsNew() {
    }

    /**
     * Used by the overloads without timeout arguments, in milliseconds, as the connect and read
     * limits given to HttpURLConnection.
     */
    private static int DEFAULT_CONNECT_TIMEOUT = 5000;// 5秒
    private static int DEFAULT_READ_TIMEOUT = 5000;// 5秒

    private static String[] VERIFY_HOST_NAME_ARRAY = new String[]{};

    /**
     * Built once at class load and set on the HTTPS connections opened by fetch and httpGetFile.
     */
    private static HostnameVerifier HOSTNAME_VERIFIER = createDefaultHostnameVerifier();

    /**
     * 把原始的 params 转化成为一个加密后的参数串。
     *
     * @param needEncode：参数是否需要UrlEncoder 编码
     */
    private static String handleParams(Map<String, Object> params, boolean needEncode) {

        // Any exception here makes the method return null. Callers pass that on as the POST body
        // without checking; a GET then sends no query.
        try {
            //加密参数前，是否需要UrlEncoder
            if (needEncode) {
                // Loops over a copy of the keys because the body removes and re-adds entries,
                // which could break iteration over the live key set. The caller's map is rewritten
                // in place, so afterwards it holds encoded string keys and values.
                for (String key : new ArrayList<String>(params.keySet())) {
                    Object rawValue = params.remove(key);
                    // String.valueOf turns every value into text, so 42 becomes "42" and a null
                    // value becomes "null".
                    String value = String.valueOf(rawValue);
                    //加密参数前，是否需要UrlEncoder
                    if (needEncode) {
                        // URL-encoding runs before JSON serialization, so the JSON carries
                        // already-encoded text: key "a b" becomes "a+b" and value "x&y" becomes
                        // "x%26y".
                        key = URLEncoder.encode(key, "UTF-8");
                        value = URLEncoder.encode(value, "UTF-8");
                    }
                    params.put(key, value);
                }
            }

            Gson gson = JsonUtil.getInstance();

            // Gson writes the keys in the map's iteration order.
            String json = gson.toJson(params);

            // The debug log shows the readable parameters before encryption.
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "加密前的参数：" + json);

            // The encrypted text is used unchanged, either as the GET query string or as the POST
            // body.
            return AesUtil.encrypt(json);

        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Arguments travel through AsyncTask varargs and are read back by index in doInBackground. The
     * order passed to executeOnExecutor and the unpacking order must stay the same.
     */
    private static AsyncTask handleAsyncTask(final String method, final String url, final String json,
                                             final Map<String, String> headers, final int connectTimeout, final int readTimeout, final Callable<String> callback) {

        // Object input lets strings, the header map and boxed ints share one varargs array.
        AsyncTask<Object, Integer, String> asyncTask = new AsyncTask<Object, Integer, String>() {

            @Override
            protected String doInBackground(Object[] objects) {
                String _method = String.valueOf(objects[0]);// "GET" 或者 "POST"
                String _url = String.valueOf(objects[1]);
                // String.valueOf turns a null json into the text "null". fetch checks for that
                // text, so an async GET, which passes null here, sends no body.
                String _json = String.valueOf(objects[2]);
                // Unchecked cast; a null header map stays null and fetch then adds no headers.
                Map<String, String> _headers = (Map<String, String>) objects[3];
                // The timeouts were autoboxed to Integer when passed to executeOnExecutor; these
                // casts unbox them.
                int _connectTimeout = (int) objects[4];
                int _readTimeout = (int) objects[5];

                // Runs on the executor thread. fetch catches exceptions and returns a message
                // string, so errors reach the callback as text.
                return HttpUtilsNew.fetch(_method, _url, _json, _headers, _connectTimeout, _readTimeout);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // The callback runs only when one was given and the task was not cancelled through
                // the returned handle.
                if (null != callback && !isCancelled()) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, result);
                    callback.call(result);
                }
            }
        };
        // Each call builds its own cached thread pool instead of AsyncTask's default serial
        // executor, so separate requests can run in parallel.
        asyncTask.executeOnExecutor(Executors.newCachedThreadPool(), method, url, json, headers,
                connectTimeout, readTimeout);
        // The caller can cancel the returned task to suppress the callback.
        return asyncTask;
    }

    /**
     * 使用系统默认的主机名校验器校验服务器域名
     */
    public static final HostnameVerifier createDefaultHostnameVerifier() {

        // The platform default verifier is looked up on each verify call, so a later
        // HttpsURLConnection.setDefaultHostnameVerifier also affects connections that already hold
        // this wrapper.
        return new HostnameVerifier() {

            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
    }

    /**
     * 使用系统默认的证书校验
     */
    private static void checkTrust() {

        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());
            // Replaces the process-wide default socket factory, which affects every
            // HttpsURLConnection created afterwards, not only those in this class.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            // On failure the exception is only printed and the previous default factory stays in
            // place.
            e.printStackTrace();
        }
    }

    /**
     * Returns the written File, or null for a non-200 status or any exception. The one timeout
     * value serves as both the connect and the read limit.
     */
    public static File httpGetFile(String pathName, String httpUrl, int timeout) {

        InputStream inputStream = null; // 从url返回到应用程序的数据
        FileOutputStream outputStream = null;
        HttpURLConnection httpUrlConnection = null;
        try {
            URL url = new URL(httpUrl);
            String protocol = url.getProtocol();
            // The protocol is compared case-insensitively before the cast, so the shared verifier
            // can be attached to HTTPS connections.
            if (protocol.toLowerCase().equals("https")) {
                HttpsURLConnection httpUrlConnectionHttps = (HttpsURLConnection) url.openConnection();
                httpUrlConnectionHttps.setHostnameVerifier(HOSTNAME_VERIFIER);
                httpUrlConnection = httpUrlConnectionHttps;
            } else {
                httpUrlConnection = (HttpURLConnection) url.openConnection();
            }

            httpUrlConnection.setConnectTimeout(timeout);
            httpUrlConnection.setReadTimeout(timeout);

            // 请求不经压缩的原始数据
            httpUrlConnection.setRequestProperty("Accept-Encoding", "identity");

            //从服务器请求字节
            httpUrlConnection.setRequestMethod("GET");
            httpUrlConnection.connect();

            int responseCode = httpUrlConnection.getResponseCode();
            // Any status other than 200, 204 and 206 included, returns null without creating the
            // file.
            if (HttpURLConnection.HTTP_OK == responseCode) {
                inputStream = httpUrlConnection.getInputStream();

                File cacheFile = new File(pathName);
                // FileOutputStream creates or truncates the file. Its parent directory must
                // already exist, otherwise the exception branch returns null.
                outputStream = new FileOutputStream(cacheFile);
                byte[] buffer = new byte[1024];
                int len = 0;
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                outputStream.close();
                httpUrlConnection.disconnect();
                return cacheFile;

            } else {
                Log.d(ConstantUtil.TAG, "网络读取失败");
                return null;
            }

        } catch (SSLPeerUnverifiedException e) {
            // Both catch branches report the URL with the exception message and return null, so
            // the caller never sees an exception.
            ExceptionReportUtil.report(httpUrl + "," + e.getMessage());
            return null;
        } catch (Exception e) {
        	ExceptionReportUtil.report(httpUrl + "," + e.getMessage());
            return null;
        } finally {
            // Close errors are only printed. The disconnect below sits outside this try, so it
            // still runs.
            try {
                if (null != outputStream) {
                    outputStream.close();
                }
                if (null != inputStream) {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null != httpUrlConnection) {
                httpUrlConnection.disconnect();
            }
        }

    }

    /**
     * @param method:    "GET" "POST"
     * @param apiUrl
     * @param json       ,这是要post 的内容。
     * @param headerMap
     * @param timeout
     * @param readTime
     */
    private static String fetch(String method, String apiUrl, String json, Map<String, String> headerMap,
                                int timeout, int readTime) {

        // For status 200 this returns the response body as text. For any other status or any
        // exception it returns a fixed Chinese message, so callers receive a String instead of an
        // exception.
        InputStream inputStream = null; // 从url返回到应用程序的数据

        OutputStream outputStream = null;
        HttpURLConnection httpUrlConnection = null;

        BaseUtil.logDebugMsg(ConstantUtil.TAG, apiUrl + "\n" + json);

        try {
            URL url = new URL(apiUrl);
            // Only a lowercase "https" prefix gets the shared verifier; all other URLs take the
            // plain cast.
            if (apiUrl.startsWith("https")) {
                HttpsURLConnection httpUrlConnectionHttps = (HttpsURLConnection) url.openConnection();
                httpUrlConnectionHttps.setHostnameVerifier(HOSTNAME_VERIFIER);
                httpUrlConnection = httpUrlConnectionHttps;
            } else {
                httpUrlConnection = (HttpURLConnection) url.openConnection();
            }

            // Redirects are not followed, so a 301 or 302 falls into the non-200 branch and
            // returns the message with that code.
            httpUrlConnection.setInstanceFollowRedirects(false);

            httpUrlConnection.setConnectTimeout(timeout);
            httpUrlConnection.setReadTimeout(readTime);

            //从服务器请求字节
            httpUrlConnection.setRequestMethod(method);
            // 表示要使用该连接获取输入流。默认 connection.setDoInput(true);
            httpUrlConnection.setDoInput(true);
            // 设置所有 header
            if (null != headerMap) {
                // addRequestProperty adds a value alongside any existing one for the same header
                // name instead of replacing it.
                for (String key : headerMap.keySet()) {
                    String valueAll = headerMap.get(key);
                    httpUrlConnection.addRequestProperty(key, valueAll);
                }
            }
            // GET passes null on both the sync and async paths, so only a POST with a real body
            // writes output.
            if (json != null && !"null".equals(json)) {    // 当是 POST 时，必须设置上报数据
                // 表示要使用该连接发送输出。默认 connection.setDoOutput(false);
                httpUrlConnection.setDoOutput(true);
                // 上报到服务器
                outputStream = httpUrlConnection.getOutputStream();
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                outputStream.write(json.getBytes());
                outputStream.flush();
                // Closing before reading the status completes the request body; finally closes the
                // stream again.
                outputStream.close();
            }

            // getResponseCode blocks until the status line arrives, bounded by the read timeout.
            int responseCode = httpUrlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                inputStream = httpUrlConnection.getInputStream();
                return StringUtil.is2Str(inputStream);
            } else {
                // The body of an error response is not read; a 404, for example, returns the
                // message ending in 404.
                return "您当前网络不佳，请稍后再试：" + responseCode;
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Timeouts, malformed URLs and I/O errors all return this message, which has no status
            // code.
            return "您当前网络不佳，请稍后再试";

        } finally {
            if (null != outputStream) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (null != httpUrlConnection) {
                httpUrlConnection.disconnect();
            }
        }

    }

    public static String get(String httpUrl, String json) {

        return get(httpUrl, json, null);
    }

    public static String get(String httpUrl, String json, Map<String, String> headerMap) {
        return get(httpUrl, json, headerMap, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT);
    }

    public static String get(String httpUrl, String json, Map<String, String> headerMap, int timeout, int readTime) {
        return fetch("GET", json == null ? httpUrl : httpUrl + "?" + json, null, headerMap, timeout, readTime);
    }

    public static String get(String httpUrl, Map<String, Object> param) {
        return get(httpUrl, param, null);
    }

    /**
     * 给URL 中的参数，不进行UrlEncoder 编码
     */
    public static String get(String httpUrl, Map<String, Object> param, Map<String, String> headerMap) {
        // Goes through the three-argument get, so the default timeouts apply.
        String json = handleParams(param, false);
        return get(httpUrl, json, headerMap);
    }

    /**
     * 给URL 中的参数，进行UrlEncoder 编码
     */
    public static String get(String httpUrl, Map<String, Object> param, Map<String, String> headerMap, int timeout,
                             int readTime) {
        // Encoding rewrites the caller's param map in place before encryption.
        String json = handleParams(param, true);
        return get(httpUrl, json, headerMap, timeout, readTime);
    }

    public static String post(String httpUrl, String json) {
        return post(httpUrl, json, null);
    }

    public static String post(String url, String json, Map<String, String> headerMap) {
        return post(url, json, headerMap, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT);
    }

    public static String post(String url, String json, Map<String, String> headerMap, int timeout, int readTime) {
        // All synchronous POST overloads end here.
        return fetch("POST", url, json, headerMap, timeout, readTime);
    }

    public static String post(String httpUrl, Map<String, Object> param) {
        return post(httpUrl, param, null);
    }

    public static String post(String httpUrl, Map<String, Object> param, Map<String, String> headerMap) {
        // The POST overloads never URL-encode parameters, not even the overload with timeouts,
        // unlike get.
        return post(httpUrl, handleParams(param, false), headerMap);
    }

    public static String post(String httpUrl, Map<String, Object> param, Map<String, String> headerMap, int timeout,
                              int readTime) {
        return post(httpUrl, handleParams(param, false), headerMap, timeout, readTime);
    }

    public static AsyncTask asyncGet(String httpUrl, String json, Callable<String> callback) {
        return asyncGet(httpUrl, json, null, callback);

    }

    public static AsyncTask asyncGet(String httpUrl, String json, Map<String, String> headerMap,
                                     Callable<String> callback) {
        return asyncGet(httpUrl, json, headerMap, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT,
                callback);

    }

    public static AsyncTask asyncGet(String httpUrl, String json, Map<String, String> headerMap, int timeout,
                                     int readTime, Callable<String> callback) {
        // Builds the URL the same way as the synchronous get and passes a null body.
        return handleAsyncTask("GET", json == null ? httpUrl : httpUrl + "?" + json, null, headerMap, timeout, readTime,
                callback);

    }

    public static AsyncTask asyncGet(String httpUrl, Map<String, Object> param, Callable<String> callback) {
        return asyncGet(httpUrl, param, null, callback);
    }

    public static AsyncTask asyncGet(String httpUrl, Map<String, Object> param, Map<String, String> headerMap,
                                     Callable<String> callback) {

        // Without timeouts the parameters are not URL-encoded. With timeouts they are, the same
        // split as the sync get overloads.
        return asyncGet(httpUrl, handleParams(param, false), headerMap, callback);
    }

    public static AsyncTask asyncGet(String httpUrl, Map<String, Object> param, Map<String, String> headerMap,
                                     int connectTimeout, int readTimeout, Callable<String> callback) {

        // This encoded variant rewrites the caller's map in place before the task starts.
        return asyncGet(httpUrl, handleParams(param, true), headerMap, connectTimeout, readTimeout,
                callback);
    }

    public static AsyncTask asyncPost(String httpUrl, String json, Callable<String> callback) {

        return asyncPost(httpUrl, json, null, callback);

    }

    public static AsyncTask asyncPost(String httpUrl, String json, Map<String, String> headerMap,
                                      Callable<String> callback) {

        return asyncPost(httpUrl, json, headerMap, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT,
                callback);

    }

    public static AsyncTask asyncPost(String httpUrl, String json, Map<String, String> headerMap, int timeout,
                                      int readTime, Callable<String> callback) {
        // All asynchronous POST overloads end here.
        return handleAsyncTask("POST", httpUrl, json, headerMap, timeout, readTime, callback);

    }

    public static AsyncTask asyncPost(String httpUrl, Map<String, Object> param, Callable<String> callback) {
        return asyncPost(httpUrl, param, null, callback);

    }

    public static AsyncTask asyncPost(String httpUrl, Map<String, Object> param, Map<String, String> headerMap,
                                      Callable<String> callback) {
        // Parameters are encrypted on the calling thread before the task is queued; only the
        // network call runs in the background.
        return asyncPost(httpUrl, handleParams(param, false), headerMap, callback);

    }

    public static AsyncTask asyncPost(String httpUrl, Map<String, Object> param, Map<String, String> headerMap,
                                      int timeout, int readTime, Callable<String> callback) {
        String json = handleParams(param, false);
        return asyncPost(httpUrl, json, headerMap, timeout, readTime, callback);

    }


    /**
     * 新约定接口
     */
    public static String postNew(String httpUrl, String json) {
        // The game id and SDK version come from PropertiesUtil; the user id header is fixed at
        // "0".
        Map<String, String> headers = new HashMap<String, String>();

        String gameId = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        String sdkVersion = PropertiesUtil.getPropertiesValue(PropertiesUtil.SDK_VERSION_NAME);
        headers.put("Lt_aid", gameId);
        headers.put("Lt_uid", "0");
        headers.put("Lt_kid", sdkVersion);
        headers.put("Content-Type", "application/json");

        // Runs synchronously on the calling thread, and Android rejects network calls made on the
        // main thread.
        return post(httpUrl, json, headers);
    }


    /**
     * 异步消息
     * 请求头携带 Lt_aid（游戏ID）、Lt_uid（用户ID）、Lt_kid（SDK版本号）和 Content-Type: application/json
     */
    public static AsyncTask asyncPostJson(String httpUrl, Map<String, Object> param, Callable<String> callback) {

        // Same header set as postNew, followed by handleParams encryption without URL encoding.
        Map<String, String> headers = new HashMap<String, String>();

        String gameId = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        String sdkVersion = PropertiesUtil.getPropertiesValue(PropertiesUtil.SDK_VERSION_NAME);
        headers.put("Lt_aid", gameId);
        headers.put("Lt_uid", "0");
        headers.put("Lt_kid", sdkVersion);
        headers.put("Content-Type", "application/json");

        return HttpUtilsNew.asyncPost(httpUrl, param, headers, callback);

    }


    public static AsyncTask asyncPostNew(String httpUrl, Map<String, Object> param, Callable<String> callback) {

        // Same as asyncPostJson except that no Content-Type header is added.
        Map<String, String> headers = new HashMap<String, String>();

        String gameId = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        String sdkVersion = PropertiesUtil.getPropertiesValue(PropertiesUtil.SDK_VERSION_NAME);
        headers.put("Lt_aid", gameId);
        headers.put("Lt_uid", "0");
        headers.put("Lt_kid", sdkVersion);

        return HttpUtilsNew.asyncPost(httpUrl, param, headers, callback);

    }


    /**
     * 支付请求
     */
    public static AsyncTask asyncPostPay(String httpUrl, String json, Callable<String> callback) {

        // Takes a ready string, so handleParams is skipped and the text is posted as given.
        Map<String, String> headers = new HashMap<String, String>();

        String gameId = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        String sdkVersion = PropertiesUtil.getPropertiesValue(PropertiesUtil.SDK_VERSION_NAME);
        headers.put("Lt_aid", gameId);
        headers.put("Lt_uid", "0");
        headers.put("Lt_kid", sdkVersion);
        headers.put("Content-Type", "application/json");

        // Passes the default timeouts explicitly, the same values the three-argument asyncPost
        // would use.
        return HttpUtilsNew.asyncPost(httpUrl, json, headers, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT, callback);

    }

}
