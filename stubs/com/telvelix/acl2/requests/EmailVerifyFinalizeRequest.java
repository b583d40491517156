// Stand-in for the maker's API client library (acl2): finalizes an account, with the mailed verification code or,
// once the e-mail is verified, without it. Custom names the app package, the campaign tracker is the
// install referrer.
package com.telvelix.acl2.requests;

import android.content.Context;

import com.telvelix.acl2.model.OAuthTokenWithPhoneNumber;
import com.telvelix.acl2.requests.auth.TokenBasedRequest;

public class EmailVerifyFinalizeRequest extends TokenBasedRequest<OAuthTokenWithPhoneNumber> {
    private final String email;
    private final String password;
    private final String verificationCode;
    private final String campaignTracker;
    private final String deviceSerial;
    private final String custom;

    public EmailVerifyFinalizeRequest(Context context, String email, String password, String referrer) {
        this(context, email, password, null, referrer);
    }

    public EmailVerifyFinalizeRequest(Context context, String email, String password, String verificationCode, String referrer) {
        this.email = email;
        this.password = password;
        this.verificationCode = verificationCode;
        this.campaignTracker = referrer;
        this.deviceSerial = deviceSerial(context);
        this.custom = context.getPackageName();
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getDeviceSerial() {
        return deviceSerial;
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
