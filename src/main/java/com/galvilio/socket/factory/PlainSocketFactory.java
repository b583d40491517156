package com.galvilio.socket.factory;

import com.galvilio.utilities.InetUtils;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketImpl;
import java.net.SocketImplFactory;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

/**
 * Default socket factory for Socket.
 * This class generates Socket instances from plain SocketImpl instances.
 */
public class PlainSocketFactory extends SocketFactory {
    /**
     * This is non-null only when both the impl factory and the Socket(SocketImpl) constructor were
     * obtained.
     */
    public static PlainSocketFactory INSTANCE = null;
    private final SocketImplFactory plainImplFactory;
    private final Constructor<Socket> socketConstructor;

    static {
        PlainSocketImplFactory plainImplFactory = null;
        Constructor<Socket> sc = null;

        try {
            // This uses the protected constructor, which throws ClassNotFoundException, instead of
            // the shared PlainSocketImplFactory.INSTANCE, so a missing class is caught right here.
            plainImplFactory = new PlainSocketImplFactory();
            // Socket(SocketImpl) is not public, so getDeclaredConstructor is needed. Access is
            // granted once in the private constructor.
            sc = Socket.class.getDeclaredConstructor(SocketImpl.class);
        }
        catch (Exception e) {
            plainImplFactory = null;
        }

        // If the constructor lookup throws, sc is still null, so this test also covers that case.
        if ((plainImplFactory != null) && (sc != null)) {
            try {
                INSTANCE = new PlainSocketFactory(plainImplFactory, sc);
            }
            catch (RuntimeException e) {
                INSTANCE = null;
            }
        }
        else {
            INSTANCE = null;
        }
    }

    private PlainSocketFactory(SocketImplFactory plainImplFactory, Constructor<Socket> plainSocketConstructor) {
        this.plainImplFactory = plainImplFactory;
        this.socketConstructor = plainSocketConstructor;
        // Access is granted once here and reused on every createSocket() call.
        this.socketConstructor.setAccessible(true);
    }

    /**
     * Creates a new unconnected socket.
     *
     * @return New socket
     */
    @Override
    public Socket createSocket() throws IOException {
        try {
            // The impl factory reports failure by returning null, not by throwing.
            SocketImpl imp = plainImplFactory.createSocketImpl();

            if (imp == null) {
                throw new IOException("Failed to create new java.net.PlainSocketImpl instance");
            }

            // The socket wraps the plain impl directly, so no installed SocketImplFactory is
            // consulted.
            Socket s = socketConstructor.newInstance(imp);

            if (s == null) {
                throw new IOException("Failed to create new java.net.Socket using PlainSocketImpl");
            }

            return s;
        }
        // Usually this shouldn't happen because we checked for the method availability in the static block above,
        // but still, if it fails, catching the exception is obligatory!
        catch (Exception e) {
            // The two IOExceptions above are also caught here and rethrown with this prefix. Only
            // the message of the cause is kept.
            throw new IOException("Failed to create plain socket: " + e.getMessage());
        }
    }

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
        // Arguments are checked before any socket is created. Failures are
        // IllegalArgumentException, not IOException.
        if (host == null) {
            throw new IllegalArgumentException("Host cannot be null");
        }

        // The remote port must be 1..65535 (0xFFFF). Port 0 is rejected here, although it is
        // allowed for the local port.
        if ((port <= 0) || (port > 0xFFFF)) {
            throw new IllegalArgumentException("Port out of range: " + port);
        }

        Socket s = createSocket();
        try {
            s.connect(new InetSocketAddress(host, port));
        }
        catch (IOException | RuntimeException e) {
            InetUtils.closeAfterFailure(s, e);
            throw e;
        }
        return s;
    }

    /**
     * Creates a socket bound to a local address and connected to a remote, specified address.
     *
     * @param host Remote host to connect to
     * @param port Remote port to connect to
     * @param localHost Local host to bind to
     * @param localPort Local port to bind to
     * @return New connected socket
     * @throws UnknownHostException
     * @throws IOException
     */
    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
            throws IOException, UnknownHostException {
        if (host == null) {
            throw new IllegalArgumentException("Host cannot be null");
        }

        if ((port <= 0) || (port > 0xFFFF)) {
            throw new IllegalArgumentException("Port out of range: " + port);
        }

        if (localHost == null) {
            throw new IllegalArgumentException("Local address cannot be null");
        }

        // The local port may be 0..65535. A value of 0 lets the system pick an ephemeral port.
        if ((localPort < 0) || (localPort > 0xFFFF)) {
            throw new IllegalArgumentException("Local port out of range: " + localPort);
        }

        Socket s = createSocket();
        try {
            // bind must precede connect. After connect the socket already has a local address.
            s.bind(new InetSocketAddress(localHost, localPort));
            s.connect(new InetSocketAddress(host, port));
        }
        catch (IOException | RuntimeException e) {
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
        if (host == null) {
            throw new IllegalArgumentException("Host cannot be null");
        }

        // This uses the same remote range, 1..65535, as the String-host overloads.
        if ((port <= 0) || (port > 0xFFFF)) {
            throw new IllegalArgumentException("Port out of range: " + port);
        }

        Socket s = createSocket();
        try {
            s.connect(new InetSocketAddress(host, port));
        }
        catch (IOException | RuntimeException e) {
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
        if (address == null) {
            throw new IllegalArgumentException("Host cannot be null");
        }

        if ((port <= 0) || (port > 0xFFFF)) {
            throw new IllegalArgumentException("Port out of range: " + port);
        }

        if (localAddress == null) {
            throw new IllegalArgumentException("Local address cannot be null");
        }

        // 0 is valid here, unlike the remote port checked above.
        if ((localPort < 0) || (localPort > 0xFFFF)) {
            throw new IllegalArgumentException("Local port out of range: " + localPort);
        }

        Socket s = createSocket();
        try {
            s.bind(new InetSocketAddress(localAddress, localPort));
            s.connect(new InetSocketAddress(address, port));
        }
        catch (IOException | RuntimeException e) {
            InetUtils.closeAfterFailure(s, e);
            throw e;
        }
        return s;
    }
}
