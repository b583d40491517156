package com.telvelix.phone.utils;

import com.telvelix.acl2.model.Country;
import com.telvelix.acl2.model.SipConfig;

import java.util.Locale;

public class CallsUtils {
    /** The country of the user's line (from its SIP config), else of the device's locale, else US. */
    public static Country getCountry() {
        SipConfig config = DataStore.get(DataStore.Key.SIP_CONFIG);
        if (config != null && config.getCountry() != null) {
            return config.getCountry();
        }
        try {
            return Country.getCountryFromEnumName(Locale.getDefault().getCountry());
        } catch (Country.UnrecognizedCountryNameException e) {
            return Country.US;
        }
    }
}
