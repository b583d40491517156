// Stand-in for the maker's API client library (acl2): orders one offered phone number.
package com.telvelix.acl2.requests;

public class OrderPhoneNumberRequest {
    private final String phoneNumber;

    public OrderPhoneNumberRequest(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
