// Stand-in for the maker's API client library (acl2): whether an account may buy add-ons.
package com.telvelix.acl2.model;

public enum PurchaseOption {
    CAN_PURCHASE, CANNOT_PURCHASE, CAN_CONVERT_AND_PURCHASE
}
