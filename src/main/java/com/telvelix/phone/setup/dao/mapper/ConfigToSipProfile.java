package com.telvelix.phone.setup.dao.mapper;

import android.content.Context;

import com.telvelix.acl2.model.SipConfig;
import com.telvelix.phone.utils.numbers.PhoneNumberFormatter;

/**
 * Turns the back end's SIP config into the app's SIP profile: the account (the line's number in
 * SIP form) at the config's server, kept in shared preferences.
 */
public class ConfigToSipProfile {
    public static final String STORE = "sip_profile";

    public static void convertAndSave(Context context, SipConfig config) {
        context.getSharedPreferences(STORE, Context.MODE_PRIVATE).edit()
                .putString("username", PhoneNumberFormatter.formatForSip(config.getPhoneNumber(), config.getCountry()))
                .putString("display_name", PhoneNumberFormatter.formatForUI(config.getPhoneNumber(), config.getCountry()))
                .putString("server", config.getServer())
                .putString("domain_app_url", config.getDomainAppUrl())
                .putString("external_id", config.getExternalId())
                .apply();
    }
}
