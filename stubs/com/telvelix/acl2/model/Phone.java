// Stand-in for the maker's API client library (acl2): a phone number ordered for the account.
package com.telvelix.acl2.model;

public class Phone {
    private String phoneNumber;

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
