// Stand-in for the maker's API client library (acl2): OAuth grant types, sent as the grant_type field.
package com.telvelix.acl2.model;

public enum GrantType {
    password, refresh_token
}
