// Stand-in for the maker's API client library (acl2): registers a push token for the app's GUID.
package com.telvelix.acl2.requests;

import android.content.Context;

import com.telvelix.acl2.model.PushDeviceType;

public class RegisterPushTokenRequestV2 {
    private final String pushToken;
    private final String guid;

    public RegisterPushTokenRequestV2(Context context, String pushToken, PushDeviceType pushDeviceType, String guid) {
        this.pushToken = pushToken;
        this.guid = guid;
    }

    public String getPushToken() {
        return pushToken;
    }

    public String getGUID() {
        return guid;
    }
}
