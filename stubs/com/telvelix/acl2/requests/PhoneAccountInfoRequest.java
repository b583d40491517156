// Stand-in for the maker's API client library (acl2): account details; without a context no device ids are sent.
package com.telvelix.acl2.requests;

import android.content.Context;

public class PhoneAccountInfoRequest extends DeviceInfoRequest {
    public PhoneAccountInfoRequest() {
    }

    public PhoneAccountInfoRequest(Context context) {
        super(context);
    }
}
