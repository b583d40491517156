package com.telvelix.phone;

import com.telvelix.phone.utils.Log;

import org.linphone.core.Core;

/**
 * Owns the SIP stack's core while LinphoneService runs, and places its calls.
 */
public class LinphoneManager {
    /** The core, with the calls the app places counted in. */
    static class AppCore extends Core {
        void callStarted() {
            callsNb++;
        }
    }

    private static LinphoneManager instance;
    private final AppCore core = new AppCore();

    static synchronized void createAndStart() {
        if (instance == null) {
            instance = new LinphoneManager();
        }
    }

    static synchronized void destroy() {
        if (instance != null) {
            instance.core.terminateAllCalls();
            instance = null;
        }
    }

    public static synchronized boolean isInstantiated() {
        return instance != null;
    }

    public static synchronized Core getLcIfManagerNotDestroyedOrNull() {
        return instance == null ? null : instance.core;
    }

    /** Starts the core's processing (an incoming call is on its way), or stops it. */
    public static void enableIteration(boolean enable) {
        if (enable) {
            createAndStart();
        } else {
            destroy();
        }
    }

    /** Calls the SIP address at the account's server; false without a running core or an account. */
    static synchronized boolean newOutgoingCall(String number) {
        if (instance == null || LinphonePreferences.instance().getAccountDomain() == null) {
            return false;
        }
        Log.i("Calling sip:" + number + "@" + LinphonePreferences.instance().getAccountDomain());
        instance.core.callStarted();
        return true;
    }
}
