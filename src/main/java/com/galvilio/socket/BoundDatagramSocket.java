package com.galvilio.socket;

import com.galvilio.service.NetworkManager;
import com.galvilio.service.types.InterfaceType;

import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * A thin wrapper around a DatagramSocket that uses a BoundDatagramSocketImpl, which binds
 * the underlying socket to a specific network interface type.
 *
 * On Android 5.0+ the socket is bound to the interface when bind() is called.
 * On older Android versions, in BoundSocketMode.AllowUnsafeSetRoute mode, connect(InetAddress, int)
 * sets the route for the remote address over the requested interface.
 *
 * In addition, for Mobile interfaces a HiPri session is maintained while the socket is open,
 * plus the configured linger time.
 */
public class BoundDatagramSocket extends DatagramSocket
{
    private final BoundDatagramSocketImpl sockImpl;

    /**
     * create() opens the delegate's socket and caches its descriptor, which for Mobile also
     * acquires the HiPri lock. A failure here reaches the public constructor as SocketException.
     */
    private BoundDatagramSocket(BoundDatagramSocketImpl sockImpl) throws SocketException
    {
        super(sockImpl);
        this.sockImpl = sockImpl;

        this.sockImpl.create();
    }

    /**
     * Constructor for BoundDatagramSocket that uses custom BoundSocketMode.
     *
     * @param netMgr Reference to NetworkManager service, used to bind the socket or set routes
     *               and to manage HiPri sessions if necessary
     * @param ifType Interface Type to bind the socket to
     * @param bindMode Mode to operate in, see above for details
     *
     * @throws SocketException If the underlying socket could not be created
     */
    public BoundDatagramSocket(NetworkManager netMgr, InterfaceType ifType, BoundSocketMode bindMode)
        throws SocketException
    {
        // Binding to the interface happens later: in bind() on Android 5.0+, or in connect() for
        // the routed mode on older versions.
        this(new BoundDatagramSocketImpl(netMgr, ifType, bindMode));
    }

    /**
     * Gets the time for which the HiPri preference will remain active after this socket is closed
     * @return The HiPri system keep-alive after the socket is closed, or 0 for WiFi
     */
    public long getHiPriLingerTime() {
        return sockImpl.getHiPriLingerTime();
    }

    /**
     * Sets the time for which the HiPri preference will remain active after this socket is closed
     * @param hiPriLingerTime HiPri linger time for this socket (milliseconds)
     */
    public void setHiPriLingerTime(long hiPriLingerTime) { sockImpl.setHiPriLingerTime(hiPriLingerTime); }

    /**
     * Finalizes this object by closing the socket.
     *
     * @throws Throwable Thrown if there is any problem while finalizing the object
     */
    @Override
    protected void finalize() throws Throwable
    {
        // Closing goes through the impl's close(), which refreshes the cached descriptor and so
        // decides whether the HiPri lock is released.
        try
        {
            close();
        }
        finally
        {
            super.finalize();
        }
    }
}
