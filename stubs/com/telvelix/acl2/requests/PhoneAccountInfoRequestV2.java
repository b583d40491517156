// Stand-in for the maker's API client library (acl2): account details for the app's GUID; the caller sends the GUID.
package com.telvelix.acl2.requests;

import android.content.Context;

public class PhoneAccountInfoRequestV2 {
    public PhoneAccountInfoRequestV2(Context context, String guid) {
    }
}
