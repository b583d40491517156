// Stand-in for the maker's API client library (acl2): thrown when a helper is given no context.
package com.telvelix.acl2.util;

public class NullContextException extends Exception {
    public NullContextException() {
        super("Context is null");
    }
}
