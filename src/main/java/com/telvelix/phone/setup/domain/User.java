package com.telvelix.phone.setup.domain;

/**
 * The local user: its tokens, its external id at the back end and whether its SIP account is set up.
 */
public class User {
    private Long id;
    private String token;
    private String refreshToken;
    private String externalId;
    private Long expiresIn;
    private boolean sipRegistered;

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public void setExpiresIn(Long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setSipRegistered(boolean sipRegistered) {
        this.sipRegistered = sipRegistered;
    }
}
