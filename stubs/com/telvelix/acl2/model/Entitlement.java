// Stand-in for the maker's API client library (acl2): features an account is entitled to.
package com.telvelix.acl2.model;

public enum Entitlement {
    VOICEMAIL, CHILD_SERVICES
}
