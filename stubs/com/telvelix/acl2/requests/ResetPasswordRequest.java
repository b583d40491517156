// Stand-in for the maker's API client library (acl2): asks for a new password by e-mail.
package com.telvelix.acl2.requests;

public class ResetPasswordRequest {
    private final String email;

    public ResetPasswordRequest(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
