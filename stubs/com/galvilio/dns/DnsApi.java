// Stand-in for the MAS native DNS library: queries are answered by the system resolver (address
// records) and the JDK's DNS client (SRV records); the given server list and interface binding
// are not used.
package com.galvilio.dns;

import android.content.Context;

import com.galvilio.network.ConnectivityHelper;
import com.galvilio.service.types.InterfaceType;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

public class DnsApi {
    private static final int AF_INET = 2;
    private static final int AF_INET6 = 10;

    public static class DnsServerConfig {
        public final InetAddress address;
        public final int port;
        public final InterfaceType bindIface;

        public DnsServerConfig(InetAddress address, int port, InterfaceType bindIface) {
            this.address = address;
            this.port = port;
            this.bindIface = bindIface;
        }
    }

    public static void loadLibraries(Context context) {
    }

    /**
     * @return 0 on success (out may stay empty if the name has no SRV records), -1 on error
     */
    public static int dnsResolveSrvQuery(String fqdn, List<DnsServerConfig> servers, ConnectivityHelper helper,
                                         int timeoutSec, List<DnsSrvRecord> out) {
        Hashtable<String, String> env = new Hashtable<>();
        env.put("java.naming.factory.initial", "com.sun.jndi.dns.DnsContextFactory");
        env.put("com.sun.jndi.dns.timeout.initial", String.valueOf(timeoutSec * 1000));
        try {
            DirContext ctx = new InitialDirContext(env);
            Attribute attr = ctx.getAttributes(fqdn, new String[] {"SRV"}).get("SRV");
            if (attr != null) {
                NamingEnumeration<?> values = attr.getAll();
                while (values.hasMore()) {
                    // "priority weight port target"
                    String[] parts = values.next().toString().split(" ");
                    DnsSrvRecord rec = new DnsSrvRecord();
                    rec.priority = Integer.parseInt(parts[0]);
                    rec.weight = Integer.parseInt(parts[1]);
                    rec.port = Integer.parseInt(parts[2]);
                    rec.target = (parts[3].length() > 1 && parts[3].endsWith("."))
                            ? parts[3].substring(0, parts[3].length() - 1) : parts[3];
                    out.add(rec);
                }
            }
            ctx.close();
        } catch (javax.naming.NameNotFoundException e) {
            return 0;
        } catch (NamingException | RuntimeException e) {
            return -1;
        }
        return 0;
    }

    /**
     * @param family 2 (IPv4) or 10 (IPv6)
     * @return 0 on success (out may stay empty), -1 on error
     */
    public static int dnsResolveAddrQuery(String name, int family, List<DnsServerConfig> servers,
                                          ConnectivityHelper helper, int timeoutSec, List<DnsAddrRecord> out) {
        InetAddress[] addrs;
        try {
            addrs = InetAddress.getAllByName(name);
        } catch (UnknownHostException e) {
            return 0;
        }
        for (InetAddress addr : addrs) {
            if ((family == AF_INET && addr instanceof Inet4Address) ||
                    (family == AF_INET6 && addr instanceof Inet6Address)) {
                DnsAddrRecord rec = new DnsAddrRecord();
                rec.address = addr;
                out.add(rec);
            }
        }
        return 0;
    }
}
