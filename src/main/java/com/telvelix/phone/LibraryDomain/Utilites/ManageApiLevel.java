package com.telvelix.phone.LibraryDomain.Utilites;

import android.os.Build;

/**
 * Picks code by API level: the handler of the highest level the device runs that handles the call
 * (returns true), else fallback.
 */
public abstract class ManageApiLevel {

    public boolean on23() {
        return false;
    }

    public abstract boolean fallback();

    public void doHighest() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && on23()) return;
        fallback();
    }
}
