package com.galvilio.socket.factory;

import com.galvilio.service.NetworkManager;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.socket.BoundSocket;
import com.galvilio.socket.BoundSocketMode;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Socket custom factory used to create *socket bound to a specific interface*.
 */
public class BoundSocketFactory extends CustomSocketFactory {
    private final NetworkManager networkMgr;
    private final InterfaceType interfaceType;
    private final BoundSocketMode bindMode;

    /**
     * Creates new factory that will create sockets bound to a specific interface.
     *
     * @param networkMgr    NetworkManager required by the socket implementation
     * @param interfaceType Type of interface to bind to
     * @throws UnsupportedOperationException This device does not support creating plain sockets.
     */
    public BoundSocketFactory(NetworkManager networkMgr, InterfaceType interfaceType) throws
            IllegalArgumentException, UnsupportedOperationException {
        // The two-argument form always uses BoundSocketMode.Normal.
        this(networkMgr, interfaceType, BoundSocketMode.Normal);
    }

    /**
     * Creates new factory that will create sockets bound to a specific interface.
     *
     * @param networkMgr    NetworkManager required by the socket implementation
     * @param interfaceType Type of interface to bind to
     * @param bindMode      Type of bind
     * @throws UnsupportedOperationException This device does not support creating plain sockets.
     */
    public BoundSocketFactory(NetworkManager networkMgr, InterfaceType interfaceType, BoundSocketMode bindMode) throws
            IllegalArgumentException, UnsupportedOperationException {
        if (networkMgr == null || interfaceType == null)
            throw new IllegalArgumentException("Arguments cannot be null");

        // Only WiFi and Mobile pass. Other InterfaceType values fail here rather than when a
        // socket is made.
        switch (interfaceType) {
            case WiFi:
            case Mobile:
                break;

            default:
                throw new IllegalArgumentException("Unsupported interface type: " + interfaceType.toString());
        }

        // Reading INSTANCE runs the static initializer of PlainSocketImplFactory, which leaves it
        // null when the internal class cannot be loaded.
        if (PlainSocketImplFactory.INSTANCE == null) {
            throw new UnsupportedOperationException("This device does not support creating plain sockets");
        }

        this.networkMgr = networkMgr;
        this.interfaceType = interfaceType;
        // bindMode is not null-checked and reaches each BoundSocket as given.
        this.bindMode = bindMode;
    }

    /**
     * Creates a new Socket that is bound to a concrete interface.
     *
     * @return New bound socket
     * @throws IOException
     */
    @Override
    public Socket createSocket() throws IOException {
        // This returns an unconnected socket. The inherited connect-only overloads build on it and
        // keep its interface binding.
        return new BoundSocket(networkMgr, interfaceType, bindMode);
    }

    /**
     * Not supported: an interface-bound socket cannot also be bound to a local address.
     *
     * @throws IOException always
     */
    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        // The inherited version would bind the interface-bound socket to a local address. This
        // override always refuses, before any socket is created.
        throw new IOException("Cannot create an interface bound Socket, that is also bound to a local address");
    }

    /**
     * Not supported: an interface-bound socket cannot also be bound to a local address.
     *
     * @throws IOException always
     */
    @Override
    public Socket createSocket(InetAddress host, int port, InetAddress localAddress, int localPort) throws IOException {
        // The same refusal applies to the InetAddress variant, whatever localAddress and localPort
        // are.
        throw new IOException("Cannot create an interface bound Socket, that is also bound to a local address");
    }

}
