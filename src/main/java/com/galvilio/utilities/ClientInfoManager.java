/*
 * Two preference files are used. One holds the generated install id; the other holds the
 * subscriber id, environment and customer id, whose getters return null until set. Every write
 * uses commit(), so it is on disk when the setter returns. Device model and OS family are read
 * from build constants, not stored.
 */
package com.galvilio.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

/**
 * Client identity reported to the back-end: a per-install id and the ids the app sets, kept in
 * the app's preferences so that every process sees them.
 */
public class ClientInfoManager
{
    private static final String INSTALL_ID_KEY = "installId";
    private static final String SUBSCRIBER_ID_KEY = "subscriberId";
    private static final String ENVIRONMENT_KEY = "environment";
    private static final String CUSTOMER_ID_KEY = "customerId";

    private final SharedPreferences installData;
    private final SharedPreferences subscriberData;

    public ClientInfoManager(Context context) {
        // MODE_PRIVATE limits both files to this app's user id.
        installData = context.getSharedPreferences(GalvilioSharedPreferences.INSTALL_DATA, Context.MODE_PRIVATE);
        subscriberData = context.getSharedPreferences(GalvilioSharedPreferences.SUBSCRIBER_ID, Context.MODE_PRIVATE);
    }

    /**
     * Generated on first use and kept until the app's data is cleared.
     */
    public synchronized String getInstallId() {
        // synchronized so two threads on this object cannot each find no id and store different
        // UUIDs. The first call stores a random UUID, and later calls read it back.
        String id = installData.getString(INSTALL_ID_KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // The result of commit() is ignored; the generated id is returned even if the write
            // failed.
            installData.edit().putString(INSTALL_ID_KEY, id).commit();
        }
        return id;
    }

    public String getSubscriberId() {
        return subscriberData.getString(SUBSCRIBER_ID_KEY, null);
    }

    public void setSubscriberId(String subscriberId) {
        // Passing null removes the key, so getSubscriberId() returns null again; the same holds
        // for the other setters.
        subscriberData.edit().putString(SUBSCRIBER_ID_KEY, subscriberId).commit();
    }

    public String getEnvironment() {
        return subscriberData.getString(ENVIRONMENT_KEY, null);
    }

    public void setEnvironment(String environment) {
        subscriberData.edit().putString(ENVIRONMENT_KEY, environment).commit();
    }

    public String getCustomerId() {
        return subscriberData.getString(CUSTOMER_ID_KEY, null);
    }

    public void setCustomerId(String customerId) {
        subscriberData.edit().putString(CUSTOMER_ID_KEY, customerId).commit();
    }

    public String getDeviceModel() {
        // Manufacturer and model joined with one space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getOsFamily() {
        return "Android";
    }
}
