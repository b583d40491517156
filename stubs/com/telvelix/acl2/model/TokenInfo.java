// Stand-in for the maker's API client library (acl2): an OAuth token pair as the app stores it; expiresIn is in seconds.
package com.telvelix.acl2.model;

public class TokenInfo {
    private final String accessToken;
    private final String refreshToken;
    private final long expiresIn;
    private final String tokenType;

    public TokenInfo(String accessToken, String refreshToken, long expiresIn, String tokenType) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresIn = expiresIn;
        this.tokenType = tokenType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getTokenType() {
        return tokenType;
    }
}
