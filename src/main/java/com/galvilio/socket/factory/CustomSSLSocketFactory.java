package com.galvilio.socket.factory;

import com.galvilio.utilities.InetUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocketFactory;

/**
 * Base socket factory for SSLSocket.
 * Cipher suites and socket wrapping are taken from the system default factory.
 */
abstract public class CustomSSLSocketFactory extends SSLSocketFactory {
    /**
     * The system default factory. It supplies the cipher suite lists and the layering of SSL over
     * an existing socket.
     */
    protected final SSLSocketFactory base;

    public CustomSSLSocketFactory()
    {
        // This is fetched once per factory instance. Subclasses that check getDefault() for null
        // do so after this assignment has already run.
        base = (SSLSocketFactory)SSLSocketFactory.getDefault();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // Both cipher suite lists come from base, not from the sockets that the subclass's
        // createSocket() returns.
        return base.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return base.getSupportedCipherSuites();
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
        // createSocket() is the subclass's no-argument method, so every overload here inherits
        // whatever binding it applies. An unresolvable host makes connect throw
        // UnknownHostException.
        Socket s = createSocket();
        try {
            s.connect(new InetSocketAddress(host, port));
        } catch (IOException e) {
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
        // bind must come before connect. Once connected, the socket already has a local address
        // and a later bind fails.
        s.bind(new InetSocketAddress(localHost, localPort));
        s.connect(new InetSocketAddress(host, port));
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
        try {
            s.connect(new InetSocketAddress(host, port));
        } catch (IOException e) {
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
        // bind comes first here as well. localPort 0 lets the system choose the local port.
        s.bind(new InetSocketAddress(localAddress, localPort));
        s.connect(new InetSocketAddress(address, port));
        return s;
    }

    /**
     * Wraps an existing socket inside SSL structures using the system default factory.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException
    {
        // Wrapping is delegated to base, so any connected socket can be layered, not only ones
        // from this factory. autoClose decides whether closing the result also closes s.
        return base.createSocket(s, host, port, autoClose);
    }
}
