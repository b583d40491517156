package com.galvilio.socket;

import android.os.Build;

import com.galvilio.service.NetworkManager;
import com.galvilio.service.hipri.HiPriLock;
import com.galvilio.service.types.InterfaceType;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;

/**
 * Helper class to be used in socket implementations.
 * This class has a method that binds given socket to a specific interface and abstracts different bind modes.
 */
public class SocketHiPriHelper {
    /**
     * Used only for Mobile; for other types acquire and release do nothing.
     */
    private final HiPriLock hiPriLock;
    private final NetworkManager networkMgr;
    private final InterfaceType interfaceType;
    private final BoundSocketMode bindMode;
    private final Socket socket;

    private long hiPriLingerTime;

    /**
     * Milliseconds between bind attempts. This is also the amount subtracted from the timeout
     * after each failed attempt.
     */
    private static final int BIND_SOCKET_RETRY_INTERVAL = 500;

    /**
     * Initializes the helper class.
     *
     * @param socket The Socket that will be bound. This is typically the object that uses this helper.
     * @param netMgr Reference to NetworkManager, to use to setup the actual binding and HiPri
     * @param interfaceType Interface to bind to
     * @param bindMode BoundSocketMode to operate this socket in
     *
     * @throws UnsupportedOperationException Thrown if using Wi-Fi interface on Android < 4.0
     */
    public SocketHiPriHelper(Socket socket, NetworkManager netMgr, InterfaceType interfaceType,
                             BoundSocketMode bindMode) {
        // Default linger of 5000 ms, used only for Mobile.
        hiPriLingerTime = 5000;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && interfaceType == InterfaceType.WiFi) {
            throw new UnsupportedOperationException("On Android <4.0: binding to Wi-Fi or setting routes over Wi-Fi is not supported");
        }

        this.socket = socket;
        this.networkMgr = netMgr;
        // netMgr must be non-null. A lock is created even for non-Mobile types.
        hiPriLock = netMgr.getHiPriMaintainer().createHiPriLock();
        this.interfaceType = interfaceType;
        this.bindMode = bindMode;
    }

    /**
     * @return Interface type this socket is bound to
     */
    public InterfaceType getInterfaceType() {
        return interfaceType;
    }

    /**
     * Gets the time for which the HiPri preference will remain active after this socket is closed
     * @return The HiPri system keep-alive after the socket is closed, or 0 for WiFi
     */
    public long getHiPriLingerTime() {
        if (interfaceType != InterfaceType.Mobile) {
            return 0;
        }

        return hiPriLingerTime;
    }

    /**
     * Sets the time for which the HiPri preference will remain active after this socket is closed
     * @param hiPriLingerTime HiPri linger time for this socket (milliseconds)
     */
    public void setHiPriLingerTime(long hiPriLingerTime) {
        // Non-Mobile types ignore the call without validating, so a negative value only throws for
        // Mobile.
        if (interfaceType != InterfaceType.Mobile) {
            return;
        }

        if (hiPriLingerTime < 0) {
            throw new IllegalArgumentException("HiPri linger time cannot be negative");
        }

        this.hiPriLingerTime = hiPriLingerTime;
    }

    /**
     * Make sure that the HiPri session is maintained.
     */
    public synchronized void acquire() {
        if (interfaceType != InterfaceType.Mobile) {
            return;
        }

        hiPriLock.acquire();
    }

    /**
     * Release the lock, allowing the HiPri session to be closed after the HiPri linger time.
     */
    public synchronized void release() {
        if (interfaceType != InterfaceType.Mobile) {
            return;
        }

        // Uses the linger time current at release, not the one at acquire.
        hiPriLock.releaseAfter(hiPriLingerTime);
    }

    /**
     * Ensures that a PlainSocketImpl that is used by some socket class is bound to a specific interface.
     *
     * If the underlying PlainSocketImpl has no been bound to a network interface, will attempt
     * to bind it to a Network Interface until the specified timeout is reached.
     *
     * May block if the PlainSocketImpl interface has not yet been bound
     *
     * @param endpoint Socket address that the underlying PlainSocketImpl will be connecting to
     * @param timeout Number of milliseconds to wait for the Socket to get bind to a network interface (0 means no timeout)
     *
     * @throws IOException Thrown if this Socket is closed, or if the binding was interrupted
     * @throws UnsupportedOperationException Thrown if attempting to bind to Wi-Fi interface on Android < 4.0
     * @throws NoRouteToHostException if on Android < 5.0: if setting routes is not allowed (because of bind mode)
     * @throws SocketTimeoutException Thrown if not able to bind the socket to a given interface within a timeout
     *
     */
    public void ensureBound(SocketAddress endpoint, int timeout)
            throws IOException, UnsupportedOperationException, NoRouteToHostException, SocketTimeoutException {
        // socket must be non-null here, so a helper created without a Socket cannot use this
        // method.
        if (socket.isClosed()) {
            throw new IOException("Socket is closed");
        }

        boolean hasTimeout = timeout > 0;
        InetAddress targetAddress = null;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && interfaceType == InterfaceType.WiFi) {
            throw new UnsupportedOperationException("On Android <4.0: binding to Wi-Fi or setting routes over Wi-Fi is not supported");
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below SDK 21 the endpoint must be an InetSocketAddress, or the cast throws
            // ClassCastException. On 21+ targetAddress stays null and only the socket is bound.
            InetSocketAddress inetEndpoint = (InetSocketAddress) endpoint;

            targetAddress = inetEndpoint.getAddress();

            if (bindMode != BoundSocketMode.AllowUnsafeSetRoute) {
                throw new NoRouteToHostException("On Android <5.0: " + bindMode + " bind mode does not allow" +
                        " setting routes; cannot route " + targetAddress + " to " + interfaceType + " interface");
            }
        }

        // The lock is acquired before the first attempt so the mobile session exists while
        // binding. Every failure path below releases it.
        acquire();

        while (true) {
            // Retries until the socket is bound, closed, interrupted or timed out.
            if (networkMgr.bindSocketOrSetRoute(socket, interfaceType, targetAddress)) {
                // Socket is now bound to required interface
                return;
            }

            if (socket.isClosed()) {
                release();
                throw new IOException("Socket is closed");
            }

            // Pause between attempts to re-bind the socket
            try {
                Thread.sleep(BIND_SOCKET_RETRY_INTERVAL);
            } catch (InterruptedException e) {
                release();
                Thread.currentThread().interrupt();
                throw new IOException(e.getMessage(), e);
            }

            // Only sleep time is counted, not time spent in bindSocketOrSetRoute. For example, a
            // timeout of 1200 ms leaves 700 after the first sleep, 200 after the second and -300
            // after the third, so three attempts are made. A timeout of 0 or less retries forever.
            if (hasTimeout) {
                timeout -= BIND_SOCKET_RETRY_INTERVAL;

                if (timeout <= 0) {
                    release();
                    throw new SocketTimeoutException("Failed to bind socket to " + interfaceType + " interface before timeout");
                }
            }
        }
    }
}
