// Stand-in for the maker's API client library (acl2): registers a push token for this device.
package com.telvelix.acl2.requests;

import android.content.Context;

import com.telvelix.acl2.model.PushDeviceType;

public class RegisterPushTokenRequest extends DeviceInfoRequest {
    private final String pushToken;
    private final PushDeviceType pushDeviceType;

    public RegisterPushTokenRequest(Context context, String pushToken, PushDeviceType pushDeviceType) {
        super(context);
        this.pushToken = pushToken;
        this.pushDeviceType = pushDeviceType;
    }

    public String getPushToken() {
        return pushToken;
    }

    public PushDeviceType getPushDeviceType() {
        return pushDeviceType;
    }
}
