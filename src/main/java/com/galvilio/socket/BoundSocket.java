package com.galvilio.socket;

import com.galvilio.service.NetworkManager;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.socket.factory.PlainSocketImplFactory;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketImpl;

/**
 * Specialization of the java.net.Socket class for binding to sockets to specific interfaces.
 *
 * This class cannot be used to bind to generic addresses (i.e. InetAddress and local port).
 *
 * BoundSocket based on the specific "mode" and Android Version, may set routes to connectTo() addresses
 * if this functionality is enabled.
 *
 * In addition to direct binding to an interface, BoundSocket uses a NetworkManager to maintain
 * a HiPri session as long as the socket remains open, plus the prescribed linger time.
 */
public class BoundSocket extends Socket
{
    private final SocketHiPriHelper hiPriHelper;

    /**
     * Constructor that uses BoundSocketMode.Normal.
     *
     * @param netManager      Reference to NetworkManager, to use to setup the actual binding
     * @param interfaceType         Interface to bind to
     *
     * @throws IOException Thrown if unable to create a new PlainSocketImpl object
     */
    public BoundSocket(NetworkManager netManager, InterfaceType interfaceType) throws IOException
    {
        this(netManager, interfaceType, BoundSocketMode.Normal);
    }

    /**
     * Constructor that uses custom BoundSocketMode.
     *
     * @param netManager      Reference to NetworkManager, to use to setup the actual binding
     * @param interfaceType         Interface to bind to
     * @param bindMode      BoundSocketMode to operate this socket in
     *
     *
     * @throws IOException Thrown if unable to create a new PlainSocketImpl object
     */
    public BoundSocket(NetworkManager netManager, InterfaceType interfaceType, BoundSocketMode bindMode)
            throws IOException
    {
        // The impl is made in a static helper because it must exist before super() runs. A null
        // impl becomes IOException.
        super(createPlainSocketImpl());
        // This socket is passed in so ensureBound can bind it and check isClosed().
        hiPriHelper = new SocketHiPriHelper(this, netManager, interfaceType, bindMode);
    }

    /**
     * Gets the time for which the HiPri preference will remain active after this socket is closed
     * @return The HiPri system keep-alive after the socket is closed, or 0 for WiFi
     */
    public long getHiPriLingerTime() {
        return hiPriHelper.getHiPriLingerTime();
    }

    /**
     * Sets the time for which the HiPri preference will remain active after this socket is closed
     * @param hiPriLingerTime HiPri linger time for this socket (milliseconds)
     */
    public void setHiPriLingerTime(long hiPriLingerTime) { hiPriHelper.setHiPriLingerTime(hiPriLingerTime); }

    /**
     * The operation is not supported by this class
     * @see java.net.Socket#bind(java.net.SocketAddress)
     */
    @Override
    public void bind(SocketAddress socketAddress) throws IOException
    {
        // Interface binding happens in connect() instead, so a local address is always rejected.
        throw new IOException("Binding a BoundSocket to a local address is not supported");
    }

    /**
     * Calling this method would result in a blocking connect() operation (no timeout)
     * Use connect(SocketAddress, timeout) to specify a timeout to bind the PlainSocketImpl interface
     *
     * @see java.net.Socket#connect(java.net.SocketAddress)
     */
    @Override
    public void connect(SocketAddress endpoint) throws IOException
    {
        // A timeout of 0 makes ensureBound retry without limit, and the connect itself blocks
        // without a timeout.
        connect(endpoint, 0);
    }

    /**
     * If the underlying PlainSocketImpl has no been bound to a network interface, will attempt
     * to bind it to a Network Interface until the specified timeout is reached.
     *
     * May block if the PlainSocketImpl interface has not yet been bound
     *
     * @see java.net.Socket#connect(java.net.SocketAddress, int)
     */
    @Override
    public void connect(SocketAddress endpoint, int timeout) throws IOException
    {
        // The same timeout is spent twice. For example, with 5000 ms up to 5000 ms may go to bind
        // retries and up to another 5000 ms to the connect, so the total wait can approach 10000
        // ms.
        hiPriHelper.ensureBound(endpoint, timeout);

        try
        {
            super.connect(endpoint, timeout);
        }
        catch(Exception e)
        {
            // ensureBound took the HiPri lock, so a failed connect gives it back before
            // rethrowing.
            hiPriHelper.release();

            // Precise rethrow lets this catch of Exception rethrow under the declared IOException.
            throw e;
        }
    }

    /**
     * Will release the HiPri lock if necessary.
     *
     * @see java.net.Socket#shutdownInput()
     */
    @Override
    public void shutdownInput() throws IOException
    {
        super.shutdownInput();

        // The lock is kept while either direction is still open.
        if (isInputShutdown() && isOutputShutdown())
        {
            hiPriHelper.release();
        }
    }

    /**
     * Will release the HiPri lock if necessary.
     *
     * @see java.net.Socket#shutdownOutput()
     */
    @Override
    public void shutdownOutput() throws IOException
    {
        super.shutdownOutput();

        if (isInputShutdown() && isOutputShutdown())
        {
            hiPriHelper.release();
        }
    }

    /**
     * @see java.net.Socket#close()
     */
    @Override
    public void close() throws IOException
    {
        // release() ends the HiPri session after the linger time, so the linger value must be set
        // before closing.
        super.close();
        hiPriHelper.release();
    }

    /**
     * Finalizes this object by closing the socket.
     *
     * @throws Throwable Thrown if there is any problem while finalizing the object
     */
    @Override
    protected void finalize() throws Throwable
    {
        try
        {
            close();
        }
        finally
        {
            super.finalize();
        }
    }

    private static SocketImpl createPlainSocketImpl() throws IOException
    {
        SocketImpl impl = PlainSocketImplFactory.INSTANCE.createSocketImpl();

        if (impl == null) {
            throw new IOException("Could not create a new PlainSocketImpl");
        }

        return impl;
    }
}
