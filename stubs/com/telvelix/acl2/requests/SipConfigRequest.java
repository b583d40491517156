// Stand-in for the maker's API client library (acl2): SIP settings for this device.
package com.telvelix.acl2.requests;

import android.content.Context;

public class SipConfigRequest extends DeviceInfoRequest {
    public SipConfigRequest(Context context) {
        super(context);
    }
}
