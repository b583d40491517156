package com.galvilio.mas.sdk.internal;

import com.galvilio.utilities.ScheduledRunnable;
import com.galvilio.utilities.ServiceWorker;
import com.galvilio.utilities.logger.Logger;
import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketImpl;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

/**
 * Workhorse that runs and fails or succeeds once with the fetch cert script.
 * It needs to be wrapped with a delay retry thread to make it robust.
 */
public abstract class FetchCert extends ScheduledRunnable
{
    private static final String TAG = FetchCert.class.getCanonicalName();
    private static final MediaType MEDIA_TYPE_APP_JSON = MediaType.parse("application/json");
    /**
     * Also used as the size of the char buffer. The limit counts decoded characters.
     */
    private static final long MAX_BYTES = 1024 * 1024; // maximum length of the response body we will read

    /**
     * Configured once by the first instance; every instance then works on its own clone.
     */
    private static OkHttpClient defaultHttpClient = null;

    private final OkHttpClient httpClient;
    private final String url;
    private final String id;

    /**
     * Creates a new fetch cert worker object.
     *
     * @param serviceWorker Service worker on which all the callbacks are called and all the internal action are done.
     * @param url           URL of the fetch cert request to perform.
     * @param id            Identifier string sent to the server on each request as the 'id' field.
     */
    public FetchCert(ServiceWorker serviceWorker, String url, String id)
    {
        super(serviceWorker);

        if (defaultHttpClient == null) {
            defaultHttpClient = new OkHttpClient();
            defaultHttpClient.setConnectTimeout(5, TimeUnit.SECONDS);
            defaultHttpClient.setReadTimeout(5, TimeUnit.SECONDS);
            defaultHttpClient.setWriteTimeout(5, TimeUnit.SECONDS);
            // Keeps no idle connections, so a changed socket factory takes effect on the next
            // request.
            defaultHttpClient.setConnectionPool(new ConnectionPool(0, 1l)); // instead of default for duration of 5 minutes
        }

        this.url = url;
        this.id = id;

        // Lets setSocketFactory on one instance leave the others unchanged.
        httpClient = defaultHttpClient.clone(); // prevent configuration changes from interfering with other instances of this object
    }

    /**
     * @return The URL of the requests this object makes.
     */
    public String getUrl()
    {
        return this.url;
    }

    /**
     * Get the currently configured socket factory.
     *
     * @return The SocketFactory instance currently in use.
     */
    public SocketFactory getSocketFactory()
    {
        return httpClient.getSocketFactory();
    }

    /**
     * Set the SocketFactory instance to use when making new data connections.
     * This DOES NOT affect connections that are already open; they will have to
     * be restarted in order to use the new SocketFactory instance.
     *
     * @param factory The SocketFactory instance to configure
     */
    public void setSocketFactory(SocketFactory factory)
    {
        // A null factory restores OkHttp's defaults for both plain and TLS sockets.
        httpClient.setSocketFactory(factory);

        if (factory == null) {
            httpClient.setSslSocketFactory(null);
        } else {
            // The wrapper looks up httpClient's socket factory on every call, so TLS sockets
            // follow the current route.
            httpClient.setSslSocketFactory(customSSLSocketFactory);
        }
    }

    // Builds the request, sends it to the URL, and parses the response
    @Override
    public void run()
    {
        try {
            JSONObject json = new JSONObject();
            // The request body is {"id": <id>}.
            json.put("id", id);

            // Build the request
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.post(RequestBody.create(MEDIA_TYPE_APP_JSON, json.toString()));
            Request request = builder.build();

            Logger.d(TAG, "Starting FetchCert request to url: " + url);
            Response response = httpClient.newCall(request).execute();

            // Parse the response
            int httpCode = response.code();
            // Any 2xx code counts as success. A missing key throws JSONException and ends in
            // fetchCertFailed(Exception).
            if (httpCode >= 200 && httpCode <= 299) {
                JSONObject responseJson = new JSONObject(getHttpResponseBody(response));

                String caCert = responseJson.getString("caCert");
                String cert = responseJson.getString("cert");
                String key = responseJson.getString("key");

                Logger.d(TAG, "FetchCert request succeeded");
                // Inside the try: an exception thrown by the callback is also reported through
                // fetchCertFailed(Exception).
                fetchCertSucceeded(caCert, cert, key);
            } else {
                Logger.e(TAG, "FetchCert request failed with HTTP status code: " + httpCode);

                // Closing the response body in case there's an open connection
                response.body().close();
                fetchCertFailed(httpCode);
            }
        } catch (Exception e) {
            Logger.e(TAG, "FetchCert request failed: " + e.toString());
            for (StackTraceElement element : e.getStackTrace()) {
                Logger.e(TAG, element.toString());
            }
            fetchCertFailed(e);
        } finally {
            // Runs after every attempt, successful or not, so each request opens a new connection
            // through the current factory.
            httpClient.getConnectionPool().evictAll();
        }
    }

    /**
     * Called from within the object's ServiceWorker thread, when a request fails due to a response from the server.
     *
     * @param httpStatusCode HTTP status code of the response received from the server.
     */
    protected abstract void fetchCertFailed(int httpStatusCode);

