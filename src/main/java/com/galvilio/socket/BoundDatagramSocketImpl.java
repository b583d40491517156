package com.galvilio.socket;

import android.os.Build;

import com.galvilio.service.NetworkManager;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.socket.factory.PlainDatagramSocketImplFactory;

import java.io.FileDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocketImpl;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.NoRouteToHostException;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Network-type aware implementation of a DatagramSocketImpl - to be used with a DatagramSocket.
 *
 * The main purpose of this class is to bind the underlying DatagramSocketImpl to a specific network
 * interface (type) so that all packets are routed over this network interface.
 *
 * All operations are delegated, through reflection, to a plain DatagramSocketImpl.
 */
public class BoundDatagramSocketImpl extends DatagramSocketImpl
{
    private final NetworkManager networkMgr;
    private final BoundSocketMode bindMode;
    /**
     * This plain impl does the real work. Its protected methods are reached by reflection, and its
     * public option methods are called directly.
     */
    private final DatagramSocketImpl dgramSocketImpl;

    private final SocketHiPriHelper hiPriHelper;

    private final InterfaceType interfaceType;

    // Integer value of the file descriptor; not set until create() has been called
    private int socketFd;

    /**
     * Constructor for BoundDatagramSocketImpl - which also obtains a new plain DatagramSocketImpl.
     * The underlying socket is not created until create() is called.
     *
     * @param networkMgr Reference to NetworkManager service, used to bind the socket or set routes and to create HiPri locks
     * @param interfaceType Interface type to bind this DatagramSocketImpl to
     * @param bindMode Bind mode to use
     */
    public BoundDatagramSocketImpl(final NetworkManager networkMgr, final InterfaceType interfaceType, final BoundSocketMode bindMode)
    {
        this.dgramSocketImpl = PlainDatagramSocketImplFactory.INSTANCE.createDatagramSocketImpl();
        this.networkMgr = networkMgr;
        this.interfaceType = interfaceType;
        // No Socket is given to the helper, so only acquire, release and the linger time are used
        // from it here, never ensureBound.
        this.hiPriHelper = new SocketHiPriHelper(null, networkMgr, interfaceType, bindMode);
        this.bindMode = bindMode;

        // Runs before create(), so fd and localPort mirror the delegate from the start. create()
        // and close() refresh them again.
        updateFdAndLocalPort();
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
     * Stores file descriptor of the DatagramSocketImpl for easy access, along with the most recently
     * bound local port, also for easy access.
     *
     * If the file descriptor is invalid, releases the HiPri lock; otherwise acquires it.
     */
    private void updateFdAndLocalPort()
    {
        // These inherited fields must be kept in step with the delegate after every create and
        // close.
        fd = getFileDescriptor();
        localPort = getLocalPort();

        socketFd = SocketUtils.getFileDescriptor(fd);

        // A negative value is treated as no open socket and ends the HiPri hold. Any other value
        // takes the hold.
        if (socketFd < 0) {
            hiPriHelper.release();
        } else {
            hiPriHelper.acquire();
        }
    }


    /**
     * @see java.net.DatagramSocketImpl#bind(int, java.net.InetAddress)
     */
    @Override
    protected void bind(int localPort, InetAddress inetAddress) throws SocketException
    {
        // Needs the socketFd cached by create(). On 21+ the descriptor is bound to the network,
        // not chosen by local address.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            if (!networkMgr.bindSocketFd(socketFd, interfaceType))
            {
                throw new NoRouteToHostException("Cannot bind socket to " + interfaceType + " interface");
            }

            try
            {
                // The socket is already bound to the network; bind it to the wildcard address
                inetAddress = InetAddress.getByAddress(new byte[] {0, 0, 0, 0});
            }
            catch (UnknownHostException e)
            {
                e.printStackTrace();
                throw new SocketException("Failed to create 0.0.0.0 address: " + e.toString() );
            }
        }

        // Below SDK 21 the caller's address and port pass through unchanged. On 21+ only the port
        // is kept, and the address is the wildcard.
        invokeProtectedMethod("bind", int.class, InetAddress.class, localPort, inetAddress);

    }

    /**
     * @see java.net.DatagramSocketImpl#connect(java.net.InetAddress, int)
     */
    @Override
    protected void connect(InetAddress inetAddress, int port) throws SocketException
    {
        // On SDK 21+ routing was already fixed by bind(). Below 21, only AllowUnsafeSetRoute adds
        // a host route; other modes connect with no route change.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && bindMode == BoundSocketMode.AllowUnsafeSetRoute)
        {
            try
            {
                // A false result from the manager becomes NoRouteToHostException, and the delegate
                // is never connected.
                if (!networkMgr.setRouteToHostButTryHarder(inetAddress, interfaceType, 1))
                {
                    throw new NoRouteToHostException("No route to connect socket to " +
                                                        inetAddress + " over " + interfaceType + " interface");
                }
            }
            catch (InterruptedException e)
            {
                // This override may only throw SocketException, so an interruption while setting
                // the route is reported as one.
                throw new SocketException("Cannot set route to " + inetAddress + " over " + interfaceType + " interface");
            }
        }

        invokeProtectedMethod("connect", InetAddress.class, int.class, inetAddress, port);
    }

