package com.telvelix.phone.LibraryDomain.Utilites;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

/**
 * Runs Granted when a permission is held; otherwise asks the user for it, when doRequest allows
 * and there is an activity to ask from.
 */
public abstract class ManagePermissions {
    private final String myPermission;

    public ManagePermissions(String permission) {
        myPermission = permission;
    }

    public abstract void Granted();

    public abstract boolean doRequest();

    public abstract Activity getActivity();

    public abstract int checkSelfPermission(String permission);

    public void exe() {
        if (checkSelfPermission(myPermission) == PackageManager.PERMISSION_GRANTED) {
            Granted();
        } else if (doRequest() && getActivity() != null) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{myPermission}, 0);
        }
    }
}
