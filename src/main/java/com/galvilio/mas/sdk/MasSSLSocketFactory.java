/*
 * Builds SSL sockets that always sit on top of a MasSocket connection. Each connecting
 * createSocket overload opens a MasSocket and hands it to the layering overload with autoClose
 * true. The no-argument overload, and any attempt to layer over a socket that is not a MasSocket,
 * throw UnsupportedOperationException. Layering applies the configured socket type, reads the
 * MasSocket's private Socket.impl by reflection, has the platform default factory wrap the socket,
 * then writes the saved impl into the returned SSLSocket if it differs. setSocketType changes
 * state read by every later layering call.
 */
package com.galvilio.mas.sdk;

import com.galvilio.mas.sdk.config.MasSocketType;
import com.galvilio.utilities.logger.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * SSL socket factory that layers SSL over MasSocket connections.
 */
public class MasSSLSocketFactory extends javax.net.ssl.SSLSocketFactory{
    /**
     * Null means layering leaves the MasSocket's existing socket type untouched.
     */
    private MasSocketType masSocketType = null;

    /**
     * Used as the log tag; the no-argument constructor falls back to this class's name.
     */
    private final String TAG;

    /**
     * Platform default factory that performs the actual SSL wrapping and answers the cipher-suite
     * queries.
     */
    private final SSLSocketFactory base = (SSLSocketFactory) SSLSocketFactory.getDefault();

    public MasSSLSocketFactory(String appName, MasSocketType masSocketType) {
        TAG = appName;
        this.masSocketType = masSocketType;
    }

    public MasSSLSocketFactory() {
        this(MasSSLSocketFactory.class.getName(), null);
    }

    public MasSSLSocketFactory(String appName) {
        this(appName, null);
    }

    /**
     * Returns this for chaining, e.g. new MasSSLSocketFactory("app").setSocketType(type).
     */
    public MasSSLSocketFactory setSocketType(MasSocketType masSocketType){
        this.masSocketType = masSocketType;
        return this;
    }

    public String[] getDefaultCipherSuites() {
        return base.getDefaultCipherSuites();
    }

    public String[] getSupportedCipherSuites() {
        return base.getSupportedCipherSuites();
    }

    /**
     * Refused because layering needs an already connected MasSocket to wrap.
     */
    public Socket createSocket() throws IOException {
        Logger.d(TAG, "Attempting to create unconnected SSL MasSocket; Unsupported operation");
        throw new UnsupportedOperationException("Cannot create an unconnected SSLSocket");
    }

    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Only MasSocket is accepted, since the type setting and the impl field below are taken
        // from it.
        if (!(socket instanceof MasSocket)) {
            Logger.d(TAG, "Attempting to layer SSL over a non-MasSocket; Unsupported operation");
            throw new UnsupportedOperationException("The socket is not an instance of MasSocket, cannot create layered SSLSocket");
        }

        Logger.d(TAG, "Layering SSL over existing TCP MasSocket connected to: " + socket.getRemoteSocketAddress().toString() + "; expected: " + host + ":" + port + "; bound to: " + socket.getLocalSocketAddress().toString());
        if(masSocketType != null) {
            ((MasSocket) socket).setSocketType(masSocketType);
        }

        // If reflection fails these stay null, the impl swap is skipped, and the SSLSocket is
        // returned as the default factory built it.
        java.net.SocketImpl masSocketImpl = null;
        java.lang.reflect.Field implFld = null;

        /* Remember the MasSocket's impl so the layered SSLSocket can be made to use it. */
        try {
            implFld = java.net.Socket.class.getDeclaredField("impl");
            implFld.setAccessible(true);
            masSocketImpl = (java.net.SocketImpl)implFld.get(socket);
        }catch(Exception e){
            Logger.e(TAG, "Failed to get Socket.impl field: " + e.toString());
        }

        // The default factory wraps the connected socket; with autoClose true, closing the result
        // also closes the MasSocket.
        SSLSocket ret = (SSLSocket) base.createSocket(socket, host, port, autoClose);

        if(masSocketImpl != null ){
            try{
                // The same Field works on ret because SSLSocket extends Socket, so impl is
                // inherited.
                java.net.SocketImpl curImpl = (java.net.SocketImpl)implFld.get(ret);
                if(masSocketImpl != curImpl){
                    Logger.d(TAG, "Replacing incorrect Socket.impl (" + curImpl.getClass() + ") in new layered SSLSocket with correct impl (" + masSocketImpl.getClass() + ")");
                    implFld.set(ret, masSocketImpl);
                }
            }catch(Exception e){
                Logger.e(TAG, "Failed to get or replace SSLSocket impl field: " + e.toString());
            }
        }

        try {
            List<String> cipherSuites = new ArrayList<>();
            cipherSuites.addAll(Arrays.asList(ret.getEnabledCipherSuites()));
            cipherSuites.add("SSL_RSA_WITH_3DES_EDE_CBC_SHA");
            ret.setEnabledCipherSuites(cipherSuites.toArray(new String[cipherSuites.size()]));
        } catch(Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        MasSocket socket = new MasSocket(host,port);
        return createSocket(socket, host, port, true);
    }

    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws  IOException, UnknownHostException {
        MasSocket socket = new MasSocket(host, port, localHost, localPort);
        return createSocket(socket, host, port, true);
    }

    /**
     * host.getHostAddress() passes a numeric address string as the expected host, not a host name.
     */
    public Socket createSocket(InetAddress host, int port) throws IOException {
        MasSocket socket = new MasSocket(host,port);
        return createSocket(socket, host.getHostAddress(), port, true);
    }

    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        MasSocket socket = new MasSocket(address,port, localAddress, localPort);
        return createSocket(socket, address.getHostAddress(), port, true);
    }
}
