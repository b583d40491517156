/*
 * Resolves host names for OkHttp through VTunSocketApi.getAddrInfo, and asks Dns.SYSTEM instead
 * when that call returns a negative value. One shared INSTANCE is exposed.
 */
package com.galvilio.mas.sdk.internal;

import com.galvilio.utilities.jni.Errno;
import com.galvilio.vtunsocket.VTunSocketApi;
import com.squareup.okhttp.Dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Resolves hostnames to InetAddresses through the tunnel, falling back to the system resolver.
 */
public class MasOkHttpDnsResolver implements Dns
{
    public static final MasOkHttpDnsResolver INSTANCE = new MasOkHttpDnsResolver();

    /**
     * For DNS query from vtun.
     */
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException
    {
        List<byte[]> addresses = new ArrayList<>();
        Errno errno = new Errno();
        // A negative return means the tunnel lookup failed, so the system resolver supplies the
        // answer.
        if (VTunSocketApi.getAddrInfo(hostname, 0, 1, addresses, errno) < 0) {
            return Dns.SYSTEM.lookup(hostname);
        }

        List<InetAddress> inetAddresses = new ArrayList<>();
        for (byte[] addr : addresses) {
            // Only 4-byte (IPv4) and 16-byte (IPv6) entries become InetAddress objects, and other
            // lengths are skipped. A successful tunnel lookup with no usable entries returns an
            // empty list instead of falling back.
            if (addr.length == 4 || addr.length == 16) {
                inetAddresses.add(InetAddress.getByAddress(hostname, addr));
            }
        }
        return inetAddresses;
    }
}
