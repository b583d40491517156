/*
 * Adapts OkHttp to Apache's HttpClient interface. The constructor builds one OkHttpClient from the
 * caller's socket factories and DNS resolver, copies the timeouts from the Apache params, and
 * wraps it in an OkApacheClient. Every HttpClient method then forwards unchanged to that wrapper,
 * so all requests share the one OkHttpClient and the settings it was given at construction.
 */
package com.galvilio.http;

import com.squareup.okhttp.Dns;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.apache.OkApacheClient;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * An Apache HttpClient that runs its requests on OkHttp with the given socket factories and DNS
 * resolver.
 */
@Deprecated
public class CustomHttpClient implements HttpClient {
    /**
     * Protected so subclasses can reach the configured OkHttp client that apacheClient runs on.
     */
    protected final OkHttpClient okHttpClient;
    protected final SocketFactory socketFactory;
    protected final SSLSocketFactory sslSocketFactory;

    /**
     * Does the translation for every execute overload: it turns the Apache request into an OkHttp
     * call and the reply back into an HttpResponse.
     */
    private final OkApacheClient apacheClient;

    /**
     * @param defaultParams Connection and socket timeouts are taken from these; may be null
     */
    public CustomHttpClient(SocketFactory socketFactory, SSLSocketFactory sslSocketFactory, Dns dns,
                            HttpParams defaultParams) {
        this.socketFactory = socketFactory;
        this.sslSocketFactory = sslSocketFactory;

        okHttpClient = new OkHttpClient();
        okHttpClient.setSocketFactory(socketFactory);
        okHttpClient.setSslSocketFactory(sslSocketFactory);
        okHttpClient.setDns(dns);

        // Without params, OkHttp's own default timeouts stay in force.
        if (defaultParams != null) {
            // HttpConnectionParams gives milliseconds, hence the unit; a connection timeout of
            // 15000 becomes 15 s. A value of 0 is passed through, which both libraries treat as no
            // timeout.
            okHttpClient.setConnectTimeout(HttpConnectionParams.getConnectionTimeout(defaultParams), TimeUnit.MILLISECONDS);
            // SO_TIMEOUT, the longest wait between reads, maps to OkHttp's read timeout; no write
            // timeout is set here.
            okHttpClient.setReadTimeout(HttpConnectionParams.getSoTimeout(defaultParams), TimeUnit.MILLISECONDS);
        }

        // Created after the setters, so the wrapper is built over the fully configured client.
        apacheClient = new OkApacheClient(okHttpClient);
    }

    @Override
    public HttpParams getParams() {
        // These are the wrapper's own params: defaultParams is not stored or passed on, so the
        // values given to the constructor are not returned here.
        return apacheClient.getParams();
    }

    @Override
    public ClientConnectionManager getConnectionManager() {
        return apacheClient.getConnectionManager();
    }

    @Override
    public HttpResponse execute(HttpUriRequest request) throws IOException, ClientProtocolException {
        // Each execute overload forwards its arguments unchanged, so behaviour and exceptions are
        // those of OkApacheClient.
        return apacheClient.execute(request);
    }

    @Override
    public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException, ClientProtocolException {
        return apacheClient.execute(request, context);
    }

    @Override
    public HttpResponse execute(HttpHost target, HttpRequest request) throws IOException, ClientProtocolException {
        return apacheClient.execute(target, request);
    }

    @Override
    public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context)
            throws IOException, ClientProtocolException {
        return apacheClient.execute(target, request, context);
    }

    @Override
    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler)
            throws IOException, ClientProtocolException {
        // The handler overloads leave reading the response to responseHandler and return whatever
        // it returns.
        return apacheClient.execute(request, responseHandler);
    }

    @Override
    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler, HttpContext context)
            throws IOException, ClientProtocolException {
        return apacheClient.execute(request, responseHandler, context);
    }

    @Override
    public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> responseHandler)
            throws IOException, ClientProtocolException {
        return apacheClient.execute(target, request, responseHandler);
    }

    @Override
    public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> responseHandler,
                         HttpContext context) throws IOException, ClientProtocolException {
        return apacheClient.execute(target, request, responseHandler, context);
    }
}
