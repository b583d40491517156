package com.galvilio.mas.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.galvilio.utilities.logger.LogcatWriterOpt;

/**
 * Writes the service process's logcat to a file.
 * Written by hand in the form AIDL gives, for clients in the service's process: asInterface
 * returns the Stub itself.
 */
public interface ILogcatWriter extends IInterface {
    boolean startWriter(String fileName, LogcatWriterOpt options) throws RemoteException;
    void stopWriter() throws RemoteException;
    boolean isStarted() throws RemoteException;

    abstract class Stub extends Binder implements ILogcatWriter {
        private static final String DESCRIPTOR = "com.galvilio.mas.sdk.ILogcatWriter";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * @return The interface behind a binder of this process, or null for a null or foreign binder
         */
        public static ILogcatWriter asInterface(IBinder binder) {
            return (binder == null) ? null : (ILogcatWriter) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
