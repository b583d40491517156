/*
 * Resolves host names for OkHttp with the system resolver, wrapped in an acquire and release of a
 * SocketHiPriHelper built for the given manager, interface and mode, so lookups follow the same
 * binding as the bound socket factories.
 */
package com.galvilio.http;

import com.galvilio.service.NetworkManager;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.socket.BoundSocketMode;
import com.galvilio.socket.SocketHiPriHelper;
import com.squareup.okhttp.Dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

public class BoundOkHttpDnsResolver implements Dns {
    private final SocketHiPriHelper hiPriHelper;

    public BoundOkHttpDnsResolver(NetworkManager networkManager, InterfaceType interfaceType, BoundSocketMode boundSocketMode) {
        hiPriHelper = new SocketHiPriHelper(null, networkManager, interfaceType, boundSocketMode);
    }

    public BoundOkHttpDnsResolver(NetworkManager networkManager, InterfaceType interfaceType) {
        this(networkManager, interfaceType, BoundSocketMode.Normal);
    }

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        // Release sits in finally, so the helper is let go even when the lookup throws
        // UnknownHostException; the exception still reaches OkHttp.
        hiPriHelper.acquire();

        List<InetAddress> res;
        try {
            res = Dns.SYSTEM.lookup(host);
        } finally {
            hiPriHelper.release();
        }

        return res;
    }
}
