package com.galvilio.service.types;

import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 *  An immutable Parcelable class that represents a network interface (physical or virtual).
 *
 *  Class wraps Android:
 *      {@link NetworkInfo}
 *        and (for SDK 21+):
 *      {@link Network}
 *
 */
public class NetworkData implements Parcelable
{
    /**
     * Helps creating a NetworkData object from a parcel.
     */
    public static final Parcelable.Creator<NetworkData> CREATOR = new Parcelable.Creator<NetworkData>() {
        // Fields are read in the order writeToParcel writes them: the type, then for non-virtual
        // networks NetworkInfo, then Network on SDK 21+. Both ends must be on the same side of SDK
        // 21, or the layouts disagree.
        @Override
        public NetworkData createFromParcel(Parcel in)
        {
            NetworkType type = in.readParcelable(NetworkType.class.getClassLoader());

            // For virtual networks, NetworkInfo and Network are both null
            if (NetworkType.Virtual.equals(type))
            {
                return new NetworkData(type, null, null);
            }

            // These values go through the checking constructor. A parcel carrying a null
            // NetworkInfo, or a null Network on SDK 23+, throws IllegalArgumentException here.
            NetworkInfo networkInfo = in.readParcelable(NetworkInfo.class.getClassLoader());

            Network network = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                network = in.readParcelable(Network.class.getClassLoader());
            }

            return new NetworkData(type, networkInfo, network);
        }

        @Override
        public NetworkData[] newArray(int size)
        {
            return new NetworkData[size];
        }
    };

    public final NetworkType type;
    public final Network androidNetwork;
    public final NetworkInfo androidNetworkInfo;
    /**
     * This list is not written to the parcel, so an object read back always starts with it empty.
     */
    public final List<InetAddress> interfaceAddresses = new ArrayList<>();

    /**
     * Creates a new NetworkData for a physical network
     * @param networkInfo NetworkInfo to use
     * @param network Network object associated
     *
     * @throws IllegalArgumentException If given Network Info is null or if on Android SDK 23+ if Network is null
     */
    public NetworkData(NetworkInfo networkInfo, Network network)
    {
        if (networkInfo == null)
        {
            throw new IllegalArgumentException("networkInfo cannot be null for physical networks");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && network == null)
        {
            throw new IllegalArgumentException("Android API 23+: network cannot be null for physical networks");
        }

        // getEnumFromAndroidType never yields Virtual, so this constructor always builds a
        // physical network. Unmapped Android types become Unknown.
        this.type = NetworkType.getEnumFromAndroidType(networkInfo.getType());

        this.androidNetworkInfo = networkInfo;
        this.androidNetwork = network;
    }

    /**
     * Creates a new NetworkData.
     *
     * @param type Type of this network
     * @param networkInfo NetworkInfo to use
     * @param network Network object associated
     *
     * @throws IllegalArgumentException If given type is null or if networkInfo/network are not null for a
     *                                  virtual network or if networkInfo/network are null for a physical network
     */
    public NetworkData(NetworkType type, NetworkInfo networkInfo, Network network)
    {
        if (type == null)
        {
            throw new IllegalArgumentException("type cannot be null");
        }

        if (NetworkType.Virtual.equals(type))
        {
            if (networkInfo != null || network != null)
            {
                throw new IllegalArgumentException("networkInfo and network must be null for virtual networks");
            }
        }
        else
        {
            if (networkInfo == null)
            {
                throw new IllegalArgumentException("networkInfo cannot be null for physical networks");
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && network == null)
            {
                throw new IllegalArgumentException("Android API 23+: network cannot be null for physical networks");
            }
        }

        this.type = type;

        this.androidNetworkInfo = networkInfo;
        this.androidNetwork = network;
    }

    @Override
    public int describeContents() {
        int result = type.describeContents();

        // androidNetworkInfo is non-null here because both constructors reject a null NetworkInfo
        // for every non-virtual type.
        if (!NetworkType.Virtual.equals(type))
        {
            result |= androidNetworkInfo.describeContents();

            // Network may be null below API 23
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && androidNetwork != null)
            {
                result |= androidNetwork.describeContents();
            }
        }

        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(type, 0);

        // For virtual networks, NetworkInfo and Network are both null
        if (NetworkType.Virtual.equals(type))
        {
            return;
        }

        dest.writeParcelable(androidNetworkInfo, 0);

        // On SDK 21 and 22 the Network may be null. writeParcelable records the null, and the
        // reader gets null back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            dest.writeParcelable(androidNetwork, 0);
        }
    }
}
