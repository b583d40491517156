// Stand-in for the maker's API client library (acl2): the plan product returned by plan initialization.
package com.telvelix.acl2.model;

public class Product {
}
