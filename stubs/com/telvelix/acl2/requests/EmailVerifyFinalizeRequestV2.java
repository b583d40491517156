// Stand-in for the maker's API client library (acl2): as EmailVerifyFinalizeRequest, with the app's GUID in place
// of the device serial.
package com.telvelix.acl2.requests;

import android.content.Context;

import com.telvelix.acl2.model.OAuthTokenWithPhoneNumber;
import com.telvelix.acl2.requests.auth.TokenBasedRequest;

public class EmailVerifyFinalizeRequestV2 extends TokenBasedRequest<OAuthTokenWithPhoneNumber> {
    private final String email;
    private final String password;
    private final String verificationCode;
    private final String guid;
    private final String campaignTracker;
    private final String custom;

    public EmailVerifyFinalizeRequestV2(Context context, String email, String password, String guid, String referrer) {
        this(context, email, password, null, guid, referrer);
    }

    public EmailVerifyFinalizeRequestV2(Context context, String email, String password, String verificationCode, String guid, String referrer) {
        this.email = email;
        this.password = password;
        this.verificationCode = verificationCode;
        this.guid = guid;
        this.campaignTracker = referrer;
        this.custom = context.getPackageName();
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getGuid() {
        return guid;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public String getCustom() {
        return custom;
    }

    public String getCampaignTracker() {
        return campaignTracker;
    }
}
