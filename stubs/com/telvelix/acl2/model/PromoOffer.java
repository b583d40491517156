// Stand-in for the maker's API client library (acl2): a promotional offer; paths are relative to the web site, the image path is an image's address (PromoActivity downloads it) or a local file (GlobalPlanPromoActivity).
package com.telvelix.acl2.model;

import java.util.HashMap;

public class PromoOffer {
    private String productSku;
    private String imagePath;
    private String detailsPath;
    private String purchasePath;
    private HashMap<String, String> queryParams;

    public String getProductSku() {
        return productSku;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getDetailsPath() {
        return detailsPath;
    }

    public String getPurchasePath() {
        return purchasePath;
    }

    public HashMap<String, String> getQueryParams() {
        return queryParams;
    }
}
