package com.galvilio.socket.factory;

import com.galvilio.service.NetworkManager;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.socket.BoundDatagramSocketImpl;
import com.galvilio.socket.BoundSocketMode;

import java.net.DatagramSocketImpl;
import java.net.DatagramSocketImplFactory;

/**
 * DatagramSocketImpl custom factory used to create *socket bound to a specific interface*.
 */
public class BoundDatagramSocketImplFactory implements DatagramSocketImplFactory {
    private final NetworkManager networkMgr;
    private final InterfaceType interfaceType;
    private final BoundSocketMode bindMode;

    /**
     * Creates new factory that will create sockets bound to a specific interface.
     *
     * @param  networkMgr    NetworkManager required by the socket implementation
     * @param  interfaceType Type of interface to bind to
     * @throws UnsupportedOperationException This device does not support creating plain datagram sockets.
     */
    public BoundDatagramSocketImplFactory(NetworkManager networkMgr, InterfaceType interfaceType) throws
            IllegalArgumentException, UnsupportedOperationException {
        // The two-argument form always uses BoundSocketMode.Normal.
        this(networkMgr, interfaceType, BoundSocketMode.Normal);
    }

    /**
     * Creates new factory that will create sockets bound to a specific interface.
     *
     * @param  networkMgr    NetworkManager required by the socket implementation
     * @param  interfaceType Type of interface to bind to
     * @param  bindMode      Type of bind
     * @throws UnsupportedOperationException This device does not support creating plain datagram sockets.
     */
    public BoundDatagramSocketImplFactory(NetworkManager networkMgr, InterfaceType interfaceType,
                                          BoundSocketMode bindMode) throws IllegalArgumentException,
            UnsupportedOperationException {
        if (networkMgr == null || interfaceType == null)
            throw new IllegalArgumentException("Arguments cannot be null");

        // Only WiFi and Mobile are accepted. Any other InterfaceType is rejected here, when the
        // factory is built, so a bad type never reaches socket creation.
        switch (interfaceType) {
        case WiFi:
        case Mobile:
            break;

        default:
            throw new IllegalArgumentException("Unsupported interface type: " + interfaceType.toString());
        }

        // Reading INSTANCE runs the static initializer of PlainDatagramSocketImplFactory. INSTANCE
        // is null when the internal class could not be loaded, and then no factory is created.
        if (PlainDatagramSocketImplFactory.INSTANCE == null) {
            throw new UnsupportedOperationException("This device does not support creating plain datagram sockets");
        }

        this.networkMgr = networkMgr;
        this.interfaceType = interfaceType;
        // bindMode is not null-checked, so a null is handed on to every BoundDatagramSocketImpl.
        this.bindMode = bindMode;
    }

    /**
     * Creates new custom DatagramSocketImpl bound to the configured interface.
     */
    @Override
    public DatagramSocketImpl createDatagramSocketImpl() {
        return new BoundDatagramSocketImpl(networkMgr, interfaceType, bindMode);
    }
}
