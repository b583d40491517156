// Stand-in for the address record type of the MAS native DNS library.
package com.galvilio.dns;

import java.net.InetAddress;

public class DnsAddrRecord {
    public InetAddress address;
}
