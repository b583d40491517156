// Stand-in for the maker's API client library (acl2): the answer to a bundle plan change.
package com.telvelix.acl2.model;

public class SwitchBundleResponse {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
