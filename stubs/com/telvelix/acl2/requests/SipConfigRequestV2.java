// Stand-in for the maker's API client library (acl2): SIP settings for the app's GUID.
package com.telvelix.acl2.requests;

import android.content.Context;

public class SipConfigRequestV2 {
    private final String guid;

    public SipConfigRequestV2(Context context, String guid) {
        this.guid = guid;
    }

    public String getGuid() {
        return guid;
    }
}
