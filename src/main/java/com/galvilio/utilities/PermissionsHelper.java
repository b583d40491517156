package com.galvilio.utilities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionsHelper
{
    public interface WriteSettingsCallback
    {
        public void writeSettingsStatus(Status status);
    }

    public enum Status
    {
        Granted,
        Requesting,
        Denied,
        DeniedNeverAskAgain
    }

    /**
     * Guards writeSettingsCallback and writeSettingsPoller. A poller reports only while it is
     * still the registered poller.
     */
    private static final Object permissionsLock = new Object();
    private static WriteSettingsCallback writeSettingsCallback;
    private static Thread writeSettingsPoller;

    /**
     * Returns true if a permission is granted. False otherwise.
     */
    public static boolean hasPermission(Context context, String permission)
    {
        return (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns true if all the permissions in the array permissions[] are granted
     */
    public static boolean hasPermissions(Context context, String[] permissions)
    {
        // An empty array counts as all granted.
        for(int i = 0; i < permissions.length; i++)
        {
            if(!hasPermission(context, permissions[i]))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true if the receiver should NEVER be prompted for the permissions again.
     */
    public static boolean neverAskAgain(Activity activity, String[] permissions)
    {
        boolean permNeeded;
        List<String> neverAskList = new ArrayList<String>();
        for(int i = 0; i < permissions.length; i++)
        {
            permNeeded = !hasPermission(activity, permissions[i]);

            if(permNeeded)
            {
                neverAskList.add(permissions[i]);
            }
        }

        if(neverAskList.isEmpty())
        {
            // if there is no permission that's needed,
            // all permissions MUST have been granted.
            return false;
        }
        else
        {
            // Before M, runtime requests do not exist, so a missing permission can never be
            // granted by asking.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                return true;
            }

            for(int i = 0; i < neverAskList.size(); i++)
            {
                final String permission = neverAskList.get(i);
                if(ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
                {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * If the status returned is Granted, or DeniedNeverAskAgain, no callback will occur. Otherwise, the result will be delivered to the activity's onRequestPermissionsResult
     */
    public static <Parent extends Activity & ActivityCompat.OnRequestPermissionsResultCallback> Status request(Parent context, String[] permissions, int requestId)
    {
        // Only the missing permissions are requested. An empty array returns Granted.
        List<String> permList = new ArrayList<String>();
        for(int i = 0; i < permissions.length; i++)
        {
            if(!hasPermission(context, permissions[i]))
            {
                permList.add(permissions[i]);
            }
        }
        if(permList.isEmpty())
        {
            return Status.Granted;
        }
        else
        {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                return Status.DeniedNeverAskAgain;
            }

            ActivityCompat.requestPermissions(context, permList.toArray(new String[permList.size()]), requestId);

            return Status.Requesting;
        }
    }

    /**
     * Converts the stuff sent to the callback when the user reacts to the permission request into a single Status
     */
    public static Status convertResult(Activity context, String[] permissions, int grantResults[])
    {
        // Empty arrays give Granted. The never-ask check runs after the user answered, so it
        // reflects that answer.
        if(permissions.length != grantResults.length)
        {
            throw new IllegalArgumentException("permissions and grantResults have different lengths");
        }

        // Did we get the permissions?
        boolean permGranted = true;
        for(int i = 0; i < permissions.length; i++)
        {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
            {
                permGranted = false;
                break;
            }
        }

        // Did they choose never ask again?
        boolean neverAskAgain = PermissionsHelper.neverAskAgain(context, permissions);

        // Status?
        if(permGranted)
        {
            return Status.Granted;
        }
        else if (!permGranted && !neverAskAgain)
        {
            return Status.Denied;
        }
        else
        {
            return Status.DeniedNeverAskAgain;
        }
    }

    /**
     * pollTimeInSeconds is the total time to wait, not the polling rate. FLAG_ACTIVITY_NEW_TASK is
     * needed because context may not be an Activity.
     */
    public static void requestWriteSettingsPermission(Context context, WriteSettingsCallback callback, int pollTimeInSeconds)
    {
        Intent i = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
        i.setData(Uri.parse("package:" + context.getPackageName()));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);

        // Spawn a thread that polls every 1/2 a second to find out whether the permission was granted.
        pollWriteSettingsPermission(context, callback, pollTimeInSeconds);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void pollWriteSettingsPermission(final Context context, WriteSettingsCallback writeSettingsCallback, final int timeout)
    {
        // The old poller is joined outside the lock. It takes permissionsLock as it finishes, so
        // joining while holding the lock would block both threads.
        Thread oldPollerThread = null;
        synchronized(permissionsLock)
        {
            // Drop any previously registered callback
            PermissionsHelper.writeSettingsCallback = null;

            // If we have an old poller thread,
            if(writeSettingsPoller != null)
            {
                // Remember it so we can wait for it
                oldPollerThread = writeSettingsPoller;

                // Stop it
                writeSettingsPoller = null;
                oldPollerThread.interrupt();
            }
        }

        // If we have an old poller thread,
        if(oldPollerThread != null)
        {
            try
            {
                // Wait for it to finish
                oldPollerThread.join();
            }
            catch(InterruptedException e)
            {
            }
        }

        // Lock again
        synchronized(permissionsLock)
        {
            // Start a new poller
            PermissionsHelper.writeSettingsCallback = writeSettingsCallback;

            writeSettingsPoller = new Thread()
            {
                @Override
                public void run()
                {
                    final long startTime = System.currentTimeMillis();

                    // The loop ends as soon as a newer poller replaces this one.
                    while(PermissionsHelper.writeSettingsPoller == this)
                    {
                        try
                        {
                            // Wait a bit
                            Thread.sleep(500);
                        }
                        catch(InterruptedException e)
                        {
                            // Stop if we were interrupted.
                            break;
                        }

                        // Catches an interrupt that arrives after sleep has returned.
                        if(this.isInterrupted())
                        {
                            break;
                        }

                        if(System.currentTimeMillis() - startTime > (timeout * 1000))
                        {
                            break;
                        }

                        // Did they give us permission?
                        if(Settings.System.canWrite(context))
                        {
                            break;
                        }
                    }

                    // We're done
                    final boolean permGranted = Settings.System.canWrite(context);

                    // We are not really sure why we stopped, use a synchronized block, and check that we are still the official poller thread
                    synchronized(PermissionsHelper.permissionsLock)
                    {
                        // Were we interrupted?
                        if(PermissionsHelper.writeSettingsPoller == this)
                        {
                            // We can proceed ONLY if we are not interrupted and someone has a callback to send this to.
                            if(PermissionsHelper.writeSettingsCallback != null)
                            {
                                // The callback runs on the poller thread with permissionsLock
                                // held, not on the main thread.
                                PermissionsHelper.writeSettingsCallback.writeSettingsStatus(permGranted ? Status.Granted : Status.Denied);
                            }
                        }
                    }
                }
            };

            writeSettingsPoller.start();
        }
    }

    /**
     * Only builds the intent. The caller has to start it.
     */
    public static Intent requestUsageMonitoringPermission()
    {
        return new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasUsageMonitoringPermission(Context context)
    {
        AppOpsManager appOps = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());
        // Any other mode, including MODE_DEFAULT, counts as not allowed.
        return mode == AppOpsManager.MODE_ALLOWED;
    }
}
