// Stand-in for the maker's API client library (acl2): the standing of an account.
package com.telvelix.acl2.model;

public class AccountStatusAndMessage {
    public enum Status {
        ACTIVE, CANCELLED, SUSPENDED
    }

    private Status status;
    private String message;

    public Status getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
