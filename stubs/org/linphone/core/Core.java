// Stand-in for the Linphone SDK's SIP core (native underneath): keeps the number of calls in
// progress, which the app's SIP glue sets; no call media runs.
package org.linphone.core;

import android.util.Log;

public class Core {
    protected int callsNb;

    public boolean inCall() {
        return callsNb > 0;
    }

    public void terminateAllCalls() {
        Log.i("Core", "terminating " + callsNb + " call(s)");
        callsNb = 0;
    }
}
