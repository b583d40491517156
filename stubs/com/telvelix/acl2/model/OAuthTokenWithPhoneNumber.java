// Stand-in for the maker's API client library (acl2): the tokens returned when an account is finalized.
package com.telvelix.acl2.model;

public class OAuthTokenWithPhoneNumber extends OAuthToken {
}