    /**
     * Called from within the object's ServiceWorker thread, when a request fails due to an error in communication with the server.
     *
     * @param exception The exception thrown during the fetchCert script execution that causes the failure.
     */
    protected abstract void fetchCertFailed(Exception exception);

    /**
     * Called from within the object's ServiceWorker thread, when a request succeeds.
     * This method doesn't check if the data received is valid.
     *
     * @param caCertData    CA certificate data stored in a string.
     * @param deviceCert    Device certificate data stored in a string.
     * @param deviceKey     Device key data stored in a string.
     */
    protected abstract void fetchCertSucceeded(String caCertData,
                                               String deviceCert,
                                               String deviceKey);

    /**
     * Layers TLS from the default factory over sockets created by the currently configured socket
     * factory.
     */
    private final SSLSocketFactory customSSLSocketFactory = new SSLSocketFactory() {
        private final SSLSocketFactory base = (SSLSocketFactory) (SSLSocketFactory.getDefault()); // Layers TLS on top of the underlying sockets

        // Socket factory configured in the HTTP client, or the default one if none is set
        private SocketFactory getSocketFactory()
        {
            SocketFactory socketFactory = httpClient.getSocketFactory();
            if (socketFactory != null) {
                return socketFactory;
            }
            return SocketFactory.getDefault();
        }

        @Override
        public String[] getDefaultCipherSuites()
        {
            return base.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites()
        {
            return base.getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException
        {
            SocketImpl baseImpl = null;
            Field baseImplField = null;

            // Get original impl field
            // The impl of the new SSLSocket will be replaced with this one if they differ
            try {
                // Reads the private "impl" field of the plain socket by reflection. If that fails,
                // the layered socket is returned unchanged.
                baseImplField = Socket.class.getDeclaredField("impl");
                baseImplField.setAccessible(true);
                baseImpl = (SocketImpl) baseImplField.get(s);
            } catch (Exception e) {
                Logger.e(TAG, "Failed to get Socket.impl field: " + e.toString());
            }

            Socket result = base.createSocket(s, host, port, autoClose);

            if (baseImpl != null) {
                try {
                    SocketImpl resultImpl = (SocketImpl) baseImplField.get(result);

                    // If the TLS layer holds a different impl, the underlying socket's impl is
                    // copied back. This keeps what the configured factory set up on that socket.
                    if (baseImpl != resultImpl) {
                        Logger.d(TAG, "Replacing incorrect Socket.impl (" + resultImpl.getClass() + ")" +
                                " in new layered SSLSocket with correct impl (" + baseImpl.getClass() + ")");
                        baseImplField.set(result, baseImpl);
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "Failed to get or replace SSLSocket impl field: " + e.toString());
                }
            }

            return result;
        }

        @Override
        public Socket createSocket() throws IOException
        {
            Logger.d(TAG, "Attempting to create unconnected SSL socket; Unsupported operation");
            // Only connected sockets can be wrapped, so the unconnected form is refused.
            throw new UnsupportedOperationException("Cannot create an unconnected SSLSocket");
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException, UnknownHostException
        {
            final Socket s = getSocketFactory().createSocket(host, port);
            // autoClose true: closing the TLS socket also closes the underlying socket.
            return createSocket(s, host, port, true);
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException
        {
            final Socket s = getSocketFactory().createSocket(host, port, localHost, localPort);
            return createSocket(s, host, port, true);
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException
        {
            final Socket s = getSocketFactory().createSocket(host, port);
            // The literal address string stands in for a host name here.
            return createSocket(s, host.getHostAddress(), port, true);
        }

        @Override
        public Socket createSocket(InetAddress host, int port, InetAddress localHost, int localPort) throws IOException
        {
            final Socket s = getSocketFactory().createSocket(host, port, localHost, localPort);
            return createSocket(s, host.getHostAddress(), port, true);
        }
    };

    // Gets the body of the HTTP response as a string
    private static String getHttpResponseBody(Response response) throws IOException
    {
        // Only a known length of zero is rejected. An unknown length (-1) is still read.
        if (response.body() == null) {
            throw new IOException("Response body is null");
        }

        if (response.body().contentLength() == 0) {
            response.body().close();
            throw new IOException("Response body is missing");
        }

        StringBuilder result = new StringBuilder();
        InputStream inputStream = response.body().byteStream();

        try {
            // Use a GZIP input stream if the response has a Content-Encoding header
            // containing "gzip"
            String contentEncoding = response.header("Content-Encoding");
            // Matched case-insensitively and anywhere in the header value.
            if (contentEncoding != null && contentEncoding.toLowerCase().contains("gzip")) {
                inputStream = new GZIPInputStream(inputStream);
            }

            Reader reader = new InputStreamReader(inputStream, "UTF-8");

            // Allocates MAX_BYTES chars (2 MiB) on every call.
            char[] buffer = new char[(int) MAX_BYTES];
            int bytesRead;

            do {
                bytesRead = reader.read(buffer);
                if (bytesRead > 0) {
                    result.append(buffer, 0, bytesRead);
                }
            } while (bytesRead >= 0 && result.length() <= MAX_BYTES);

            reader.close();
        } finally {
            response.body().close();
        }

        if (result.length() > MAX_BYTES) {
            throw new IOException("Response body is greater than max length of " + MAX_BYTES + " bytes");
        }

        return result.toString();
    }
}
