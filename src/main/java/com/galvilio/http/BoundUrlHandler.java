package com.galvilio.http;

import com.galvilio.service.NetworkManager;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.socket.BoundSocketMode;
import com.galvilio.socket.factory.BoundSSLSocketFactory;
import com.galvilio.socket.factory.BoundSocketFactory;
import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.OkHttpClient;

import java.net.Proxy;

/**
 * URL handler whose connections use sockets, SSL sockets and DNS lookups bound to
 * the given interface.
 */
public class BoundUrlHandler extends CustomUrlHandler {
    /**
     * Uses Normal bound-socket mode.
     */
    public BoundUrlHandler(NetworkManager networkManager, InterfaceType interfaceType) {
        this(networkManager, interfaceType, BoundSocketMode.Normal);
    }

    public BoundUrlHandler(NetworkManager networkManager, InterfaceType interfaceType, BoundSocketMode boundSocketMode) {
        // The socket factory, SSL factory and resolver share one manager, interface and mode.
        super(new BoundSocketFactory(networkManager, interfaceType, boundSocketMode),
                new BoundSSLSocketFactory(networkManager, interfaceType, boundSocketMode),
                new BoundOkHttpDnsResolver(networkManager, interfaceType, boundSocketMode));
    }

    /**
     * Keeps the base class's client settings and only replaces the connection pool.
     */
    @Override
    protected OkHttpClient createHttpClient(Proxy proxy) {
        OkHttpClient client = super.createHttpClient(proxy);

        // Keep no idle connections, so OkHttp does not reuse a connection that was
        // created on a (possibly) different interface.
        client.setConnectionPool(new ConnectionPool(0, 1));

        return client;
    }
}
