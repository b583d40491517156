package com.galvilio.utilities;

/**
 * This is simply a collection of string for preferences component so that they don't conflict unintentionally
 */
public class GalvilioSharedPreferences
{
    /**
     * These values name stored preference data. Changing one leaves data saved under the old name
     * unreachable.
     */
    public static final String SERVICE_API_HELPER = "servicePrefs";
    public static final String INSTALL_DATA = "com.galvilio_installData";
    public static final String SUBSCRIBER_ID = "com.galvilio_subscriberID";
    public static final String KEY_VALUE_STORE = "keyValueStoreFile";
    public static final String ANALYTICS_DATA = "analyticsData";
}
