/*
 * Finds the device's postal code. After checking coarse location permission, it picks the newest
 * last-known fix among the enabled providers and asks the platform Geocoder for one address there.
 * Every failure along the way gives null rather than an exception.
 */
package com.telvelix.phone.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;

/**
 * Where the device is, from the last location Android knows.
 */
public class Locator {
    /** The postal code of the last known location; null without permission, location or geocoder. */
    public String getZipCode(Context context) {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // getProviders(true) lists only enabled providers. The newest fix by time wins: fixes from
        // times 1000 and 5000 keep the one from 5000.
        for (String provider : lm.getProviders(true)) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        if (best == null || !Geocoder.isPresent()) {
            return null;
        }
        try {
            // getFromLocation blocks the calling thread while it looks the address up, and only
            // the first of at most one result is read.
            List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
            return found == null || found.isEmpty() ? null : found.get(0).getPostalCode();
        } catch (Exception e) {
            Log.w("Locator", "no address for the location", e);
            return null;
        }
    }
}
