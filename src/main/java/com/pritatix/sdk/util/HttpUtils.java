/*
 * Sends HTTP GET and POST requests over HttpURLConnection and returns the response body as a
 * String, either synchronously or through an AsyncTask whose callback gets the result. Map
 * parameters are first joined into a query string by handleParams: URL-encoded for GET, raw for
 * POST. Every request then goes through fetch, either directly from get/post or on a background
 * thread from handleAsyncTask. fetch never throws; on a non-200 status or an exception it returns
 * a notice string in place of a body. All methods share the static 5000 ms default timeouts and
 * the hostname verifier, which is set on every https connection.
 */
package com.pritatix.sdk.util;

import android.os.AsyncTask;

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
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * 
 * 描述:网络工具类
 */
public class HttpUtils {
    /**
     * Default connect timeout in milliseconds, used by each overload that takes no explicit
     * timeouts.
     */
    private static int DEFAULT_CONNECT_TIMEOUT = 5000;

    private static int DEFAULT_READ_TIMEOUT = 5000;

    /**
     * Built once at class load; setHostnameVerifier is given this in both fetch and httpGetFile
     * for https URLs.
     */
    private static HostnameVerifier HOSTNAME_VERIFIER = createDefaultHostnameVerifier();

    private static String[] VERIFY_HOST_NAME_ARRAY = {};

    /**
     * The private constructor keeps the class from being instantiated, so it is used only through
     * its static methods.
     */
    private HttpUtils() {
    }

    /**
     * 描述:异步get
     * 
     * @param url
     * @param params
     * @param callback
     * @return
     */
    public static AsyncTask asyncGet(String url, String params, Callable<String> callback) {
        // Passes null headers, which fetch treats as "add no request properties".
        return asyncGet(url, params, null, callback);
    }

    /**
     * 描述:异步get
     * 
     * @param url
     * @param params
     * @param headers
     * @param connectTimeout
     * @param readTimeout
     * @param callback
     * @return
     */
    public static AsyncTask asyncGet(String url, String params, Map<String, String> headers,
            int connectTimeout, int readTimeout, Callable<String> callback) {
        return handleAsyncTask("GET", params == null ? url : url + "?" + params, null, headers, connectTimeout,
                readTimeout, callback);
    }

    /**
     * 描述:异步get
     * 
     * @param url
     * @param params
     * @param headers
     * @param callback
     * @return
     */
    public static AsyncTask asyncGet(String url, String params, Map<String, String> headers,
            Callable<String> callback) {
        // Fills in DEFAULT_CONNECT_TIMEOUT and DEFAULT_READ_TIMEOUT, both 5000 ms.
        return asyncGet(url, params, headers, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT,
                callback);
    }

    /**
     * 描述:异步get
     * 
     * @param url
     * @param params
     * @param callback
     * @return
     */
    public static AsyncTask asyncGet(String url, Map<String, Object> params,
            Callable<String> callback) {
        // Map form of the shortest GET overload; it forwards with null headers.
        return asyncGet(url, params, null, callback);
    }

    /**
     * 描述:异步get
     * 
     * @param url
     * @param params
     * @param headers
     * @param connectTimeout
     * @param readTimeout
     * @param callback
     * @return
     */
    public static AsyncTask asyncGet(String url, Map<String, Object> params,
            Map<String, String> headers, int connectTimeout, int readTimeout,
            Callable<String> callback) {
        // Encodes the map (encode = true) so keys and values are safe inside a query string. An
        // empty or null map yields null, so no "?" is added.
        return asyncGet(url, handleParams(params, true), headers, connectTimeout, readTimeout,
                callback);
    }

    /**
     * 描述:异步get
     * 
     * @param url
     * @param params
     * @param headers
     * @param callback
     * @return
     */
    public static AsyncTask asyncGet(String url, Map<String, Object> params,
            Map<String, String> headers, Callable<String> callback) {
        // Same encoding as above, but the String overload it reaches supplies the default
        // timeouts.
        return asyncGet(url, handleParams(params, true), headers, callback);
    }

    /**
     * 描述:异步post
     * 
     * @param url
     * @param params
     * @param callback
     * @return
     */
    public static AsyncTask asyncPost(String url, String params, Callable<String> callback) {
        // Forwards with null headers, then to the default-timeout overload.
        return asyncPost(url, params, null, callback);
    }

