package com.galvilio.utilities;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Collection;

public class InetUtils
{
    /**
     * @return the addresses as "a, b, c" without host names; "none" for a null or empty collection
     */
    public static String formatInetAddresses(Collection<? extends InetAddress> addresses) {
        if (addresses == null || addresses.isEmpty()) {
            return "none";
        }
        StringBuilder b = new StringBuilder();
        for (InetAddress addr : addresses) {
            if (b.length() > 0) {
                b.append(", ");
            }
            b.append(addr.getHostAddress());
        }
        return b.toString();
    }

    /**
     * Closes a socket whose bind or connect failed, so it does not stay open; a failure to close
     * is added to the original failure as suppressed, which the caller then rethrows.
     */
    public static void closeAfterFailure(Closeable socket, Exception failure) {
        try {
            socket.close();
        } catch (IOException closeError) {
            failure.addSuppressed(closeError);
        }
    }
}
