// Stand-in for the maker's API client library (acl2): buys a service (e.g. voicemail) by SKU.
package com.telvelix.acl2.requests;

public class AddServiceRequest {
    private final String sku;

    public AddServiceRequest(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
