// Stand-in for the maker's API client library (acl2): a bundle plan; period is a code such as "MONTH".
package com.telvelix.acl2.model;

public class BundlePlanInfo {
    private String sku;
    private String name;
    private String features;
    private String period;
    private String shortDescription;
    private Double price;

    public String getSku() {
        return sku;
    }

    public String getName() {
        return name;
    }

    public String getFeatures() {
        return features;
    }

    public String getPeriod() {
        return period;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public Double getPrice() {
        return price;
    }
}
