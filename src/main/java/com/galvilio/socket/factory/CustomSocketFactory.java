package com.galvilio.socket.factory;

import com.galvilio.utilities.InetUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

/**
 * Base socket factory for Socket.
 * All variants are built on the unconnected socket returned by createSocket().
 */
public abstract class CustomSocketFactory extends SocketFactory {
    /**
     * Subclasses provide only the no-argument createSocket(); every other overload is built on it.
     */
    public CustomSocketFactory() {}

    /**
     * Creates a socket connected to a remote, specified address.
     *
     * @param host Remote host to connect to
     * @param port Remote port to connect to
     * @return New connected socket
     * @throws UnknownHostException
     * @throws IOException
     */
    @Override
    public Socket createSocket(String host, int port) throws IOException,
            UnknownHostException {
        // The socket is created unconnected and then connected without a timeout. An unresolvable
        // host makes connect throw UnknownHostException.
        Socket s = createSocket();
        try {
            s.connect(new InetSocketAddress(host, port));
        } catch (IOException | RuntimeException e) {
            InetUtils.closeAfterFailure(s, e);
            throw e;
        }
        return s;
    }

    /**
     * Creates a socket bound to a local address and connected to a remote, specified address.
     *
     * @param host       Remote host to connect to
     * @param port       Remote port to connect to
     * @param localHost  Local host to bind to
     * @param localPort  Local port to bind to
     * @return New connected socket
     * @throws UnknownHostException
     * @throws IOException
     */
    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
            throws IOException, UnknownHostException {
        Socket s = createSocket();
        try {
            // Order matters: the local bind must happen before connect, because a connected socket
            // is already bound.
            s.bind(new InetSocketAddress(localHost, localPort));
            s.connect(new InetSocketAddress(host, port));
        } catch (IOException | RuntimeException e) {
            InetUtils.closeAfterFailure(s, e);
            throw e;
        }
        return s;
    }

    /**
     * Creates a socket connected to a remote, specified address.
     *
     * @param host Remote host to connect to
     * @param port Remote port to connect to
     * @return New connected socket
     * @throws IOException
     */
    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket s = createSocket();
        // A port outside 0..65535 is rejected by InetSocketAddress with IllegalArgumentException,
        // after the socket has been created.
        try {
            s.connect(new InetSocketAddress(host, port));
        } catch (IOException | RuntimeException e) {
            InetUtils.closeAfterFailure(s, e);
            throw e;
        }
        return s;
    }

    /**
     * Creates a socket bound to a local address and connected to a remote, specified address.
     *
     * @param address Address to connect to
     * @param port Remote port to connect to
     * @param localAddress Local host to bind to
     * @param localPort Local port to bind to
     * @return New connected socket
     * @throws IOException
     */
    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket s = createSocket();
        try {
            // Binding precedes connecting. A localPort of 0 lets the system pick an ephemeral port.
            s.bind(new InetSocketAddress(localAddress, localPort));
            s.connect(new InetSocketAddress(address, port));
        } catch (IOException | RuntimeException e) {
            InetUtils.closeAfterFailure(s, e);
            throw e;
        }
        return s;
    }
}
