/*
 * Inspects Android connectivity state. isNetworkAvailable reports whether any network is
 * connected; getNetworkType classifies the active network as disabled, mobile or Wi-Fi using the
 * application context from EnvUtil; setAgent uses that classification to open a connection through
 * the system default HTTP proxy only on a mobile network.
 */
package com.galmera.android.utils.net;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import com.galmera.android.utils.EnvUtil;
import com.galmera.android.utils.StringUtil;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

public class CheckNetWork {

    /**
     * 网络不可用
     */
    public static final int TYPE_NET_WORK_DISABLED = 0;
    /**
     * 移动网络
     */
    public static final int TYPE_MOBILE = 1;
    /**
     * WiFi网络
     */
    public static final int TYPE_WIFI = 2;

    /**
     * 检查网络是否可用
     *
     * @param context
     * @return
     */
    public boolean isNetworkAvailable(Activity context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            return false;
        } else {
            // 获取网络连接信息
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info == null) {
                return false;
            }
            // 判断当前网络是否已经连接
            for (int i = 0; i < info.length; i++) {
                // One connected network of any type is enough to return true.
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取网络类型
     *
     * @return
     */
    public static int getNetworkType() {
        // Mobile is the fallback: an available active network that is not Wi-Fi, or any exception
        // while querying, yields TYPE_MOBILE.
        int netType = TYPE_MOBILE;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) EnvUtil.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return TYPE_NET_WORK_DISABLED;
            }
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // No active network, or one that is not available, counts as disabled.
            if ((info != null) && (info.isAvailable())) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    return TYPE_WIFI;
                }

            } else {
                return TYPE_NET_WORK_DISABLED;
            }
        } catch (Exception e) {
            // 出错时按移动网络处理
        }


        return netType;
    }

    /**
     * 根据类型来走代理
     *
     * @param conn
     * @param url  需要访问的地址
     * @throws Exception
     */
    public static void setAgent(HttpURLConnection conn, URL url)
            throws Exception {
        int netType = getNetworkType();

        // Only the mobile type goes on; disabled and Wi-Fi connections get no proxy.
        if (netType == TYPE_NET_WORK_DISABLED) {
            return;
        }

        if (netType == TYPE_MOBILE) {
            String proxyHost = Proxy.getDefaultHost();
            // A default port of -1 means none is set, so 80 is used.
            int port = Proxy.getDefaultPort() == -1 ? 80 : Proxy
                    .getDefaultPort();
            // The proxy is applied only when StringUtil.isNull(proxyHost, true) is false.
            if (!StringUtil.isNull(proxyHost, true)) {
                java.net.Proxy p = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(
                        proxyHost, port));

                if ((conn != null) && (url != null)) {
                    conn = (HttpURLConnection) url.openConnection(p);

                }
            }
        }

    }
}
