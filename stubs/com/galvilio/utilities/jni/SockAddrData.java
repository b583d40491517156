// Stand-in for the socket address holder that the MAS native socket library fills in (JNI).
package com.galvilio.utilities.jni;

import java.util.Arrays;

public class SockAddrData {
    public byte[] addr;
    public int port;

    public SockAddrData() {
    }

    @Override
    public String toString() {
        return Arrays.toString(addr) + ":" + port;
    }
}
