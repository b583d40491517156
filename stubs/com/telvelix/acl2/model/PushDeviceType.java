// Stand-in for the maker's API client library (acl2): kinds of device a push token is registered for.
package com.telvelix.acl2.model;

public enum PushDeviceType {
    OTT_ANDROID, FPOP_PHONE
}
