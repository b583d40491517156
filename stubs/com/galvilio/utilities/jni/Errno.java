// Stand-in for the error holder that the MAS native socket library fills in (JNI). Here the
// Java stand-in of VTunSocketApi fills it.
package com.galvilio.utilities.jni;

public class Errno {
    public int errno = 0;

    public Errno() {
    }

    public String getFormattedString() {
        return "errno " + errno;
    }
}
