// Stand-in for the maker's API client library (acl2): an OAuth token response (RFC 6749 section 5.1).
package com.telvelix.acl2.model;

import com.google.gson.annotations.SerializedName;

public class OAuthToken {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;
    @SerializedName("expires_in")
    private long expiresIn;
    @SerializedName("token_type")
    private String tokenType;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public TokenInfo getTokenInfo() {
        return new TokenInfo(accessToken, refreshToken, expiresIn, tokenType);
    }
}
