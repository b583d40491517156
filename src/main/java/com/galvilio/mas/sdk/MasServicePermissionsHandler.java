package com.galvilio.mas.sdk;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.provider.Settings;

import com.galvilio.utilities.PermissionsHelper;
import com.galvilio.utilities.logger.Logger;

/**
 * Handles MasService's required permissions.
 */
public class MasServicePermissionsHandler
{
    // The tag used to mark log entries.
    private static final String TAG = MasServicePermissionsHandler.class.getName();

    /** The dangerous permissions required by the SDK. */
    private static final String[] requiredPermissions = new String[]{};

    /**
     * Checks whether all required permissions are granted.
     * @param context The Android context.
     * @return <code>true</code> if all required permissions are granted.
     */
    public static boolean hasPermissions(Context context)
    {
        // WRITE_SETTINGS is checked first; the dangerous list is currently empty.
        return !needToRequestWriteSettingsPermission(context)
                && PermissionsHelper.hasPermissions(context, requiredPermissions);
    }

    /**
     * @param context the Android context.
     * @return true if the Android version is 6.0, the app's target SDK is 23 or higher (or unknown)
     *              and WRITE_SETTINGS is not granted.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static boolean needToRequestWriteSettingsPermission(Context context)
    {
        // -1 marks an unknown target; a failed lookup is treated like a target of 23 or higher, so
        // the check still applies.
        int targetVersion = -1;

        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);

            if (info != null) {
                targetVersion = info.targetSdkVersion;
            }
        }
        catch (Exception ignored) {}

        // The release must equal "6.0" exactly: "6.0.1" or any later release returns false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            // Android M
            && "6.0".equals(Build.VERSION.RELEASE)
            // Target version is 23 or higher, or not known
            && (targetVersion >= Build.VERSION_CODES.M || targetVersion < 0)
            && !Settings.System.canWrite(context);
    }

    /**
     * Builds a log-only list, e.g. {"A", "B"} gives "A, B"; an empty list gives "none".
     */
    private static String getDangerousPermissionsString()
    {
        StringBuilder result = new StringBuilder();

        for (String perm : requiredPermissions) {
            if (result.length() > 0) {
                result.append(", ");
            }

            result.append(perm);
        }

        if (result.length() == 0) {
            return "none";
        }

        return result.toString();
    }

    /**
     * Starts permissions request mechanism.
     * Asks the user to grant WRITE_SETTINGS or dangerous permissions,
     * if they were not granted yet.
     */
    public final void startPermissionsRequest(Context context)
    {
        Logger.d(TAG, "Starting permissions request");

        // WRITE_SETTINGS goes first; once granted, writeSettingsPermissionsGranted continues with
        // the dangerous permissions.
        if (needToRequestWriteSettingsPermission(context)) {
            Logger.d(TAG, "Requesting WRITE_SETTINGS permission");
            requestWriteSettingsPermission(context);
        }
        else if (!PermissionsHelper.hasPermissions(context, requiredPermissions)) {
            Logger.d(TAG, "Requesting dangerous permissions: " + getDangerousPermissionsString());
            requestDangerousPermissions(context, requiredPermissions);
        }
        else {
            Logger.d(TAG, "Permissions already granted");
            permissionsRequestComplete(context, true);
        }
    }

    /**
     * Called when the WRITE_SETTINGS permission is granted.
     * Proceeds with the dangerous permissions.
     */
    public final void writeSettingsPermissionsGranted(Context context)
    {
        Logger.d(TAG, "WRITE_SETTINGS permission granted");

        if (PermissionsHelper.hasPermissions(context, requiredPermissions)) {
            Logger.d(TAG, "Dangerous permissions already granted");
            permissionsRequestComplete(context, true);
        }
        else {
            Logger.d(TAG, "Requesting dangerous permissions: " + getDangerousPermissionsString());
            requestDangerousPermissions(context, requiredPermissions);
        }
    }

    /**
     * Called when the permissions request is completed.
     * Default implementation starts the MAS service, whether or not the permissions were granted.
     * @param context The Android context
     * @param allGranted <code>true</code> if all required permissions were granted.
     */
    public void permissionsRequestComplete(Context context, boolean allGranted)
    {
        // Subclasses may override this; the default starts the service even when allGranted is
        // false.
        Logger.d(TAG, "Permissions " + (allGranted ? "" : "not ") + "granted; starting MasService");
        startMasService(context);
    }

    /**
     * This method starts the MAS service.
     */
    public final void startMasService(Context context)
    {
        Logger.d(TAG, "Starting MAS service");
        MasService.startAsConfigured(context);
    }

    /**
     * Asks the user to grant required dangerous permissions.
     */
    public void requestDangerousPermissions(Context context, String[] permissions)
    {
        Logger.d(TAG, "Starting dangerous permissions request activity");
        Intent intent = new Intent(context, MasServicePermissionsActivity.class);
        // NEW_TASK lets a non-Activity context, such as a service, start the activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(MasServicePermissionsActivity.PERMISSIONS_EXTRA, permissions);
        context.startActivity(intent);
    }

    public void requestWriteSettingsPermission(Context context)
    {
        Logger.d(TAG, "Starting WRITE_SETTINGS permission request activity");
        Intent intent = new Intent(context, MasServicePermissionsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The activity treats WRITE_SETTINGS specially only as the first entry, so it is sent
        // alone.
        intent.putExtra(MasServicePermissionsActivity.PERMISSIONS_EXTRA,
                new String[]{ Manifest.permission.WRITE_SETTINGS });
        context.startActivity(intent);
    }
}
