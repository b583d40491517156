// Stand-in for the maker's API client library (acl2): asks for a new e-mail verification code.
package com.telvelix.acl2.requests;

public class EmailVerifyRefreshRequest {
    private final String email;

    public EmailVerifyRefreshRequest(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
