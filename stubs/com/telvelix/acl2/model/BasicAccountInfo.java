// Stand-in for the maker's API client library (acl2): one account (line) under a login.
package com.telvelix.acl2.model;

public class BasicAccountInfo {
    private String accountId;
    private String accountName;
    private String phoneNumber;
    private UseType useType;

    public String getAccountId() {
        return accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public UseType getUseType() {
        return useType;
    }
}
