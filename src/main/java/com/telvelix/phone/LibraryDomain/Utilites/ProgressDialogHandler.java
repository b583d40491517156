/*
 * Shows a progress dialog with a timeout. show() resets the cancel and finished flags, shows the
 * dialog and posts a runnable on a new Handler to fire after the set delay. If neither dismiss()
 * nor the cancel path has run by then, the runnable closes the progress dialog, shows the optional
 * timeout alert and runs the optional timeout callback. dismiss() marks the handler finished and
 * removes the pending runnable, so each show() ends in either a dismissal or a timeout.
 */
package com.telvelix.phone.LibraryDomain.Utilites;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

@SuppressWarnings("UnusedParameters")
public class ProgressDialogHandler
{
    private Context myContext;
    private String myId;
    private Handler myHandler;
    private ProgressDialog myProgressDialog;
    private AlertDialog myTimeoutAlertDialog;

    private Runnable myTimeoutRunnable;
    private boolean myCancelState;
    private boolean myFinishedState;
    private long myMilliSecs;

    private Runnable myRunnable;
    private boolean myShowing;


    public ProgressDialogHandler(Context context, String id, ProgressDialog pd, AlertDialog ad, long milliSecs)
    {
        myContext = context;
        myId = id;
        myProgressDialog = pd;
        myTimeoutAlertDialog = ad;
        myMilliSecs = milliSecs;
        // Default timeout action. The flag check is needed because the cancel path leaves this
        // runnable posted, so without it a cancelled dialog would still show the timeout alert
        // when the delay runs out.
        myRunnable = new Runnable()
                       {
                           @Override
                           public void run()
                           {
                               if( myCancelState | myFinishedState )
                                   return; // don't fire the timeout once cancelled or finished
                               try
                               {
                                   myProgressDialog.dismiss();
                                   if( myTimeoutAlertDialog != null )
                                       myTimeoutAlertDialog.show();

                                   myHandler.removeCallbacks(myRunnable);
                                   if( myTimeoutRunnable != null )
                                       myTimeoutRunnable.run();
                               }
                               catch( Exception e)
                               {
                                   e.printStackTrace();
                               }
                           }
                       };
    }

    public void setTimeoutAlertDialog(AlertDialog dialog)
    {
        myTimeoutAlertDialog = dialog;
    }

    public void setTimeoutRunnable( Runnable runnable )
    {
        myTimeoutRunnable = runnable;
    }

    /**
     * A replacement must be set before show(), since dismiss() removes callbacks only for whatever
     * myRunnable holds at that time.
     */
    public void setRunnable( Runnable runnable )
    {
        myRunnable = runnable;
    }

    public ProgressDialog getProgressDialog() {return myProgressDialog;}
    public AlertDialog getTimeoutAlertDialog() {return myTimeoutAlertDialog;}

    public void setProgressDialog(ProgressDialog pg)
    {
        myProgressDialog = pg;

    }

    public ProgressDialogHandler show()
    {
        myShowing = true;
        myFinishedState = false;
        myCancelState = false;
        try
        {
            myProgressDialog.show();
            // A fresh Handler for each show() binds to the calling thread's Looper, so show() must
            // be called from a thread that has one, normally the UI thread.
            myHandler = new Handler();
            myHandler.postDelayed(myRunnable,myMilliSecs);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return this;
    }

    public void dismiss()
    {
        if( !myShowing ) return; // prevent clients from calling dismiss multiple times
        myShowing = false;
        myFinishedState = true;
        try
        {
            myHandler.removeCallbacks(myRunnable);
        }
        catch( Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            myProgressDialog.dismiss();
        }
        catch( Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses as usual and, when passed true, also shows the timeout alert, without running the
     * timeout callback.
     */
    public void dismiss(boolean triggertimeout)
    {
        dismiss();
        if( triggertimeout && myTimeoutAlertDialog != null)
        {
            myTimeoutAlertDialog.show();
        }
    }

    public void setCancel(final Runnable cancel_action)
    {
        if( cancel_action == null )
        {
            // With no action the dialog cannot be cancelled, and the negative button gets an empty
            // label and no listener.
            myProgressDialog.setCancelable(false);
            myProgressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "", (DialogInterface.OnClickListener)null);
        }
        else
        {
            myProgressDialog.setCancelable(true);
            myProgressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, ResourcesUtils.access(myContext).getString(android.R.string.cancel), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            myCancelState = true;
                            cancel_action.run();
                            myProgressDialog.dismiss();
                        }
                    });
            // A back-key cancel takes the same path as the button. Neither path clears myShowing,
            // so a later dismiss() still runs and removes the posted timeout.
            myProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            myCancelState = true;
                            cancel_action.run();
                            myProgressDialog.dismiss();
                        }
                    });
        }
    }

    public void onStop()
    {
        dismiss();
    }

    public boolean isShowing() {return this.myShowing;}

    /**
     * Only affects the delay posted by the next show().
     */
    public void setTimeout(long millisecs)
    {
        myMilliSecs = millisecs;
    }

    public void TriggerTimeout()
    {
        // Shows the timeout alert straight away without dismissing the progress dialog; the alert
        // must have been set.
        myTimeoutAlertDialog.show();
    }
}
