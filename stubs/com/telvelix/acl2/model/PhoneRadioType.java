// Stand-in for the maker's API client library (acl2): the radio a phone uses.
package com.telvelix.acl2.model;

public enum PhoneRadioType {
    PHONE_TYPE_CDMA, PHONE_TYPE_GSM
}
