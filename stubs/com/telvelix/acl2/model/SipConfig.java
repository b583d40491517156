// Stand-in for the maker's API client library (acl2): the SIP settings of the logged-in account. Status is "OK" once the account has a number.
package com.telvelix.acl2.model;

public class SipConfig {
    private String status;
    private String server;
    private String domainAppUrl;
    private String externalId;
    private String phoneNumber;
    private Country country;

    public String getStatus() {
        return status;
    }

    public String getServer() {
        return server;
    }

    public String getDomainAppUrl() {
        return domainAppUrl;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Country getCountry() {
        return country;
    }
}
