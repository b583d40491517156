/*
 * Reports facts about the installed app and the device. The version code and name come from the
 * package manager's entry for this package, with 0 and null when that entry cannot be found. The
 * Android id, SIM serial, manufacturer and model, and radio type come from secure settings, the
 * telephony service and Build fields.
 */
package com.telvelix.phone.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.telvelix.acl2.model.PhoneRadioType;
import com.telvelix.phone.FpopApp;

public class DeviceIdUtil {
    public static Integer getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // A failed lookup gives 0 rather than null, so callers can compare the code as a number.
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? null : info.versionName;
    }

    /** The Android id of this device and user. */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The SIM's serial number, or null when the app may not read it. */
    public static String getDeviceICCID(Context context) {
        // Android throws SecurityException when the app lacks the permission this call requires,
        // and the caller then gets null.
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getDeviceName() {
        // The manufacturer and model are joined by one space, for example manufacturer "Acme" and
        // model "X1" give "Acme X1".
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** The phone's radio, or null for a device with none (a tablet). */
    public static PhoneRadioType getDevicePhoneType() {
        switch (((TelephonyManager) FpopApp.getAppContext().getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType()) {
            case TelephonyManager.PHONE_TYPE_CDMA:
                return PhoneRadioType.PHONE_TYPE_CDMA;
            case TelephonyManager.PHONE_TYPE_GSM:
                return PhoneRadioType.PHONE_TYPE_GSM;
            // Every other type, such as PHONE_TYPE_NONE or PHONE_TYPE_SIP, gives null.
            default:
                return null;
        }
    }

    /**
     * Flags 0 ask for the basic entry only, which is enough for versionCode and versionName.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
