package com.telvelix.phone.utils;

/**
 * Matches a value, such as an intent's action, against a set of candidates.
 */
public class Matcher {
    public boolean any(String value, String[] candidates) {
        for (String candidate : candidates) {
            if (candidate.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
