// Stand-in for the maker's API client library (acl2): what an account is used for.
package com.telvelix.acl2.model;

public enum UseType {
    HOME, PHONE, PHONE_OTT, WIRELESS, SIMCARD, SIM_DATA
}
