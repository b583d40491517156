// Stand-in for the maker's API client library (acl2): the result of buying a plan or a service.
package com.telvelix.acl2.model;

public class Purchase {
}
