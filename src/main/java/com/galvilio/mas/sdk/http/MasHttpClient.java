/*
 * Wraps the OkHttp-backed CustomHttpClient so that plain sockets, TLS sockets and DNS lookups go
 * through the MAS socket factories and resolver, and connection pooling is turned off. If a
 * Context is given, every execute overload first blocks until the MAS service reports Connected or
 * Disabled, and only then hands the request to the superclass. Without a Context, requests go
 * straight through. setSocketType can change the socket type after construction and always updates
 * both factories together.
 */
package com.galvilio.mas.sdk.http;

import android.content.Context;

import com.galvilio.http.CustomHttpClient;
import com.galvilio.mas.sdk.MasSSLSocketFactory;
import com.galvilio.mas.sdk.MasServiceConnectivityState;
import com.galvilio.mas.sdk.MasSocketFactory;
import com.galvilio.mas.sdk.config.MasSocketType;
import com.galvilio.mas.sdk.internal.MasConnStateWatcher;
import com.galvilio.mas.sdk.internal.MasOkHttpDnsResolver;
import com.squareup.okhttp.ConnectionPool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * Custom HTTP client that uses OkHttp API with MAS socket factories.
 *
 * Connection pooling is disabled.
 *
 * The way to configure connection is to set socket type with which the client should connect to
 * the internet via MAS. See {@link MasSocketType}.
 *
 * By default, if no Context is supplied, the HTTP Client will not verify whether MAS server
 * connectivity is available.
 *
 * If a Context object is supplied in MasHttpClient constructor, any methods used to perform
 * requests will block until MAS is either connected or disabled.
 *
 * @deprecated
 * @see com.galvilio.http.CustomUrlHandler
 */
@Deprecated
public class MasHttpClient extends CustomHttpClient {
    /**
     * Canonical class name, passed to both socket factories as their tag.
     */
    private final static String TAG = MasHttpClient.class.getCanonicalName();
    /**
     * Null when no Context was supplied, which makes blockWaitForMas a no-op; it is set in the
     * same branch as masConnStates, so both fields are null or both are non-null.
     */
    private final MasConnStateWatcher connStateWatcher;
    /**
     * The states that end a wait, Connected and Disabled, fixed at construction.
     */
    private final List<MasServiceConnectivityState> masConnStates;

    /**
     * No Context is given, so requests never wait, and the socket type and params stay null.
     */
    public MasHttpClient() {
        this(null, null, null);
    }

    public MasHttpClient(final HttpParams params) {
        this(null, params, null);
    }

    public MasHttpClient(final Context ctx, final HttpParams params) {
        this(ctx, params, null);
    }

    public MasHttpClient(final Context ctx, final HttpParams params, final MasSocketType mst) {
        // Both factories get the same socket type, which may be null; setSocketType later casts
        // the inherited socketFactory and sslSocketFactory fields back to these MAS types.
        super(new MasSocketFactory(TAG, mst), new MasSSLSocketFactory(TAG, mst), MasOkHttpDnsResolver.INSTANCE, params);

        // Connection pooling is disabled.
        this.okHttpClient.setConnectionPool(new ConnectionPool(0, 1));

        // Only a Context enables waiting, because the connectivity watcher is built from it.
        if (ctx != null) {
            this.connStateWatcher = new MasConnStateWatcher(ctx);
            this.masConnStates = new ArrayList<>(2);
            this.masConnStates.add(MasServiceConnectivityState.Connected);
            this.masConnStates.add(MasServiceConnectivityState.Disabled);
        }
        else {
            this.connStateWatcher = null;
            this.masConnStates = null;
        }
    }

    /**
     * Returns this so calls can be chained. Both factories change together, so plain and TLS
     * connections keep the same socket type.
     */
    public MasHttpClient setSocketType(final MasSocketType mst) {
        ((MasSocketFactory)socketFactory).setSocketType(mst);
        ((MasSSLSocketFactory)sslSocketFactory).setSocketType(mst);

        return this;
    }

    @Override
    public HttpResponse execute(final HttpUriRequest request)
            throws IOException, ClientProtocolException
    {
        // The wait runs before delegation, so if it throws an IOException the request is never
        // sent.
        blockWaitForMas();
        return super.execute(request);
    }

    @Override
    public HttpResponse execute(final HttpUriRequest request, final HttpContext context)
            throws IOException, ClientProtocolException
    {
        blockWaitForMas();
        return super.execute(request, context);
    }

    @Override
    public HttpResponse execute(final HttpHost target, final HttpRequest request)
            throws IOException, ClientProtocolException
    {
        blockWaitForMas();
        return super.execute(target, request);
    }

    @Override
    public HttpResponse execute(final HttpHost target, final HttpRequest request, final HttpContext context)
            throws IOException, ClientProtocolException
    {
        blockWaitForMas();
        return super.execute(target, request, context);
    }

    /**
     * The ResponseHandler overloads follow the same wait-then-delegate order as the plain ones.
     */
    @Override
    public <T> T execute(final HttpUriRequest request, final ResponseHandler<? extends T> responseHandler)
            throws IOException, ClientProtocolException
    {
        blockWaitForMas();
        return super.execute(request, responseHandler);
    }

    @Override
    public <T> T execute(final HttpUriRequest request, final ResponseHandler<? extends T> responseHandler, final HttpContext context)
            throws IOException, ClientProtocolException
    {
        blockWaitForMas();
        return super.execute(request, responseHandler, context);
    }

    @Override
    public <T> T execute(final HttpHost target, final HttpRequest request, final ResponseHandler<? extends T> responseHandler)
            throws IOException, ClientProtocolException
    {
        blockWaitForMas();
        return super.execute(target, request, responseHandler);
    }

    @Override
    public <T> T execute(final HttpHost target, final HttpRequest request, final ResponseHandler<? extends T> responseHandler, final HttpContext context)
            throws IOException, ClientProtocolException
    {
        blockWaitForMas();
        return super.execute(target, request, responseHandler, context);
    }

    /**
     * Returns at once when there is no watcher. Otherwise it gives waitIOE the two accepted
     * states, and any IOException it throws passes up to the execute caller.
     */
    private void blockWaitForMas()
            throws IOException
    {
        if (connStateWatcher == null) {
            return;
        }

        connStateWatcher.waitIOE(masConnStates);
    }
}
