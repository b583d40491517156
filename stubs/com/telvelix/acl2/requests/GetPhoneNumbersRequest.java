// Stand-in for the maker's API client library (acl2): phone numbers on offer, optionally in one area code.
package com.telvelix.acl2.requests;

public class GetPhoneNumbersRequest {
    private final int numToFetch;
    private final String area_code;

    public GetPhoneNumbersRequest(int numToFetch, String area_code) {
        this.numToFetch = numToFetch;
        this.area_code = area_code;
    }

    public int getNumToFetch() {
        return numToFetch;
    }

    public String getArea_code() {
        return area_code;
    }
}
