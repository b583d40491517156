// Stand-in for the maker's API client library (acl2): names this device to the service.
package com.telvelix.acl2.requests;

import android.content.Context;

public class IdentificationRequest extends DeviceInfoRequest {
    public IdentificationRequest(Context context) {
        super(context);
    }
}
