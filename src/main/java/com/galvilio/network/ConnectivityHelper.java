/*
 * Wraps one ConnectivityManager: the plain getters forward to it, and getAllNetworks turns a null
 * array into an empty one. getConnectedNetworks walks every network through those getters, keeps
 * the connected ones and adds their link addresses to NetworkData; getDefaultNetwork builds
 * NetworkData from the active network.
 */
package com.galvilio.network;

import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.SparseArray;

import com.galvilio.service.types.NetworkData;

/**
 * Wrapper over ConnectivityManager that describes networks as NetworkData.
 */
public class ConnectivityHelper
{
    private final ConnectivityManager conMgr;

    public ConnectivityHelper(ConnectivityManager conMgr)
    {
        this.conMgr = conMgr;
    }

    public ConnectivityManager getConnectivityManager()
    {
        return conMgr;
    }

    /**
     * @return The connected networks keyed by their ConnectivityManager.TYPE_* value, each with its
     *         interface addresses filled in
     */
    public SparseArray<NetworkData> getConnectedNetworks()
    {
        SparseArray<NetworkData> ret = new SparseArray<>();

        for (Network network : getAllNetworks())
        {
            NetworkInfo info = getNetworkInfo(network);

            // A null NetworkInfo skips the network just like a disconnected one.
            if (info == null || !info.isConnected())
            {
                continue;
            }

            NetworkData nd = new NetworkData(info, network);
            LinkProperties linkProps = getLinkProperties(network);

            // Without LinkProperties the network is still returned, with no interface addresses
            // added.
            if (linkProps != null)
            {
                for (LinkAddress linkAddress : linkProps.getLinkAddresses())
                {
                    nd.interfaceAddresses.add(linkAddress.getAddress());
                }
            }

            // Keyed by type, so if two connected networks share a type, only the one seen last is
            // kept.
            ret.put(info.getType(), nd);
        }

        return ret;
    }

    /**
     * @return The network that the system uses by default, or null if there is none
     */
    public NetworkData getDefaultNetwork()
    {
        NetworkInfo info = conMgr.getActiveNetworkInfo();

        if (info == null)
        {
            return null;
        }

        // Before API 23 there is no getActiveNetwork, so NetworkData gets a null Network; from 23
        // on, a null active network means there is no default.
        Network network = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? conMgr.getActiveNetwork() : null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && network == null)
        {
            return null;
        }

        return new NetworkData(info, network);
    }

    public Network[] getAllNetworks()
    {
        Network[] networks = conMgr.getAllNetworks();
        // Callers can iterate the result without a null check.
        return (networks != null) ? networks : new Network[0];
    }

    public NetworkInfo getNetworkInfo(Network network)
    {
        return conMgr.getNetworkInfo(network);
    }

    public NetworkCapabilities getNetworkCapabilities(Network network)
    {
        return conMgr.getNetworkCapabilities(network);
    }

    public LinkProperties getLinkProperties(Network network)
    {
        return conMgr.getLinkProperties(network);
    }
}
