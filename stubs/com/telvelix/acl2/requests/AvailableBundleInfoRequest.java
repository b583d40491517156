// Stand-in for the maker's API client library (acl2): the bundle plans on offer.
package com.telvelix.acl2.requests;

public class AvailableBundleInfoRequest {
}