    /**
     * 描述:异步post
     * 
     * @param url
     * @param params
     * @param headers
     * @param connectTimeout
     * @param readTimeout
     * @param callback
     * @return
     */
    public static AsyncTask asyncPost(String url, String params, Map<String, String> headers,
            int connectTimeout, int readTimeout, Callable<String> callback) {
        // For POST the URL is used as given, and params becomes the request body written by fetch.
        return handleAsyncTask("POST", url, params, headers, connectTimeout, readTimeout, callback);
    }

    /**
     * 描述:异步post
     * 
     * @param url
     * @param params
     * @param headers
     * @param callback
     * @return
     */
    public static AsyncTask asyncPost(String url, String params, Map<String, String> headers,
            Callable<String> callback) {
        // Fills in the 5000 ms defaults for both timeouts.
        return asyncPost(url, params, headers, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT,
                callback);
    }

    /**
     * 描述:异步post
     * 
     * @param url
     * @param params
     * @param callback
     * @return
     */
    public static AsyncTask asyncPost(String url, Map<String, Object> params,
            Callable<String> callback) {
        // Map form of the shortest POST overload; it forwards with null headers.
        return asyncPost(url, params, null, callback);
    }

    /**
     * 描述:异步post
     * 
     * @param url
     * @param params
     * @param headers
     * @param connectTimeout
     * @param readTimeout
     * @param callback
     * @return
     */
    public static AsyncTask asyncPost(String url, Map<String, Object> params,
            Map<String, String> headers, int connectTimeout, int readTimeout,
            Callable<String> callback) {
        // POST bodies are joined without URL encoding (encode = false). For example, {"a":"x y"}
        // becomes "a=x y", not "a=x+y".
        return asyncPost(url, handleParams(params, false), headers, connectTimeout, readTimeout,
                callback);
    }

    /**
     * 描述:异步post
     * 
     * @param url
     * @param params
     * @param headers
     * @param callback
     * @return
     */
    public static AsyncTask asyncPost(String url, Map<String, Object> params,
            Map<String, String> headers, Callable<String> callback) {
        // Unencoded join, then the default-timeout String overload.
        return asyncPost(url, handleParams(params, false), headers, callback);
    }

