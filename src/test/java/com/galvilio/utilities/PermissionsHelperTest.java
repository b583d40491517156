/*
 * Checks PermissionsHelper against Robolectric's activity and package-manager shadows. request
 * asks only for the permissions not yet granted, passes the caller's request code through, and
 * reports Granted once all are held. convertResult maps a denial to Denied or DeniedNeverAskAgain,
 * depending on whether the platform would still show a rationale.
 */
package com.galvilio.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionsHelperTest {
    private static final String[] BOTH = {Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO};

    @Test
    public void requestAsksOnlyForWhatIsMissingAndConvertsTheAnswer() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // With one of the two granted, request must return Requesting and ask only for the other.
        shadow.grantPermissions(Manifest.permission.READ_CONTACTS);

        assertEquals(PermissionsHelper.Status.Requesting, PermissionsHelper.request(activity, BOTH, 7));
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO},
                shadow.getLastRequestedPermission().requestedPermissions);
        assertEquals(7, shadow.getLastRequestedPermission().requestCode);

        String[] asked = {Manifest.permission.RECORD_AUDIO};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // A denial while the rationale would still be shown means the user can be asked again;
        // once the rationale flag is false, the same denial reads as never ask again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        assertEquals(PermissionsHelper.Status.Denied, PermissionsHelper.convertResult(activity, asked, denied));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, false);
        assertEquals(PermissionsHelper.Status.DeniedNeverAskAgain, PermissionsHelper.convertResult(activity, asked, denied));

        shadow.grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(PermissionsHelper.Status.Granted, PermissionsHelper.request(activity, BOTH, 7));
    }
}
