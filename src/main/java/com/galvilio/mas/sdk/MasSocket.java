/*
 * Socket subclass built on a MasSocketImpl, which holds the socket type and answers local-address
 * queries. Every public constructor goes through the protected one, so the same impl is given to
 * java.net.Socket and kept in sockImpl. Constructors given a remote address bind or connect at
 * once, and they close the socket before rethrowing if that fails. The no-argument and type-only
 * constructors leave the socket unconnected, so setSocketType can run first.
 */
package com.galvilio.mas.sdk;

import com.galvilio.mas.sdk.config.MasSocketType;
import com.galvilio.mas.sdk.internal.MasSocketImpl;
import com.galvilio.utilities.InetUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Socket class that allows selecting socket type.
 */
public class MasSocket extends Socket {
    private final MasSocketImpl sockImpl;

    /**
     * With Socket(SocketImpl), the impl carries all I/O, and keeping the same instance lets the
     * type and address calls reach it.
     */
    protected MasSocket(MasSocketImpl sock) throws IOException {
        super(sock);
        this.sockImpl = sock;
    }

    /**
     * Constructor.
     */
    public MasSocket() throws IOException {
        this(new MasSocketImpl());
    }

    /**
     * Constructor.
     */
    public MasSocket(MasSocketType socketType) throws IOException {
        this(new MasSocketImpl());
        // The type is set right after construction, before any bind or connect.
        setSocketType(socketType);
    }

    /**
     * Constructor.
     */
    public MasSocket(InetAddress address, int port) throws IOException {
        this(new MasSocketImpl());

        InetSocketAddress endpoint = new InetSocketAddress(address, port);

        try {
            connect(endpoint);
        }
        catch (IOException | RuntimeException e) {
            // The half-built socket is closed before the exception propagates, because the caller
            // never gets a reference it could close.
            InetUtils.closeAfterFailure(this, e);
            throw e;
        }
    }

    /**
     * Constructor.
     */
    public MasSocket(InetAddress address, int port, InetAddress localAddr, int localPort) throws IOException {
        this(new MasSocketImpl());

        InetSocketAddress localEndpoint = new InetSocketAddress(localAddr, localPort);
        InetSocketAddress endpoint = new InetSocketAddress(address, port);

        try {
            // Bind comes before connect so the connection leaves from localAddr:localPort.
            bind(localEndpoint);
            connect(endpoint);
        }
        catch (IOException | RuntimeException e) {
            InetUtils.closeAfterFailure(this, e);
            throw e;
        }
    }

    /**
     * Constructor.
     */
    public MasSocket(String host, int port) throws UnknownHostException, IOException {
        // getByName resolves the host before any socket is created and can throw
        // UnknownHostException.
        this(InetAddress.getByName(host), port);
    }

    /**
     * Constructor.
     */
    public MasSocket(String host, int port, InetAddress localAddr, int localPort) throws UnknownHostException, IOException {
        this(InetAddress.getByName(host), port, localAddr, localPort);
    }

    /**
     * Gets the local address of this socket.
     * If the socket is not bound, it will return 0.0.0.0.
     */
    @Override
    public InetAddress getLocalAddress() {
        // An unbound socket reports the IPv4 wildcard address instead of asking the impl.
        if (!isBound()) {
            InetAddress result = null;

            try {
                // A 4-byte array is a valid IPv4 length, so the catch only satisfies the checked
                // exception.
                result = InetAddress.getByAddress(new byte[] { 0, 0, 0, 0 });
            }
            catch (UnknownHostException e) {
                e.printStackTrace();
            }

            return result;
        }

        return sockImpl.getLocalAddress();
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Closes the socket when the object is finalized if the owner never closed it.
            close();
        }
        finally {
            super.finalize();
        }
    }

    /**
     * Gets the type of this socket.
     * @return The socket type of this socket.
     */
    public MasSocketType getSocketType() throws SocketException {
        return sockImpl.getSocketType();
    }

    /**
     * Sets the type of this socket. It should be before connecting/binding.
     *
     * @param socketType The socket type
     * @throws SocketException
     */
    public void setSocketType(MasSocketType socketType) throws SocketException {
        sockImpl.setSocketType(socketType);
    }

}
