/*
 * Builds an HTTP client whose plain sockets, TLS sockets and OkHttp DNS lookups are all bound to
 * one network interface through the given NetworkManager, in the given BoundSocketMode. The
 * superclass receives the three bound components plus optional default params. The constructor
 * then empties OkHttp's connection pool, so each request opens a fresh, bound connection.
 */
package com.galvilio.http;

import com.galvilio.service.NetworkManager;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.socket.BoundSocketMode;
import com.galvilio.socket.factory.BoundSSLSocketFactory;
import com.galvilio.socket.factory.BoundSocketFactory;
import com.squareup.okhttp.ConnectionPool;

import org.apache.http.params.HttpParams;

@Deprecated
public class BoundHttpClient extends CustomHttpClient {
    /**
     * Shorthand for Normal mode with no default HttpParams.
     */
    public BoundHttpClient(NetworkManager networkManager, InterfaceType interfaceType) {
        this(networkManager, interfaceType, BoundSocketMode.Normal, null);
    }

    public BoundHttpClient(NetworkManager networkManager, InterfaceType interfaceType,
                           BoundSocketMode boundSocketMode, HttpParams defaultParams) {
        super(new BoundSocketFactory(networkManager, interfaceType, boundSocketMode),
              new BoundSSLSocketFactory(networkManager, interfaceType, boundSocketMode),
              new BoundOkHttpDnsResolver(networkManager, interfaceType, boundSocketMode),
              defaultParams);

        // Keep no idle connections, so OkHttp does not reuse a connection that was
        // created on a (possibly) different interface.
        okHttpClient.setConnectionPool(new ConnectionPool(0, 1));
    }
}
