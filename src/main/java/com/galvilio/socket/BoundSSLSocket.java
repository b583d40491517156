/*
 * A BoundSocket takes the network binding and the TCP connection. After connect() an SSLSocket
 * layered on it carries the streams, handshake and SSL settings, while address, port and timeout
 * come from the bound socket. Before connect(), stream and handshake calls throw SocketException
 * and SSL setting calls throw IllegalStateException, so SSL parameters can only be set after
 * connecting. close() closes both layers.
 */
package com.galvilio.socket;

import com.galvilio.service.NetworkManager;
import com.galvilio.service.types.InterfaceType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * An SSLSocket whose connection goes over a BoundSocket: connect() connects the bound socket,
 * then layers SSL over it with the default SSLSocketFactory.
 */
public class BoundSSLSocket extends SSLSocket
{
    private final BoundSocket boundSocket;
    /**
     * Null until connect() succeeds; ssl() and sslOrThrow() check it.
     */
    private SSLSocket sslSocket = null;

    public BoundSSLSocket(NetworkManager netManager, InterfaceType interfaceType, BoundSocketMode bindMode)
            throws IOException
    {
        boundSocket = new BoundSocket(netManager, interfaceType, bindMode);
    }

    @Override
    public void connect(SocketAddress endpoint, int timeout) throws IOException
    {
        // The bound socket connects first, so a connect failure leaves sslSocket null and
        // isConnected() false.
        boundSocket.connect(endpoint, timeout);

        // A SocketAddress that is not an InetSocketAddress fails here with ClassCastException.
        InetSocketAddress inetEndpoint = (InetSocketAddress) endpoint;
        // getHostString() gives the literal host name or address without a reverse lookup.
        // autoClose=true makes closing the SSL socket also close boundSocket. No handshake happens
        // here; it starts with startHandshake() or the first stream read or write.
        sslSocket = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                .createSocket(boundSocket, inetEndpoint.getHostString(), inetEndpoint.getPort(), true);
    }

    /**
     * Used by methods declared to throw IOException. Others use sslOrThrow(), which throws an
     * unchecked exception instead.
     */
    private SSLSocket ssl() throws SocketException
    {
        if (sslSocket == null)
        {
            throw new SocketException("Socket is not connected");
        }
        return sslSocket;
    }

    @Override
    public InputStream getInputStream() throws IOException { return ssl().getInputStream(); }

    @Override
    public OutputStream getOutputStream() throws IOException { return ssl().getOutputStream(); }

    @Override
    public synchronized void close() throws IOException
    {
        // Before connect only the bound socket exists, so it is closed explicitly below as well.
        if (sslSocket != null)
        {
            sslSocket.close();
        }
        boundSocket.close();
    }

    /**
     * Stays false if the bound socket connected but the SSL layer was not created.
     */
    @Override
    public boolean isConnected() { return sslSocket != null && sslSocket.isConnected(); }

    /**
     * autoClose means closing the SSL layer also closes the bound socket, so its state covers
     * both.
     */
    @Override
    public boolean isClosed() { return boundSocket.isClosed(); }

    @Override
    public InetAddress getInetAddress() { return boundSocket.getInetAddress(); }

    @Override
    public int getPort() { return boundSocket.getPort(); }

    @Override
    public int getLocalPort() { return boundSocket.getLocalPort(); }

    /**
     * The timeout lives on the bound socket, which the SSL layer reads through.
     */
    @Override
    public synchronized void setSoTimeout(int timeout) throws SocketException { boundSocket.setSoTimeout(timeout); }

    @Override
    public synchronized int getSoTimeout() throws SocketException { return boundSocket.getSoTimeout(); }

    @Override
    public String[] getSupportedCipherSuites() { return ((SSLSocketFactory) SSLSocketFactory.getDefault()).getSupportedCipherSuites(); }

    /**
     * Before connect this reports the default factory's suites instead of throwing.
     */
    @Override
    public String[] getEnabledCipherSuites() { return sslSocket != null ? sslSocket.getEnabledCipherSuites() : ((SSLSocketFactory) SSLSocketFactory.getDefault()).getDefaultCipherSuites(); }

    @Override
    public void setEnabledCipherSuites(String[] suites) { sslOrThrow().setEnabledCipherSuites(suites); }

    /**
     * Unlike getSupportedCipherSuites(), this throws before connect.
     */
    @Override
    public String[] getSupportedProtocols() { return sslOrThrow().getSupportedProtocols(); }

    @Override
    public String[] getEnabledProtocols() { return sslOrThrow().getEnabledProtocols(); }

    @Override
    public void setEnabledProtocols(String[] protocols) { sslOrThrow().setEnabledProtocols(protocols); }

    @Override
    public SSLSession getSession() { return sslOrThrow().getSession(); }

    @Override
    public void addHandshakeCompletedListener(HandshakeCompletedListener listener) { sslOrThrow().addHandshakeCompletedListener(listener); }

    @Override
    public void removeHandshakeCompletedListener(HandshakeCompletedListener listener) { sslOrThrow().removeHandshakeCompletedListener(listener); }

    @Override
    public void startHandshake() throws IOException { ssl().startHandshake(); }

    @Override
    public void setUseClientMode(boolean mode) { sslOrThrow().setUseClientMode(mode); }

    @Override
    public boolean getUseClientMode() { return sslOrThrow().getUseClientMode(); }

    @Override
    public void setNeedClientAuth(boolean need) { sslOrThrow().setNeedClientAuth(need); }

    @Override
    public boolean getNeedClientAuth() { return sslOrThrow().getNeedClientAuth(); }

    @Override
    public void setWantClientAuth(boolean want) { sslOrThrow().setWantClientAuth(want); }

    @Override
    public boolean getWantClientAuth() { return sslOrThrow().getWantClientAuth(); }

    @Override
    public void setEnableSessionCreation(boolean flag) { sslOrThrow().setEnableSessionCreation(flag); }

    @Override
    public boolean getEnableSessionCreation() { return sslOrThrow().getEnableSessionCreation(); }

    private SSLSocket sslOrThrow()
    {
        if (sslSocket == null)
        {
            throw new IllegalStateException("Socket is not connected");
        }
        return sslSocket;
    }
}
