/*
 * Asks the user to confirm a plan switch by name and price, then runs the command from command()
 * behind a non-cancelable progress dialog with the button disabled. A status listener on the
 * command reacts only to its final status. It re-enables the button, then either takes the
 * progress handler's error path or shows a success alert whose OK runs onSuccess. A subclass
 * changes the command by overriding command() and keeps this confirmation and progress flow.
 */
package com.telvelix.phone.LibraryDomain.Utilites;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.telvelix.phone.LibraryDomain.Command.SwitchPlan;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidBindHelper;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.CentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureStatus;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.SimpleCommandCallbacks;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.R;

/**
 * Switches the account to a plan once the user confirms the price: SwitchPlan runs behind a
 * progress dialog with the button disabled; success shows an alert whose OK runs onSuccess, a
 * failure the progress handler's error alert.
 */
public class StandardPlanSwitchProtocol {
    /**
     * Protected so a subclass's command() can build its own input from them; myId holds whatever
     * identifier that command needs.
     */
    protected final Data myPayload;
    protected final AndroidBindHelper myBinder;
    protected final String myId;
    protected final String myAccessToken;
    private final ProgressDialogHandler myProgress;
    private final Activity myActivity;
    private final String myName;
    private final String myHumanPrice;
    private final Button myButton;

    public StandardPlanSwitchProtocol(Data payload, ProgressDialogHandler progress, Activity activity, AndroidBindHelper binder,
                                      String planExternalId, String accessToken, String name, String humanPrice, Button button) {
        myPayload = payload;
        myProgress = progress;
        myActivity = activity;
        myBinder = binder;
        myId = planExternalId;
        myAccessToken = accessToken;
        myName = name;
        myHumanPrice = humanPrice;
        myButton = button;
    }

    /** A new SwitchPlan with its input: the plan's id and the access token. */
    protected CentralizedCommand command() throws Exception {
        // A fresh command for each attempt. The id and token are put into the constructor's
        // payload, which becomes the PARAMS input.
        SwitchPlan command = myBinder.getFactory().create(SwitchPlan.class);
        command.genOrStoreInput(SwitchPlan.REQUIRED.PARAMS,
                myPayload.put(SwitchPlan.REQUIRED.IDs, myId).put(SwitchPlan.REQUIRED.ACCESS_TOKENs, myAccessToken));
        return command;
    }

    public void invoke(final Runnable onSuccess) {
        final ResourcesUtils res = ResourcesUtils.access(myActivity);
        final CommonBehaviorUtils behavior = CommonBehaviorUtils.of(myActivity);
        // Only the OK button starts the switch; back or a tap outside closes the alert and does
        // nothing else.
        behavior.makeSimpleOkAlert(res.getString(R.string.confirm_purchase),
                res.getString(R.string.confirm_purchase_message, myName, myHumanPrice), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) start(res, behavior, onSuccess);
                    }
                }).show();
    }

    private void start(final ResourcesUtils res, final CommonBehaviorUtils behavior, final Runnable onSuccess) {
        CentralizedCommand command;
        try {
            // If the command cannot be built, the progress handler's error path runs and nothing
            // is sent. The button stays enabled because it has not been disabled yet.
            command = command();
        } catch (Exception e) {
            e.printStackTrace();
            myProgress.dismiss(true);
            return;
        }
        // Enrolled before sysInvoke so no status change is missed.
        command.enrollNotices(new SimpleCommandCallbacks() {
            @Override
            public void onStatusChanged(ProcedureStatus was, ProcedureStatus now, CentralizedCommand cause) {
                // Intermediate statuses are ignored; only a finalized command re-enables the
                // button and shows a result.
                if (!cause.isFinalized()) return;
                myButton.setEnabled(true);
                if (now != ProcedureStatus.FINISHED) {
                    myProgress.dismiss(true);
                    return;
                }
                myProgress.dismiss();
                behavior.makeSimpleOkAlert(res.getString(R.string.purchase_confirmation),
                        res.getString(R.string.plan_add_successful, myName), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // onSuccess runs only from this OK; closing the alert any other
                                // way skips it.
                                onSuccess.run();
                            }
                        }).show();
            }
        });
        ProgressDialog dialog = new ProgressDialog(myActivity);
        dialog.setTitle(res.getString(R.string.switching_plan_for_prompt));
        dialog.setMessage(res.getString(R.string.switching_plan) + "...\n" + myName);
        // Not cancelable, so the user cannot hide the progress and press again while the command
        // runs; the disabled button guards the same case.
        dialog.setCancelable(false);
        myProgress.setProgressDialog(dialog);
        myProgress.show();
        myButton.setEnabled(false);
        command.sysInvoke();
    }
}
