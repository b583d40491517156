// Stand-in for the maker's API client library (acl2): an error the back end reported: the message is its error
// code (e.g. "CONFLICT", "unverified_email"), the description its human text.
package com.telvelix.acl2;

public class TelveLixException extends Exception {
    private final String description;

    public TelveLixException(String error, String description) {
        super(error);
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
