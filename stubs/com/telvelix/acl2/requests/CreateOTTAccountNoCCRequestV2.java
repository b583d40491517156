// Stand-in for the maker's API client library (acl2): sign-up without a credit card, from the app's GUID.
package com.telvelix.acl2.requests;

import android.content.Context;

import com.telvelix.acl2.model.OAuthTokenUserIdDto;
import com.telvelix.acl2.requests.auth.TokenBasedRequest;

public class CreateOTTAccountNoCCRequestV2 extends TokenBasedRequest<OAuthTokenUserIdDto> {
    private final String email;
    private final String password;
    private final String country_code;
    private final String guid;

    public CreateOTTAccountNoCCRequestV2(Context context, String email, String password, String country_code, String guid) {
        this.email = email;
        this.password = password;
        this.country_code = country_code;
        this.guid = guid;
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

    public String getGuid() {
        return guid;
    }

    /** The second GUID field carries the same GUID. */
    public String getGuid2() {
        return guid;
    }
}
