package com.galvilio.socket.factory;

import com.galvilio.service.NetworkManager;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.socket.BoundSSLSocket;
import com.galvilio.socket.BoundSocketMode;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocketFactory;

/**
 * SSLSocket custom factory used to create *SSLsocket bound to a specific interface*.
 */
public class BoundSSLSocketFactory extends CustomSSLSocketFactory {
    private final NetworkManager networkMgr;
    private final InterfaceType interfaceType;
    private final BoundSocketMode bindMode;

    /**
     * Creates new factory that will create SSL sockets bound to a specific interface.
     *
     * @param networkMgr    NetworkManager required by the socket implementation
     * @param interfaceType Type of interface to bind to
     *
     * @throws IllegalArgumentException
     * @throws UnsupportedOperationException This device does not support creating plain SSL sockets.
     */
    public BoundSSLSocketFactory(NetworkManager networkMgr, InterfaceType interfaceType) throws
            IllegalArgumentException, UnsupportedOperationException {
        // The two-argument form always uses BoundSocketMode.Normal.
        this(networkMgr, interfaceType, BoundSocketMode.Normal);
    }

    /**
     * Creates new factory that will create SSL sockets bound to a specific interface.
     *
     * @param networkMgr    NetworkManager required by the socket implementation
     * @param interfaceType Type of interface to bind to
     * @param bindMode Type of bind
     *
     * @throws IllegalArgumentException
     * @throws UnsupportedOperationException This device does not support creating plain SSL sockets.
     */
    public BoundSSLSocketFactory(NetworkManager networkMgr, InterfaceType interfaceType, BoundSocketMode bindMode)
            throws IllegalArgumentException,
            UnsupportedOperationException {
        if (networkMgr == null || interfaceType == null)
            throw new IllegalArgumentException("Arguments cannot be null");

        // Only WiFi and Mobile pass; every other InterfaceType is rejected before any socket
        // exists.
        switch (interfaceType) {
        case WiFi:
        case Mobile:
            break;

        default:
            throw new IllegalArgumentException("Unsupported interface type: " + interfaceType.toString());
        }

        // The superclass constructor has already stored this same default factory in base. This
        // check only turns a null default into UnsupportedOperationException.
        if (SSLSocketFactory.getDefault() == null) {
            throw new UnsupportedOperationException("This device does not support creating plain SSL sockets");
        }

        this.networkMgr = networkMgr;
        this.interfaceType = interfaceType;
        this.bindMode = bindMode;
    }

    /**
     * Creates a new SSL Socket that is bound to a concrete interface.
     *
     * @return New bound socket
     * @throws IOException
     */
    @Override
    public Socket createSocket() throws IOException {
        // Each call returns a new unconnected socket. The inherited two-argument overloads connect
        // it, so they keep the interface binding.
        return new BoundSSLSocket(networkMgr, interfaceType, bindMode);
    }

    /**
     * Not supported: an interface-bound socket cannot also be bound to a local address.
     *
     * @throws IOException always
     */
    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        // The inherited version would call bind() on the interface-bound socket. This override
        // always refuses, even for a wildcard local address or port 0.
        throw new IOException("Cannot create an interface bound SSLSocket, that is also bound to a local address");
    }

    /**
     * Not supported: an interface-bound socket cannot also be bound to a local address.
     *
     * @throws IOException always
     */
    @Override
    public Socket createSocket(InetAddress host, int port, InetAddress localAddress, int localPort) throws IOException {
        // This overrides the inherited bind-then-connect path for the same reason and fails before
        // any socket is created.
        throw new IOException("Cannot create an interface bound SSLSocket, that is also bound to a local address");
    }

}
