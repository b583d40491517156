package com.galvilio.http;

import com.squareup.okhttp.Dns;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * A URL handler for http and https whose connections run on OkHttp with the given socket
 * factories and DNS resolver.
 */
public class CustomUrlHandler extends URLStreamHandler {
    protected final SocketFactory socketFactory;
    protected final SSLSocketFactory sslSocketFactory;
    private final Dns dns;

    public CustomUrlHandler(SocketFactory socketFactory, SSLSocketFactory sslSocketFactory, Dns dns) {
        this.socketFactory = socketFactory;
        this.sslSocketFactory = sslSocketFactory;
        this.dns = dns;
    }

    /**
     * @param proxy The proxy to use, or null for the default one
     */
    protected OkHttpClient createHttpClient(Proxy proxy) {
        OkHttpClient client = new OkHttpClient();
        client.setSocketFactory(socketFactory);
        client.setSslSocketFactory(sslSocketFactory);
        client.setDns(dns);
        if (proxy != null) {
            client.setProxy(proxy);
        }
        return client;
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        return openConnection(url, null);
    }

    @Override
    protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
        return new OkUrlFactory(createHttpClient(proxy)).open(url);
    }
}
