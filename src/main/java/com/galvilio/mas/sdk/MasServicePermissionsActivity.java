/*
 * Runs one permission request for the MAS service, reports the outcome to
 * MasService.permissionsHandler, then finishes. The intent carries a String array of permissions.
 * If its first entry is WRITE_SETTINGS, onResume shows a dialog. Pressing Continue hands off to
 * PermissionsHelper.requestWriteSettingsPermission, and closing the dialog without Continue
 * reports failure. Any other array goes to PermissionsHelper.request, and a status that is neither
 * granted nor denied is left to onRequestPermissionsResult. Every path ends with
 * permissionsRequestComplete or writeSettingsPermissionsGranted on the handler, followed by
 * finish().
 */
package com.galvilio.mas.sdk;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import android.view.Window;

import com.galvilio.utilities.ObjectUtils;
import com.galvilio.utilities.PermissionsHelper;

/**
 * TargetApi only tells lint that API 23 calls are expected here; it adds no version check at
 * runtime.
 */
@TargetApi(Build.VERSION_CODES.M)
public class MasServicePermissionsActivity extends Activity
                                           implements ActivityCompat.OnRequestPermissionsResultCallback
{
    /**
     * The key to the extra that contains a String array of permissions to request.
     */
    public static final String PERMISSIONS_EXTRA = "MasServicePermissions";

    /**
     * A requestCode used when requesting permissions.
     */
    protected static final int PERMISSIONS_REQUEST_CODE = 1;

    /** The timeout to wait for WRITE_SETTINGS permission. */
    private static final int writeSettingsTimeout = 60;

    /**
     * List of permissions to request.
     */
    private String[] permissions = null;

    /**
     * Set once Continue is pressed. A one-element array, kept across resumes, so that both
     * listeners of each dialog share it and closing the dialog shown again after the settings
     * screen leaves the outcome to the WRITE_SETTINGS callback. Both listeners lock on it.
     */
    private final boolean continueClicked[] = new boolean[] { false };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        //No need for a title bar
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView, because Android throws once content has
        // been added to the window.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.permissions);

        //Getting the permissions data out of the Intent
        permissions = getIntent().getStringArrayExtra(PERMISSIONS_EXTRA);

        // A null or empty extra throws here, so onResume can read permissions[0] without its own
        // check.
        if (permissions == null || permissions.length == 0) {
            throw new NullPointerException("No permissions passed in the intent");
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Only the first entry picks the branch, so any further entries are ignored on the
        // WRITE_SETTINGS path; MasServicePermissionsHandler sends WRITE_SETTINGS as a one-element
        // array.
        if (ObjectUtils.equals(permissions[0], Manifest.permission.WRITE_SETTINGS)) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    synchronized (continueClicked) {
                        // The flag is set before the dismiss call below, so the dismiss listener
                        // sees it and leaves reporting to the callback.
                        continueClicked[0] = true;

                        PermissionsHelper.WriteSettingsCallback callback
                                = new PermissionsHelper.WriteSettingsCallback()
                        {
                            @Override
                            public void writeSettingsStatus(PermissionsHelper.Status status)
                            {
                                // Granted moves on to the dangerous permissions through the
                                // handler, and any other status is reported as not granted.
                                if (status == PermissionsHelper.Status.Granted) {
                                    MasService.permissionsHandler.writeSettingsPermissionsGranted(
                                        MasServicePermissionsActivity.this.getApplicationContext()
                                    );
                                }
                                else {
                                    MasService.permissionsHandler.permissionsRequestComplete(
                                        MasServicePermissionsActivity.this.getApplicationContext(),
                                        false
                                    );
                                }

                                // The callback finishes the activity itself, whichever branch ran.
                                MasServicePermissionsActivity.this.finish();
                            }
                        };

                        // writeSettingsTimeout (60) is passed as it stands; PermissionsHelper
                        // decides its unit and what happens when it runs out.
                        PermissionsHelper.requestWriteSettingsPermission(
                            MasServicePermissionsActivity.this.getApplicationContext(),
                            callback,
                            writeSettingsTimeout
                        );

                        // Dismissing fires dismissListener, which returns at once because
                        // continueClicked[0] is already true.
                        dialog.dismiss();
                    }
                }
            };

            DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    synchronized (continueClicked) {
                        // Past this check the dialog was closed without Continue, for example by
                        // the back key, so the request ends as not granted.
                        if (continueClicked[0]) {
                            return;
                        }

                        MasService.permissionsHandler.permissionsRequestComplete(
                            MasServicePermissionsActivity.this.getApplicationContext(),
                            false
                        );

                        MasServicePermissionsActivity.this.finish();
                    }
                }
            };

            // A new dialog is built on every resume, including the resume after the system
            // settings screen.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.write_settings_permissions_title);
            builder.setMessage(R.string.write_settings_permissions_message);

            builder.setPositiveButton(R.string.write_settings_permissions_button_continue, listener);
            builder.setOnDismissListener(dismissListener);

            AlertDialog alert = builder.create();

            alert.show();
        }
        else {
            // A result of Granted or a denial is settled here. Any other status means the system
            // prompt is showing, and the answer arrives in onRequestPermissionsResult.
            PermissionsHelper.Status status = PermissionsHelper.request(this, permissions, PERMISSIONS_REQUEST_CODE);

            if (status == PermissionsHelper.Status.Granted) {
                MasService.permissionsHandler.permissionsRequestComplete(this, true);
                finish();
            }
            else if (status == PermissionsHelper.Status.Denied || status == PermissionsHelper.Status.DeniedNeverAskAgain)
            {
                MasService.permissionsHandler.permissionsRequestComplete(this, false);
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results for any other request code are ignored, so only the request made in onResume is
        // handled.
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            // convertResult folds the per-permission grantResults into one status, and only
            // Granted counts as success.
            PermissionsHelper.Status status = PermissionsHelper.convertResult(this, permissions, grantResults);

            MasService.permissionsHandler.permissionsRequestComplete(this,
                    status == PermissionsHelper.Status.Granted ? true : false);
            finish();
        }
    }
}
