/*
 * Checks whether the login server can be reached. run starts a background thread that opens a TCP
 * connection to the host and port of the configured login URL. It only logs the outcome, adding
 * the local address and elapsed time on success. Two static methods hand out fixed salt strings,
 * and the class keeps no state beyond its single shared instance.
 */
package com.pritatix.sdk;

import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * 网络检测（配置 ipCheck.isNeedCheck 为 1 时）：连接登录服务器，记录本机出口地址与连通情况；
 * 并提供支付、Cookie 签名用的盐
 */
public class SocketHelper {
    private static final SocketHelper INSTANCE = new SocketHelper();
    /**
     * Connect timeout in milliseconds, passed to Socket.connect.
     */
    private static final int TIMEOUT = 5000;

    public static SocketHelper getInstance() {
        return INSTANCE;
    }

    /** 支付 Cookie 的盐 */
    public static String G3() {
        return "PritatixSdk#G3@2021";
    }

    /** 支付签名的盐 */
    public static String G4() {
        return "PritatixSdk#G4@2021";
    }

    /**
     * 后台线程中连接登录服务器的主机与端口
     */
    public void run() {
        // Each call starts its own thread, so repeated calls run separate checks side by side.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String loginUrl = SdkConfigManager.getInstanse().getLoginUrl();
                Socket socket = new Socket();
                try {
                    URL url = new URL(loginUrl);
                    int port = url.getPort() > 0 ? url.getPort() : url.getDefaultPort();
                    long start = System.currentTimeMillis();
                    socket.connect(new InetSocketAddress(url.getHost(), port), TIMEOUT);
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "ip check: " + url.getHost() + ":" + port + " reached from "
                            + socket.getLocalAddress().getHostAddress() + " in " + (System.currentTimeMillis() - start) + "ms");
                } catch (Exception e) {
                    // A null or malformed URL fails in the URL constructor and ends here as well,
                    // so nothing is thrown to the caller.
                    BaseUtil.logErrorMsg(ConstantUtil.TAG, "ip check: " + loginUrl + " not reached: " + e.getMessage());
                } finally {
                    try {
                        socket.close();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }).start();
    }
}
