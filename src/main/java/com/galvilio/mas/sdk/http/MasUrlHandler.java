package com.galvilio.mas.sdk.http;

import android.content.Context;

import com.galvilio.http.CustomUrlHandler;
import com.galvilio.mas.sdk.MasSSLSocketFactory;
import com.galvilio.mas.sdk.MasServiceConnectivityState;
import com.galvilio.mas.sdk.MasSocketFactory;
import com.galvilio.mas.sdk.config.MasSocketType;
import com.galvilio.mas.sdk.internal.MasConnStateWatcher;
import com.galvilio.mas.sdk.internal.MasOkHttpDnsResolver;
import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * A new connection creation wrapper for HttpURLConnection API (see {@link CustomUrlHandler}).
 *
 * See {@link #MasUrlHandler()} constructor for more info about functionality of
 * this URL handler.
 */
public class MasUrlHandler extends CustomUrlHandler {
    private final static String TAG = MasUrlHandler.class.getCanonicalName();
    private final MasConnStateWatcher connStateWatcher;
    private final List<MasServiceConnectivityState> masConnStates;

    /**
     * A helper wrapper for HttpURLConnection API. It uses custom socket factories
     * that create and connect sockets using MAS.
     *
     * If a Context object is supplied in MasUrlHandler constructor, any methods used to open
     * a connection would wait until MAS is either connected or disabled.
     *
     * MasOkHttpDnsResolver is used to convert hostname to IP address.
     */
    public MasUrlHandler() {
        this(null, null);
    }

    /**
     * Constructor that accepts a Context object which is used to determine if MAS service
     * is connected, and wait for it if it is not.
     *
     * @param ctx (Optional) A context of an activity/application - required to enable
     *            waitForMas functionality.
     */
    public MasUrlHandler(final Context ctx) {
        this(ctx, null);
    }

    /**
     * Constructor.
     *
     * @param ctx (Optional) A context of an activity/application - required to enable
     *            waitForMas functionality.
     * @param mst Socket type that should be used.
     */
    public MasUrlHandler(final Context ctx, final MasSocketType mst) {
        // Both factories share the same socket type. setSocketType updates both together.
        super(new MasSocketFactory(TAG, mst), new MasSSLSocketFactory(TAG, mst), MasOkHttpDnsResolver.INSTANCE);

        // Without a Context, connections open immediately. Disabled is accepted alongside
        // Connected so that opening does not block while MAS is off.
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
     * The casts rely on the constructor's MAS factories. Only connections created afterwards use
     * the new type. Returns this for chaining.
     */
    public MasUrlHandler setSocketType(final MasSocketType mst) {
        ((MasSocketFactory) socketFactory).setSocketType(mst);
        ((MasSSLSocketFactory) sslSocketFactory).setSocketType(mst);

        return this;
    }

    @Override
    public OkHttpClient createHttpClient(final Proxy proxy) {
        // Each client created here gets a pool with 0 idle connections and a 1 ms keep-alive.
        // Every connection therefore goes through the MAS socket factories afresh.
        final OkHttpClient okHttpClient = super.createHttpClient(proxy);

        // Connection pooling is disabled.
        okHttpClient.setConnectionPool(new ConnectionPool(0, 1));

        return okHttpClient;
    }

    @Override
    public URLConnection openConnection(final URL url)
            throws IOException
    {
        // Both openConnection overloads wait for MAS first. An IOException from the wait
        // propagates before any connection is made.
        blockWaitForMas();
        return super.openConnection(url);
    }

    @Override
    public URLConnection openConnection(final URL url, final Proxy proxy)
            throws IOException
    {
        blockWaitForMas();
        return super.openConnection(url, proxy);
    }

    private void blockWaitForMas()
            throws IOException
    {
        // A null watcher means the handler was built without a Context.
        if (connStateWatcher == null) {
            return;
        }

        connStateWatcher.waitIOE(masConnStates);
    }
}
