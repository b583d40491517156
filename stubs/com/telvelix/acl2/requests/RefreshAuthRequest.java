// Stand-in for the maker's API client library (acl2): new tokens for a refresh token (refresh_token grant); the
// caller sends the refresh token itself.
package com.telvelix.acl2.requests;

import com.telvelix.acl2.model.OAuthToken;
import com.telvelix.acl2.requests.auth.TokenBasedRequest;

public class RefreshAuthRequest extends TokenBasedRequest<OAuthToken> {
    public RefreshAuthRequest(String refreshToken) {
    }
}
