package com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.AbDerivedCentralizedCommandHelper;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.CentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ThreadType;

/**
 * The Android helper of the commands: their context, the views of their screen, and the runner of
 * their procedures.
 */
public class AndroidCentralizedCommandHelper extends AbDerivedCentralizedCommandHelper<AndroidCentralizedCommandHelper> {
    private static final Handler ourMainHandler = new Handler(Looper.getMainLooper());

    private final Context myContext;
    private View myView;

    public AndroidCentralizedCommandHelper(Context context) {
        myContext = context;
    }

    public AndroidCentralizedCommandHelper(Activity activity, View view) {
        myContext = activity;
        myView = view;
    }

    public Context getContext() {
        return myContext;
    }

    /** The context when it is an Activity, else null. */
    public Activity getActivity() {
        return myContext instanceof Activity ? (Activity) myContext : null;
    }

    public void setView(View view) {
        myView = view;
    }

    /** The view with the id: in the set view first, then in the activity's window. */
    public Object findById(int id) {
        View found = myView == null ? null : myView.findViewById(id);
        if (found == null && getActivity() != null) found = getActivity().findViewById(id);
        return found;
    }

    /** Procedures keep running while their screen is stopped; their data goes to the exchangers. */
    public void onStop() {
    }

    /** Lets go of the screen's views. */
    public void destroy() {
        myView = null;
    }

    /**
     * Runs a procedure command's steps: begin, then tick (on a background thread when the command
     * asks for one), then finish on the UI thread. The steps are posted, so they start after the
     * invoke that called this has given the command its input; a step is skipped once the command
     * has reached a final status (refused input, cancelled, failed).
     */
    @Override
    public void InvokeNeedsProcedure(final CentralizedCommand command) {
        if (!command.isProcedure()) return;
        ourMainHandler.post(() -> {
            if (command.isFinalized()) return;
            command.beginProcedure(null);
            Runnable tickThenFinish = () -> {
                if (!command.isFinalized()) command.tickProcedure(null);
                ourMainHandler.post(() -> {
                    if (!command.isFinalized()) command.finishProcedure(null);
                });
            };
            if (command.getProcedureNeedsThread() == ThreadType.BACKGROUND_THREAD) {
                new Thread(tickThenFinish).start();
            } else {
                tickThenFinish.run();
            }
        });
    }
}
