// Stand-in for the maker's API client library (acl2): orders the next free number, in an area code if one is given.
package com.telvelix.acl2.requests;

public class OrderNumberRequest {
    private final Integer areaCode;

    public OrderNumberRequest() {
        this(null);
    }

    public OrderNumberRequest(Integer areaCode) {
        this.areaCode = areaCode;
    }

    public boolean hasAreaCode() {
        return areaCode != null;
    }

    public Integer getAreaCode() {
        return areaCode;
    }
}
