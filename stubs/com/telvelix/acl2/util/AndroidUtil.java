// Stand-in for the maker's API client library (acl2): Android helpers.
package com.telvelix.acl2.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class AndroidUtil {
    /** True when a network is up and a TCP connection to host:port opens within timeoutMs. */
    public static boolean ensureInternetReachable(Context context, String host, int port, int timeoutMs) throws NullContextException {
        if (context == null) {
            throw new NullContextException();
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return false;
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), timeoutMs);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