    /**
     * @see DatagramSocketImpl#disconnect
     */
    @Override
    protected void disconnect()
    {
        // The overridden disconnect() declares no checked exception, so the SocketException from
        // reflection must be dropped here.
        try
        {
            invokeProtectedMethod("disconnect");
        }
        catch(Exception e) {
            // We can't throw exception, or it breaks DatagramSocket.disconnect()
        }
    }

    /**
     * @see java.net.DatagramSocketImpl#send(java.net.DatagramPacket)
     */
    @Override
    protected void send(DatagramPacket datagramPacket) throws SocketException
    {
        invokeProtectedMethod("send", DatagramPacket.class, datagramPacket);
    }

    //
    //
    // --------------------------------------------------------------------------------------------------
    // -------------------------  Methods for managing the underlying DatagramSocketImpl  ---------------
    // --------------------------------------------------------------------------------------------------


    /**
     * @see java.net.DatagramSocketImpl#getFileDescriptor()
     */
    @Override
    protected FileDescriptor getFileDescriptor()
    {
        // Any failure yields null rather than an exception, and updateFdAndLocalPort then treats
        // the socket as having no descriptor.
        try
        {
            return (FileDescriptor) invokeProtectedMethod("getFileDescriptor");
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * @see java.net.DatagramSocketImpl#getLocalPort()
     */
    @Override
    protected int getLocalPort()
    {
        // Any failure yields -1 rather than an exception.
        try
        {
            return ((Integer) invokeProtectedMethod("getLocalPort")).intValue();
        }
        catch(Exception e) {
            return -1;
        }
    }

     /**
     * @see java.net.DatagramSocketImpl#close()
     */
    @Override
    protected void close()
    {
        // Errors from the delegate are dropped because close() declares no checked exception. The
        // descriptor is refreshed afterwards in every case, so the HiPri hold can end.
        try
        {
            invokeProtectedMethod("close");
        }
        catch (Exception e)
        {
            // We can't throw exception in this method
        }

        updateFdAndLocalPort();
    }

    /**
     * @see java.net.DatagramSocketImpl#create()
     */
    @Override
    protected void create() throws SocketException
    {
        // Order matters: the delegate socket must exist before its descriptor is cached, and
        // bind() on SDK 21+ relies on that cached descriptor.
        invokeProtectedMethod("create");
        updateFdAndLocalPort();
    }

    /**
     * @see java.net.DatagramSocketImpl#getTTL()
     */
    @Override
    protected byte getTTL() throws SocketException
    {
        // Reflection returns a boxed result; the cast unboxes it to the declared primitive type.
        return ((Byte) invokeProtectedMethod("getTTL")).byteValue();
    }

     /**
     * @see java.net.DatagramSocketImpl#getTimeToLive()
     */
    @Override
    protected int getTimeToLive() throws SocketException
    {
        return ((Integer)invokeProtectedMethod("getTimeToLive"));
    }

    /**
     * @see java.net.DatagramSocketImpl#join(java.net.InetAddress)
     */
    @Override
    protected void join(InetAddress inetAddress) throws SocketException
    {
        invokeProtectedMethod("join", InetAddress.class, inetAddress);
    }

    /**
     * @see java.net.DatagramSocketImpl#joinGroup(java.net.SocketAddress, java.net.NetworkInterface)
     */
    @Override
    protected void joinGroup(SocketAddress socketAddress, NetworkInterface networkInterface) throws SocketException
    {
        invokeProtectedMethod("joinGroup", SocketAddress.class, NetworkInterface.class, socketAddress, networkInterface);
    }

    /**
     * @see java.net.DatagramSocketImpl#leave(java.net.InetAddress)
     */
    @Override
    protected void leave(InetAddress inetAddress) throws SocketException
    {
        invokeProtectedMethod("leave", InetAddress.class, inetAddress);
    }

    /**
     * @see java.net.DatagramSocketImpl#leaveGroup(java.net.SocketAddress, java.net.NetworkInterface)
     */
    @Override
    protected void leaveGroup(SocketAddress socketAddress, NetworkInterface networkInterface) throws SocketException
    {
        invokeProtectedMethod("leaveGroup", SocketAddress.class, NetworkInterface.class, socketAddress, networkInterface);
    }

    /**
     * @see java.net.DatagramSocketImpl#peek(java.net.InetAddress)
     */
    @Override
    protected int peek(InetAddress i) throws SocketException
    {
        return ((Integer)invokeProtectedMethod("peek", InetAddress.class, i)).intValue();
    }

    /**
     * @see java.net.DatagramSocketImpl#receive(java.net.DatagramPacket)
     */
    @Override
    protected void receive(DatagramPacket datagramPacket) throws SocketException, SocketTimeoutException
    {
        try
        {
            invokeProtectedMethod("receive", DatagramPacket.class, datagramPacket);
        }
        catch (SocketException e)
        {
            if (e.getCause() instanceof SocketTimeoutException)
            {
                throw (SocketTimeoutException) e.getCause();
            }
            throw e;
        }
    }

    /**
     * @see java.net.DatagramSocketImpl#setTimeToLive(int)
     */
    @Override
    protected void setTimeToLive(int ttl) throws SocketException
    {
        invokeProtectedMethod("setTimeToLive", int.class, ttl);
    }

    /**
     * @see java.net.DatagramSocketImpl#setTTL(byte)
     */
    @Override
    protected void setTTL(byte ttl) throws SocketException
    {
        invokeProtectedMethod("setTTL", byte.class, ttl);
    }

    /**
     * @see java.net.DatagramSocketImpl#peekData(java.net.DatagramPacket)
     */
    @Override
    protected int peekData(DatagramPacket p) throws SocketException
    {
        return ((Integer) invokeProtectedMethod("peekData", DatagramPacket.class, p)).intValue();
    }

    /**
     * getOption and setOption are public in SocketOptions, so they are called directly instead of
     * through reflection.
     */
    @Override
    public Object getOption(int optID) throws SocketException
    {
        return this.dgramSocketImpl.getOption(optID);
    }

    @Override
    public void setOption(int optID, Object value) throws SocketException
    {
        this.dgramSocketImpl.setOption(optID, value);
    }

    /**
     * Finalizes this object by closing the socket.
     *
     * @throws Throwable Thrown if there is any problem while finalizing the object
     */
    @Override
    protected void finalize() throws Throwable
    {
        // Closes the delegate and refreshes the cached descriptor if the owner never closed it.
        try
        {
            close();
        }
        finally
        {
            super.finalize();
        }
    }

    // Methods for using reflection to access DatagramSocketImpl methods

    private Object invokeProtectedMethod(String methodName) throws SocketException
    {
        // The method is looked up on DatagramSocketImpl but invoked on the delegate, so Java
        // dispatches to the delegate's override. setAccessible is needed because the methods are
        // protected. Every reflection failure becomes SocketException.
        try
        {
            Method method = DatagramSocketImpl.class.getDeclaredMethod(methodName);
            method.setAccessible(true);
            return method.invoke(this.dgramSocketImpl);
        }
        catch (NoSuchMethodException e)
        {
            throw new SocketException(e.getMessage());
        }
        catch (InvocationTargetException e)
        {
            throw new SocketException(e.getMessage());
        }
        catch (IllegalAccessException e)
        {
            throw new SocketException(e.getMessage());
        }
    }

    private <T> Object invokeProtectedMethod(String methodName, Class parameter1Class, T parameter1Value) throws SocketException
    {
        try
        {
            // Parameter classes must match the declared signature exactly, for example int.class
            // rather than Integer.class. Otherwise the lookup fails with NoSuchMethodException,
            // reported as SocketException.
            Method method = DatagramSocketImpl.class.getDeclaredMethod(methodName, new Class[]{parameter1Class});
            method.setAccessible(true);
            return method.invoke(this.dgramSocketImpl, new Object[]{parameter1Value});
        }
        catch (NoSuchMethodException e)
        {
            throw new SocketException(e.getMessage());
        }
        catch (InvocationTargetException e)
        {
            SocketException se = new SocketException(e.getMessage());
            se.initCause(e.getCause());
            throw se;
        }
        catch (IllegalAccessException e)
        {
            throw new SocketException(e.getMessage());
        }
    }

    private <T, V> Object invokeProtectedMethod(String methodName, Class parameter1Class, Class parameter2Class, T parameter1Value, V parameter2Value)
        throws SocketException
    {
        try
        {
            // Same lookup rules with two parameters. Values are boxed on the way in and unboxed by
            // invoke.
            Method method = DatagramSocketImpl.class.getDeclaredMethod(methodName, new Class[]{parameter1Class, parameter2Class});
            method.setAccessible(true);
            return method.invoke(this.dgramSocketImpl, new Object[]{parameter1Value, parameter2Value});
        }
        catch (NoSuchMethodException e)
        {
            throw new SocketException(e.getMessage());
        }
        catch (InvocationTargetException e)
        {
            throw new SocketException(e.getMessage());
        }
        catch (IllegalAccessException e)
        {
            throw new SocketException(e.getMessage());
        }
    }
}
