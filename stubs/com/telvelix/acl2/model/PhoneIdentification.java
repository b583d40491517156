// Stand-in for the maker's API client library (acl2): what kind of customer a device belongs to.
package com.telvelix.acl2.model;

public class PhoneIdentification {
    public enum DeviceInfo {
        PHONE_ACCOUNT, PHONE_ACCOUNT_BYOD, PHONE_NO_ACCOUNT, OTT
    }

    private DeviceInfo deviceInfo;

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
