// Stand-in for the maker's API client library (acl2): changes the bundle plan to the given SKU.
package com.telvelix.acl2.requests;

public class ReplaceBundlePlanRequest {
    private final String sku;

    public ReplaceBundlePlanRequest(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
