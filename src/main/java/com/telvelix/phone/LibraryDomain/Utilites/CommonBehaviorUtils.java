package com.telvelix.phone.LibraryDomain.Utilites;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

/**
 * What every account screen does alike: screen reports, the task description, and simple alerts
 * that close with their screen.
 */
public class CommonBehaviorUtils {
    private final Context myContext;
    private final Activity myActivity;
    private final ArrayList<AlertDialog> myDialogs = new ArrayList<>();

    private CommonBehaviorUtils(Context context, Activity activity) {
        myContext = context;
        myActivity = activity;
    }

    public static CommonBehaviorUtils of(Activity activity) {
        return of(activity, activity);
    }

    /** A null context means the activity's. */
    public static CommonBehaviorUtils of(Context context, Activity activity) {
        return new CommonBehaviorUtils(context == null ? activity : context, activity);
    }

    /** The screen shows in the recent-tasks list with the account label, icon and colour. */
    public void OnCreateView() {
        ResourcesUtils.access(myActivity).setMainTaskDescription();
    }

    /** Nothing to redo when the screen comes back. */
    public void OnResume() {
    }

    /** Alerts stay up while the screen is stopped. */
    public void OnStop() {
    }

    /** Closes the alerts made here that are still showing. */
    public void OnDestroy() {
        for (AlertDialog dialog : myDialogs) {
            if (dialog.isShowing()) dialog.dismiss();
        }
        myDialogs.clear();
    }

    /** Reports the screen as an analytics screen view. */
    public void reportScreen(String screenName) {
        Bundle params = new Bundle();
        params.putString("screen_name", screenName);
        FirebaseAnalytics.getInstance(myContext).logEvent("screen_view", params);
    }

    /** An alert with an OK button; the listener hears it (back or a tap outside declines). */
    public AlertDialog makeSimpleOkAlert(String title, String message, DialogInterface.OnClickListener listener) {
        return keep(new AlertDialog.Builder(myActivity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener).create());
    }

    /** An alert without buttons, for the caller to add them. */
    public AlertDialog makeSimpleOkAlert(String title, String message) {
        return keep(new AlertDialog.Builder(myActivity).setTitle(title).setMessage(message).create());
    }

    /** An alert with an OK button that only closes it; a title of 0 means none. */
    public AlertDialog makeSimpleOkAlert(int titleRes, int messageRes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(myActivity).setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, null);
        if (titleRes != 0) builder.setTitle(titleRes);
        return keep(builder.create());
    }

    private AlertDialog keep(AlertDialog dialog) {
        myDialogs.add(dialog);
        return dialog;
    }
}
