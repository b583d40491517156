// Stand-in for the maker's API client library (acl2): sign-up without a credit card, from a device serial.
package com.telvelix.acl2.requests;

import android.content.Context;

import com.telvelix.acl2.model.OAuthTokenUserIdDto;
import com.telvelix.acl2.requests.auth.TokenBasedRequest;

public class CreateOTTAccountNoCCRequest extends TokenBasedRequest<OAuthTokenUserIdDto> {
    private final String email;
    private final String password;
    private final String country_code;
    private final String deviceSerial;

    public CreateOTTAccountNoCCRequest(Context context, String email, String password, String country_code) {
        this.email = email;
        this.password = password;
        this.country_code = country_code;
        this.deviceSerial = deviceSerial(context);
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getCountry_code() {
        return country_code;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    /** The second serial field carries the same serial. */
    public String getDevice_serial2() {
        return deviceSerial;
    }
}
