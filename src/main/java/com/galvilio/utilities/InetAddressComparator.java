/*
 * Orders InetAddress values by their raw address bytes, compared left to right as unsigned values;
 * addresses of different lengths, such as IPv4 against IPv6, throw IllegalArgumentException.
 */
package com.galvilio.utilities;

import java.net.InetAddress;
import java.util.Comparator;

public class InetAddressComparator implements Comparator<InetAddress>
{

    @Override
    public int compare(InetAddress lhs, InetAddress rhs)
    {
        byte[] lbytes = lhs.getAddress();
        byte[] rbytes = rhs.getAddress();

        if(lbytes.length != rbytes.length)
        {
            throw new IllegalArgumentException("InetAddresses have different lengths");
        }

        for(int i = 0; i < lbytes.length; i++)
        {
            // Masking with 0xFF makes a byte of 200 compare above 9 instead of as -56.
            if((lbytes[i] & 0xFF) > (rbytes[i] & 0xFF))
            {
                return 1;
            }
            if((lbytes[i] & 0xFF) < (rbytes[i] & 0xFF))
            {
                return -1;
            }
        }

        return 0;
    }
}
