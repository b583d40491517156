/*
 * Wraps a native implementation of the link quality check. The constructor loads the QNS and
 * QualityCheckerNative libraries through one shared ReLinker instance, and doCheckWithFd is then
 * served by native code.
 */
package com.galvilio.quality;

import android.content.Context;

import com.getkeepsafe.relinker.MissingLibraryException;
import com.getkeepsafe.relinker.ReLinker;
import com.getkeepsafe.relinker.ReLinkerInstance;
import com.galvilio.utilities.logger.Logger;

public class QualityCheckerNative implements QualityChecker
{
    private static final String TAG = QualityCheckerNative.class.getCanonicalName();

    /**
     * Shared by all instances, this sends the library loader's messages to the debug log.
     */
    private static ReLinkerInstance reLinker = ReLinker.log(new ReLinker.Logger() {
        @Override
        public void log(String message) {
            Logger.d(TAG, message);
        }
    });

    public QualityCheckerNative(Context appContext)
    {
        // The class lock stops concurrent constructors from loading the libraries at the same
        // time.
        synchronized (QualityCheckerNative.class) {
            try {
            reLinker.loadLibrary(appContext, "QNS");
            reLinker.loadLibrary(appContext, "QualityCheckerNative");
            } catch (MissingLibraryException | UnsatisfiedLinkError e) {
                Logger.e(TAG, "Native quality checker not loaded: " + e);
                // Rethrown after logging, so no instance exists unless both libraries loaded.
                throw e;
            }
        }
    }

    @Override
    public native boolean doCheckWithFd(int fd, CheckConfig cfg, CheckResult res);
}
