// Stand-in for the maker's API client library (acl2): log-in with e-mail and password (password grant).
package com.telvelix.acl2.requests;

import android.content.Context;

import com.telvelix.acl2.model.OAuthToken;
import com.telvelix.acl2.requests.auth.TokenBasedRequest;

public class LoginPasswordAuthRequest extends TokenBasedRequest<OAuthToken> {
    private final String username;
    private final String password;

    public LoginPasswordAuthRequest(Context context, String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
