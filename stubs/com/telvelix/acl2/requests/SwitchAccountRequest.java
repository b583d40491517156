// Stand-in for the maker's API client library (acl2): switches to another account of the login.
package com.telvelix.acl2.requests;

public class SwitchAccountRequest {
    private final String accountId;

    public SwitchAccountRequest(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountId() {
        return accountId;
    }
}
