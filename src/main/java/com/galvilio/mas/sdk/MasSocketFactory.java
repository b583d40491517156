/*
 * Socket factory that logs each socket it makes under the tag given at construction. Only the
 * no-argument createSocket builds a MasSocket itself. It uses the type held in masSocketType,
 * which stays null when the factory is made without one. The connecting overloads log their
 * endpoints and then pass the call to CustomSocketFactory.
 */
package com.galvilio.mas.sdk;

import com.galvilio.mas.sdk.config.MasSocketType;
import com.galvilio.socket.factory.CustomSocketFactory;
import com.galvilio.utilities.logger.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class MasSocketFactory extends CustomSocketFactory {

    private MasSocketType masSocketType = null;
    private final String TAG;

    public MasSocketFactory(String name, MasSocketType socketType) {
        super();

        // The given name becomes the log tag for every createSocket call.
        TAG = name;
        masSocketType = socketType;
    }

    public MasSocketFactory() {
        this(MasSocketFactory.class.getName(), null);
    }

    public MasSocketFactory(String name) {
        this(name, null);
    }

    /**
     * Returns this for chaining, and the new type only affects sockets made by later
     * createSocket() calls.
     */
    public MasSocketFactory setSocketType(MasSocketType socketType) {
        masSocketType = socketType;

        return this;
    }

    @Override
    public Socket createSocket() throws IOException {
        Logger.d(TAG, "Creating new unconnected TCP MasSocket");

        // The socket comes back unconnected, with its type already set before the caller binds or
        // connects it.
        return new MasSocket(masSocketType);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Logger.d(TAG, "Creating new TCP MasSocket connected to: " + host.toString() + ":" + port);

        // The connecting overloads pass to CustomSocketFactory and never read masSocketType in
        // this class.
        return super.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress host, int port, InetAddress localAddr, int localPort) throws IOException {
        Logger.d(TAG, "Creating new TCP MasSocket connected to: " + host.toString() + ":" + port
            + "; bound to: " + localAddr.toString() + ":" + localPort);

        return super.createSocket(host, port, localAddr, localPort);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        Logger.d(TAG, "Creating new TCP MasSocket connected to: " + host + ":" + port);

        return super.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddr, int localPort)
        throws IOException, UnknownHostException
    {
        Logger.d(TAG, "Creating new TCP MasSocket connected to: " + host + ":" + port
            + "; bound to: " + localAddr.toString() + ":" + localPort);

        return super.createSocket(host, port, localAddr, localPort);
    }
}
