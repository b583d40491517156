// Stand-in for the MAS SDK's native-backed SocketUtils: no native library is loaded, and the
// descriptor number is read from the FileDescriptor object where the platform allows it.
package com.galvilio.socket;

import android.content.Context;

import java.io.FileDescriptor;
import java.lang.reflect.Field;

public class SocketUtils {
    public static void loadLibraries(Context context) {
    }

    /**
     * @return The descriptor number, or -1 if fd is null, invalid or cannot be read
     */
    public static int getFileDescriptor(FileDescriptor fd) {
        if (fd == null || !fd.valid()) {
            return -1;
        }
        for (String name : new String[] {"descriptor", "fd"}) {
            try {
                Field field = FileDescriptor.class.getDeclaredField(name);
                field.setAccessible(true);
                return field.getInt(fd);
            } catch (Exception | LinkageError e) {
                // try the next name
            }
        }
        return -1;
    }
}
