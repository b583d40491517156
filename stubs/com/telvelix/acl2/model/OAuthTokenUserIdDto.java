// Stand-in for the maker's API client library (acl2): the tokens of a newly created account with its external id.
package com.telvelix.acl2.model;

public class OAuthTokenUserIdDto extends OAuthToken {
    public String userExternalId;
}
