package com.galvilio.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.galvilio.network.ConnectivityHelper;
import com.galvilio.service.hipri.HiPriMaintainer;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.service.types.NetworkData;
import com.galvilio.utilities.logger.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.InvalidParameterException;

/**
 * Sends traffic over a chosen interface: binds sockets to the interface's Network (API 21+) or
 * sets a host route over it (older versions). Hands out the HiPriMaintainer that keeps the mobile
 * network up while Wi-Fi is the default.
 */
public class NetworkManager extends ConnectivityHelper
{
    private static final String TAG = NetworkManager.class.getCanonicalName();

    private static final int DEFAULT_ROUTE_ATTEMPTS = 3;
    private static final long ROUTE_RETRY_INTERVAL = 1000; // milliseconds

    private final HiPriMaintainer hiPriMaintainer;

    public NetworkManager(Context context)
    {
        super((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        hiPriMaintainer = new HiPriMaintainer(context);
    }

    public HiPriMaintainer getHiPriMaintainer()
    {
        return hiPriMaintainer;
    }

    /**
     * @return The connected Network of the given interface, or null
     */
    private Network getNetwork(InterfaceType interfaceType)
    {
        NetworkData nd = getConnectedNetworks().get(interfaceType.toAndroidNetworkType());

        if (nd == null && interfaceType == InterfaceType.Mobile)
        {
            nd = getConnectedNetworks().get(ConnectivityManager.TYPE_MOBILE_HIPRI);
        }

        return (nd != null) ? nd.androidNetwork : null;
    }

    /**
     * On API 21+ binds the socket to the interface's network; before that sets a route to
     * targetAddress over the interface.
     *
     * @return true if traffic of the socket now goes over the interface
     */
    public boolean bindSocketOrSetRoute(Socket socket, InterfaceType interfaceType, InetAddress targetAddress)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            return setRouteToHost(targetAddress, interfaceType);
        }

        Network network = getNetwork(interfaceType);

        if (network == null)
        {
            return false;
        }

        try
        {
            network.bindSocket(socket);
        }
        catch (IOException e)
        {
            Logger.w(TAG, "Unable to bind socket to " + interfaceType + ": " + e);
            return false;
        }

        return true;
    }

    /**
     * Binds a socket given by its file descriptor to the interface's network (API 23+).
     *
     * @return true if the socket is bound
     */
    public boolean bindSocketFd(int fd, InterfaceType interfaceType)
    {
        Network network = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? getNetwork(interfaceType) : null;

        if (network == null || fd < 0)
        {
            return false;
        }

        // The duplicate refers to the same socket, so binding it binds the original.
        try (ParcelFileDescriptor pfd = ParcelFileDescriptor.fromFd(fd))
        {
            network.bindSocket(pfd.getFileDescriptor());
        }
        catch (IOException e)
        {
            Logger.w(TAG, "Unable to bind socket fd " + fd + " to " + interfaceType + ": " + e);
            return false;
        }

        return true;
    }

    public boolean setRouteToHostButTryHarder(InetAddress hostAddress, InterfaceType interfaceType)
            throws InvalidParameterException, InterruptedException
    {
        return setRouteToHostButTryHarder(hostAddress, interfaceType, DEFAULT_ROUTE_ATTEMPTS);
    }

    /**
     * Sets a route to hostAddress over the interface, trying up to attempts times, one second
     * apart, while the interface may still be coming up.
     *
     * @return true if the route is set
     * @throws InvalidParameterException if hostAddress is null
     */
    public boolean setRouteToHostButTryHarder(InetAddress hostAddress, InterfaceType interfaceType, int attempts)
            throws InvalidParameterException, InterruptedException
    {
        if (hostAddress == null)
        {
            throw new InvalidParameterException("Host address cannot be null");
        }

        for (int i = 0; i < attempts; i++)
        {
            if (i > 0)
            {
                Thread.sleep(ROUTE_RETRY_INTERVAL);
            }

            if (setRouteToHost(hostAddress, interfaceType))
            {
                return true;
            }
        }

        return false;
    }

    private boolean setRouteToHost(InetAddress hostAddress, InterfaceType interfaceType)
    {
        if (hostAddress == null)
        {
            return false;
        }

        int androidType = (interfaceType == InterfaceType.Mobile)
                ? ConnectivityManager.TYPE_MOBILE_HIPRI : interfaceType.toAndroidNetworkType();

        return getConnectivityManager().requestRouteToHostAddress(androidType, hostAddress);
    }
}
