// Stand-in for the SRV record type of the MAS native DNS library.
package com.galvilio.dns;

public class DnsSrvRecord {
    public String target;
    public int port;
    public int priority;
    public int weight;
}