    /**
     * 描述:检查可信
     * 
     * @param urlConnection
     */
    private static void checkTrust(HttpsURLConnection urlConnection) {
        try {
            TrustManager[] tm = {
                    new X509TrustManager() {
                        public void checkClientTrusted(X509Certificate[] chain, String authType) {

                        }

                        public void checkServerTrusted(X509Certificate[] chain, String authType) {
                            if (chain == null) {
                                throw new IllegalArgumentException("");
                            }
                            for (X509Certificate certChain : chain) {
                                try {
                                    certChain.checkValidity();
                                    certChain.verify(certChain.getPublicKey());
                                } catch (CertificateExpiredException | CertificateNotYetValidException
                                        | NoSuchAlgorithmException
                                        | InvalidKeyException | NoSuchProviderException
                                        | SignatureException cee) {
                                } catch (CertificateException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        public X509Certificate[] getAcceptedIssuers() {
                            return new X509Certificate[0];
                        }
                    }
            };
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, tm, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 描述:创建使用系统默认校验的HostnameVerifier
     * 
     * @return
     */
    public static final HostnameVerifier createDefaultHostnameVerifier() {
        // Wraps the platform default rather than storing it.
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // The default verifier is looked up on each call, so a later change to
                // HttpsURLConnection's default takes effect for connections already using this
                // wrapper.
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
    }

    /**
     * 描述:同步请求,失败时返回提示文字
     * 
     * @param method
     * @param dstUrl
     * @param params
     * @param headers
     * @param connectTimeout
     * @param readTimeout
     * @return
     */
    private static String fetch(String method, String dstUrl, String params,
            Map<String, String> headers, int connectTimeout, int readTimeout) {
        // Logs the target URL and body before the connection is opened.
        BaseUtil.logDebugMsg(ConstantUtil.TAG, dstUrl + "\n" + params);
        OutputStream output = null;
        InputStream input = null;
        HttpURLConnection httpConn = null;
        String result = null;
        try {
            URL url = new URL(dstUrl);
            // The check is a case-sensitive prefix test on the raw URL string. Only URLs starting
            // with lowercase "https" get the shared hostname verifier.
            if (dstUrl.startsWith("https")) {
                httpConn = (HttpsURLConnection) url.openConnection();
                ((HttpsURLConnection) httpConn).setHostnameVerifier(HOSTNAME_VERIFIER);
            } else {
                httpConn = (HttpURLConnection) url.openConnection();
            }

            // With redirects off, a 3xx reply is not followed. It reaches the non-200 branch, so a
            // 302 yields the notice string ending in "302".
            httpConn.setInstanceFollowRedirects(false);
            httpConn.setConnectTimeout(connectTimeout);
            httpConn.setReadTimeout(readTimeout);
            httpConn.setRequestMethod(method);
            httpConn.setDoInput(true);
            // Headers are added with addRequestProperty, so they are appended to any existing
            // value for that key rather than replacing it.
            if (headers != null) {
                for (String key : headers.keySet()) {
                    httpConn.addRequestProperty(key, headers.get(key));
                }
            }
            // A body is only written when params passes the PreCheck test. doOutput must be set
            // before getOutputStream, or that call fails.
            if (!PreCheck.isAnyBlankOrNull(params)) {
                httpConn.setDoOutput(true);
                output = httpConn.getOutputStream();
                // getBytes() with no argument uses the platform default charset, so non-ASCII body
                // text is encoded in that charset.
                output.write(params.getBytes());
                output.flush();
                output.close();
            }
            // getResponseCode sends the request if it has not gone out yet, and blocks until the
            // status line arrives or readTimeout expires.
            int responseCode = httpConn.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                input = httpConn.getInputStream();
                result = StringUtil.is2Str(input);
            } else {
                // Any status other than 200, including other 2xx codes, gives a fixed notice
                // string with the numeric code appended instead of the body. Callers cannot tell
                // this apart from a body by type alone.
                result = "您当前网络不佳，请稍后再试：" + responseCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions such as a malformed URL, a timeout or an I/O failure give the same notice
            // without a code. This is why fetch never throws to its callers.
            result = "您当前网络不佳，请稍后再试";
        } finally {
            // The output stream was already closed after writing. This second close is a guard for
            // when writing threw before that close ran, and failures here are only printed.
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (httpConn != null) {
                // The connection is released in every path, whether the call succeeded, returned a
                // notice or threw.
                httpConn.disconnect();
            }
        }

        // Returns null only if StringUtil.is2Str returned null; otherwise it is the body or the
        // notice string.
        return result;
    }

    /**
     * 描述:get请求
     * 
     * @param url
     * @param params
     * @return
     */
    public static String get(String url, String params) {
        return get(url, params, null);
    }

    /**
     * 描述:get请求
     * 
     * @param url
     * @param params
     * @param headers
     * @return
     */
    public static String get(String url, String params, Map<String, String> headers) {
        return get(url, params, headers, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT);
    }

    /**
     * 描述:get请求
     * 
     * @param url
     * @param params
     * @param headers
     * @param connectTimeout
     * @param readTimeout
     * @return
     */
    public static String get(String url, String params, Map<String, String> headers,
            int connectTimeout, int readTimeout) {
        // Same query-building rule as the async GET: null params keep the URL as is, anything else
        // is appended after "?".
        return fetch("GET", params == null ? url : url + "?" + params, null, headers, connectTimeout, readTimeout);
    }

    /**
     * 描述:get请求
     * 
     * @param url
     * @param params
     * @return
     */
    public static String get(String url, Map<String, Object> params) {
        return get(url, params, null);
    }

    /**
     * 描述:get请求
     * 
     * @param url
     * @param params
     * @param headers
     * @return
     */
    public static String get(String url, Map<String, Object> params, Map<String, String> headers) {
        // Encodes the map and forwards to the String overload, which adds the default timeouts.
        return get(url, handleParams(params, true), headers);
    }

    /**
     * 描述:get请求
     * 
     * @param url
     * @param params
     * @param headers
     * @param connectTimeout
     * @param readTimeout
     * @return
     */
    public static String get(String url, Map<String, Object> params, Map<String, String> headers,
            int connectTimeout, int readTimeout) {
        return get(url, handleParams(params, true), headers, connectTimeout, readTimeout);
    }

    /**
     * 描述:异步请求
     * 
     * @param method
     * @param url
     * @param params
     * @param headers
     * @param connectTimeout
     * @param readTimeout
     * @param callback
     * @return
     */
    private static AsyncTask handleAsyncTask(final String method, final String url,
            final String params, final Map<String, String> headers, final int connectTimeout,
            final int readTimeout, final Callable<String> callback) {
        // AsyncTask runs doInBackground on the executor thread and onPostExecute on the main
        // thread. This lets the callback touch UI state, while fetch stays off the main thread.
        AsyncTask<Object, Integer, String> task = new AsyncTask<Object, Integer, String>() {
            @Override
            protected String doInBackground(Object... args) {
                // Arguments arrive through the varargs of executeOnExecutor, in the order method,
                // url, params, headers, connectTimeout, readTimeout. The casts here rely on that
                // exact order. String.valueOf would turn a null method or url into "null".
                String method = String.valueOf(args[0]);
                String url = String.valueOf(args[1]);
                String params = (String) args[2];
                @SuppressWarnings("unchecked")
                Map<String, String> headers = (Map<String, String>) args[3];
                // The timeouts were boxed to Integer when passed as Object varargs. This cast
                // unboxes them.
                int connectTimeout = (int) args[4];
                int readTimeout = (int) args[5];
                return fetch(method, url, params, headers, connectTimeout, readTimeout);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // The callback is skipped for a null callback or a cancelled task. The result is
                // logged only when it is delivered.
                if (callback != null && !this.isCancelled()) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, result);
                    callback.call(result);
                }
            }
        };
        // Each call creates its own cached thread pool, so requests do not queue behind one
        // another on a shared executor.
        task.executeOnExecutor(Executors.newCachedThreadPool(), method, url, params, headers,
                connectTimeout, readTimeout);
        // The task is returned already started, so the caller can cancel it to suppress the
        // callback.
        return task;
    }

    /**
     * 描述:拼接请求参数,可选URL编码
     * 
     * @param paramsMap
     * @return
     */
    private static String handleParams(Map<String, Object> paramsMap, boolean encode) {
        // Stays null for a null or empty map. Callers then send no query and no body.
        String params = null;
        if (paramsMap != null) {
            try {
                // size() >= 1 is the same test as a non-empty map.
                if (paramsMap.size() >= 1) {
                    StringBuilder sb = new StringBuilder();
                    // Tracks whether "&" is needed, so the result has separators only between
                    // pairs and none at the start or end.
                    boolean firstParam = true;
                    for (String key : paramsMap.keySet()) {
                        if (firstParam) {
                            firstParam = false;
                        } else {
                            sb.append("&");
                        }
                        String tmpKey = key;
                        // String.valueOf turns a null map value into the text "null", and any
                        // other object into its toString().
                        String tmpValue = String.valueOf(paramsMap.get(key));
                        // Only GET callers pass true. With UTF-8 URLEncoder, a space becomes "+"
                        // and "&" becomes "%26", so {"q":"a b&c"} joins to "q=a+b%26c".
                        if (encode) {
                            tmpKey = URLEncoder.encode(key, "UTF-8");
                            tmpValue = URLEncoder.encode(tmpValue, "UTF-8");
                        }
                        // Pair order follows the map's keySet iteration order, so a HashMap gives
                        // no fixed order.
                        sb.append(tmpKey).append("=").append(tmpValue);
                    }
                    params = sb.toString();
                }
            } catch (Exception e) {
            }

        }
        // If encoding throws, the exception is swallowed and params stays null.
        return params;
    }

    /**
     * 描述:请求文件
     * 
     * @param path
     * @param httpUrl
     * @param timeout
     * @return
     */
    public static File httpGetFile(String path, String httpUrl, int timeout) {
        File file = null;
        InputStream is = null;
        FileOutputStream fos = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(httpUrl);
            if (url.getProtocol().toLowerCase().equals("https")) {
                urlConnection = (HttpsURLConnection) url.openConnection();
                ((HttpsURLConnection) urlConnection).setHostnameVerifier(HOSTNAME_VERIFIER);
            } else {
                urlConnection = (HttpURLConnection) url.openConnection();
            }
            urlConnection.setConnectTimeout(timeout);
            urlConnection.setReadTimeout(timeout);
            // Asks for uncompressed content, so the bytes copied to disk are the file body as the
            // server stores it.
            urlConnection.setRequestProperty("Accept-Encoding", "identity");
            urlConnection.setRequestMethod("GET");
            // One timeout value is used for both connecting and reading.
            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                is = urlConnection.getInputStream();
                // The file at path is created or overwritten only after a 200 response. For any
                // other status the method returns null.
                file = new File(path);
                fos = new FileOutputStream(file);
                // Copies in 1 KB chunks until read returns -1 at end of stream. Each write uses
                // the count c actually read, so the final partial chunk is not padded.
                byte[] buf = new byte[1024];
                int c;
                while ((c = is.read(buf)) != -1) {
                    fos.write(buf, 0, c);
                }
                fos.close();
                // Both fos and the connection are closed again in finally. Closing twice is
                // harmless for these types.
                urlConnection.disconnect();
            } else {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "网络读取失败");
            }
        } catch (SSLPeerUnverifiedException e) {
            // Both catch blocks report the URL with the exception message and return null, so
            // callers see only null on failure.
            ExceptionReportUtil.report(httpUrl + "," + e.getMessage());
            return null;
        } catch (Exception e) {
            ExceptionReportUtil.report(httpUrl + "," + e.getMessage());
            return null;
        } finally {
            // Closing fos and is share one try, so if fos.close throws, is is not closed in this
            // block. The connection is still disconnected after it.
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        // Non-null only when a 200 response was copied to disk without an exception.
        return file;
    }

    /**
     * 描述:http post json请求
     * 
     * @param cls
     * @param url
     * @param params
     * @param <T>
     * @return
     */
    public static <T> T httpPostJson(Class<T> cls, String url, String params) {
        return httpPostJson(cls, url, params, null, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT);
    }

    /**
     * 描述:http post json请求
     * 
     * @param cls
     * @param url
     * @param params
     * @param headers
     * @param connectTimeout
     * @param readTimeout
     * @param <T>
     * @return
     */
    public static <T> T httpPostJson(Class<T> cls, String url, String params,
            Map<String, String> headers, int connectTimeout, int readTimeout) {
        T result = null;
        try {
            // post never throws, so resultStr may be the notice string instead of JSON. Gson then
            // either fails to parse it or maps it to a value.
            String resultStr = post(url, params, headers, connectTimeout, readTimeout);
            BaseUtil.logDebugMsg(ConstantUtil.TAG, resultStr);
            // A new Gson instance is created per call. Parse failures land in the catch and leave
            // result null.
            result = new Gson().fromJson(resultStr, cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when parsing failed or Gson produced null for the input.
        return result;
    }

    /**
     * 描述:post请求
     * 
     * @param url
     * @param params
     * @return
     */
    public static String post(String url, String params) {
        return post(url, params, null);
    }

    /**
     * 描述:post请求
     * 
     * @param url
     * @param params
     * @param headers
     * @return
     */
    public static String post(String url, String params, Map<String, String> headers) {
        return post(url, params, headers, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT);
    }

    /**
     * 描述:post请求
     * 
     * @param url
     * @param params
     * @param headers
     * @param connectTimeout
     * @param readTimeout
     * @return
     */
    public static String post(String url, String params, Map<String, String> headers,
            int connectTimeout, int readTimeout) {
        // Every synchronous POST overload ends here, with params as the request body and the URL
        // left unchanged.
        return fetch("POST", url, params, headers, connectTimeout, readTimeout);
    }

    /**
     * 描述:post请求
     * 
     * @param url
     * @param params
     * @return
     */
    public static String post(String url, Map<String, Object> params) {
        return post(url, params, null);
    }

    /**
     * 描述:post请求
     * 
     * @param url
     * @param params
     * @param headers
     * @return
     */
    public static String post(String url, Map<String, Object> params, Map<String, String> headers) {
        // Joins the map without encoding and forwards to the default-timeout String overload.
        return post(url, handleParams(params, false), headers);
    }

    /**
     * 描述:post请求
     * 
     * @param url
     * @param params
     * @param headers
     * @param connectTimeout
     * @param readTimeout
     * @return
     */
    public static String post(String url, Map<String, Object> params, Map<String, String> headers,
            int connectTimeout, int readTimeout) {
        return post(url, handleParams(params, false), headers, connectTimeout, readTimeout);
    }
}
