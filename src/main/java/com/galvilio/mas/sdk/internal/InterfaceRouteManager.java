package com.galvilio.mas.sdk.internal;

import com.galvilio.service.NetworkManager;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.utilities.logger.Logger;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Keeps the wanted host routes per interface type. An address belongs to at most one type, and
 * there is no synchronization here.
 */
public class InterfaceRouteManager
{
    private static final String TAG = InterfaceRouteManager.class.getCanonicalName();

    /**
     * A set of addresses that need to have a specific route over an interface.
     */
    private Map<InterfaceType, HashSet<InetAddress>> routesOverIfaceType = new HashMap<>();

    /**
     * Reference to the NetworkManager (needed to add new routes).
     */
    private final NetworkManager networkManager;

    /**
     * Constructor.
     *
     * @param networkManager NetworkManager used to set the routes.
     */
    public InterfaceRouteManager (NetworkManager networkManager)
    {
        this.networkManager = networkManager;
    }

    /**
     * Sets host routes of the specified interface type. If there are
     * no routes over the specified interface type, then the function has no effect.
     * The routes info is based on data in the "routesOverIfaceType" HashMap.
     *
     * @param ift Function will set routes over the specified interface type.
     */
    public void addRoutesToSystem (InterfaceType ift)
    {
        // An unknown type, or one whose set has been emptied by removeRoute, is a no-op.
        HashSet<InetAddress> routes = routesOverIfaceType.get(ift);
        if (routes == null || routes.isEmpty()) {
            Logger.d(TAG, "No routes over interface: " + ift.toString());
            return;
        }

        // To avoid "java.util.ConcurrentModificationException"
        // we need to make a copy of the routes HashSet.
        ArrayList<InetAddress> routesTmp = new ArrayList<>(routes);

        for (InetAddress ipAddr : routesTmp) {
            boolean rv;
            try {
                // A failure for one address is logged and skipped; the remaining addresses are
                // still tried.
                rv = networkManager.setRouteToHostButTryHarder(ipAddr, ift, 1);

            } catch (InvalidParameterException e) {
                Logger.e(TAG, "Invalid IP address: " + ipAddr.toString());
                rv = false;
            } catch (InterruptedException e) {
                rv = false;
            }

            if (!rv) {
                Logger.e(TAG, "Unable to set route to address. Type: "
                        + ift.toString() + "; Address: " + ipAddr.toString());
                continue;
            }

            Logger.d(TAG, "Route added (or already exists). Type: "
                    + ift.toString() + "; Address: " + ipAddr.toString());
        }
    }

    /**
     * Function sets the route. If the route already exists, then the function will not fail;
     * subsequent calls have no effect. If route is already mapped to a different interface type then
     * the function throws an exception. If InetAddress is IPv6, exception is thrown.
     *
     * @param route       Address that needs to be routed over the interface type
     * @param ifaceType   Type of the interface.
     * @throws IllegalArgumentException if route is already mapped to a different interface type
     *                                  or if IPv6 address is specified.
     */
    public void configureRoute (InetAddress route, InterfaceType ifaceType) throws IllegalArgumentException
    {
        // We only support IPv4 addresses.
        if (!(route instanceof Inet4Address)) {
            // A null route also lands here, since null is not an Inet4Address.
            throw new IllegalArgumentException("InetAddress '" + route + "' must be instance of Inet4Address");
        }

        // Adding a duplicate under the same type is a no-op. Under a different type it throws, and
        // the map is left unchanged.
        for (Map.Entry<InterfaceType, HashSet<InetAddress>> iter : routesOverIfaceType.entrySet()) {
            if (!iter.getValue().contains(route)) {
                // do nothing ...
            } else if (!iter.getKey().equals(ifaceType)) {
                // If the route is already set to a different interface type then we need to forbid proceeding.
                throw new IllegalArgumentException("Route " + route.toString() + " already exists over interface type: "
                        + iter.getKey().toString());
            } else {
                // we're already good for this one
                return;
            }
        }

        HashSet<InetAddress> routes = routesOverIfaceType.get(ifaceType);
        // The set is created the first time a type gets a route.
        if (routes == null) {
            // in this case, routesOverIfaceType does not contain any routes over this iface type.
            routes = new HashSet<>();
            routesOverIfaceType.put(ifaceType, routes);
        }

        routes.add(route);
    }

    /**
     * Used to remove the route from the interface.
     * Note that this function does NOT remove any routes from the OS.
     * Only the data in "routesOverIfaceType" HashMap is affected.
     *
     * @param route       Address to be removed.
     * @param iftype      Type of the interface.
     */
    public void removeRoute(final InetAddress route, final InterfaceType iftype)
    {
        // An unknown type or absent address does nothing. An emptied set stays in the map.
        final HashSet<InetAddress> routes = routesOverIfaceType.get(iftype);
        if (routes != null) {
            routes.remove(route);
        }
    }
}
