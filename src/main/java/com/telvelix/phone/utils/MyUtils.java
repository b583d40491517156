/*
 * Shows the app's common dialogs and answers two permission questions. At most one progress dialog
 * is kept, in a static field: showing a new one first closes the old one, and
 * closeProgressBarDialog may be called at any time, even when nothing is shown. OK dialogs close
 * on their button. The non-cancellable ones also ignore the back key and touches outside.
 */
package com.telvelix.phone.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.widget.TextView;

/**
 * The app's common dialogs and permission checks.
 */
public class MyUtils {
    /**
     * Null whenever no progress dialog is open, including after closeProgressBarDialog.
     */
    private static ProgressDialog progressBarDialog;

    public static void showProgressBarDialog(Context context, String message) {
        closeProgressBarDialog();
        // The dialog has no title, an indeterminate spinner and cancelable false, so the back key
        // cannot dismiss it. Only closeProgressBarDialog ends it.
        progressBarDialog = ProgressDialog.show(context, null, message, true, false);
    }

    public static void closeProgressBarDialog() {
        if (progressBarDialog != null && progressBarDialog.isShowing()) {
            progressBarDialog.dismiss();
        }
        // The field is cleared even when the dialog was already gone, so the next show starts from
        // nothing.
        progressBarDialog = null;
    }

    public static void showOKDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss()).show();
    }

    public static void showNonCancellableOKDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss()).show();
    }

    public static void showNonCancellableOKDialog(Context context, int title, int message) {
        // Takes string resource ids and resolves them through the context before building the
        // dialog.
        showNonCancellableOKDialog(context, context.getString(title), context.getString(message));
    }

    /** An OK dialog whose message is followed by a link that opens in the browser. */
    public static void showOKDialogWithLink(Context context, String title, String message, String linkText, String url,
                                            LayoutInflater inflater) {
        TextView text = new TextView(inflater.getContext());
        // Converts 20 dp to pixels, for example 40 px at density 2.0. The bottom padding is 0
        // because the dialog's buttons follow.
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, 0);
        // The message, URL and link text are escaped, so their characters show as plain text. The
        // only markup is the two line breaks and the anchor.
        text.setText(Html.fromHtml(Html.escapeHtml(message) + "<br><br><a href=\"" + Html.escapeHtml(url) + "\">"
                + Html.escapeHtml(linkText) + "</a>"));
        // Without LinkMovementMethod the anchor would be drawn but would not open when tapped.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        new AlertDialog.Builder(context).setTitle(title).setView(text)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss()).show();
    }

    /** Whether the app may change system settings (granted by the user from Android M on). */
    public static boolean checkWriteSettingsPermissionStatus(Context context) {
        // Before Android M this permission is granted at install, so the answer is true without
        // asking Settings.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    /** Whether the device has the settings screen that grants Do Not Disturb access. */
    public static boolean checkAccessNotificationPolicyPermissionActivityExists(Context context) {
        // resolveActivity returns null when no installed activity handles this settings action.
        return new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS).resolveActivity(context.getPackageManager()) != null;
    }
}
