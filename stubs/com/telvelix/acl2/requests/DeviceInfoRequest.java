// Stand-in for the maker's API client library (acl2): base of the requests that name the device by its
// telephony ids (IMEI/MEID and SIM serial) and radio type. Ids the app may not read stay null.
package com.telvelix.acl2.requests;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.telvelix.acl2.model.PhoneRadioType;

public abstract class DeviceInfoRequest {
    private String deviceId;
    private String deviceSid;
    private PhoneRadioType phoneRadioType;

    protected DeviceInfoRequest() {
    }

    protected DeviceInfoRequest(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        phoneRadioType = tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA
                ? PhoneRadioType.PHONE_TYPE_CDMA : PhoneRadioType.PHONE_TYPE_GSM;
        try {
            deviceId = tm.getDeviceId();
            deviceSid = tm.getSimSerialNumber();
        } catch (SecurityException e) {
            // Without READ_PHONE_STATE (or from API 29 on) the ids are not readable.
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceSid() {
        return deviceSid;
    }

    public PhoneRadioType getPhoneRadioType() {
        return phoneRadioType;
    }
}
