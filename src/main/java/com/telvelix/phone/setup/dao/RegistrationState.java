package com.telvelix.phone.setup.dao;

/**
 * The step the device's setup has reached (kept in DataStore as REGISTRATION_STATE).
 */
public enum RegistrationState {
    IDENTIFYING, CONFIGURING, REGISTERING_GOOGLE_PUSH, REGISTERING_FP_PUSH, INIT_ACCOUNT_DATA, SETUP_COMPLETE,
    CHECKING_APP_VERSION
}
