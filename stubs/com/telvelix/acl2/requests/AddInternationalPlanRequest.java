// Stand-in for the maker's API client library (acl2): buys an international calling plan by SKU.
package com.telvelix.acl2.requests;

public class AddInternationalPlanRequest {
    private final String sku;

    public AddInternationalPlanRequest(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
