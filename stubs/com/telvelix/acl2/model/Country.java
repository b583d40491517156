// Stand-in for the maker's API client library (acl2): the countries the service knows, by ISO 3166 code.
package com.telvelix.acl2.model;

import java.util.Locale;

public enum Country {
    US;

    public static class UnrecognizedCountryNameException extends Exception {
        public UnrecognizedCountryNameException(String name) {
            super("Unrecognized country: " + name);
        }
    }

    /** By ISO code in any case, e.g. "us" or "US". */
    public static Country getCountryFromEnumName(String code) throws UnrecognizedCountryNameException {
        for (Country c : values()) {
            if (c.name().equalsIgnoreCase(code)) {
                return c;
            }
        }
        throw new UnrecognizedCountryNameException(code);
    }

    /** By display name in any language Java knows, e.g. "United States" or "Estados Unidos". */
    public static Country getCountryFromName(String name) throws UnrecognizedCountryNameException {
        for (Country c : values()) {
            Locale country = new Locale("", c.name());
            for (Locale language : Locale.getAvailableLocales()) {
                if (country.getDisplayCountry(language).equalsIgnoreCase(name)) {
                    return c;
                }
            }
        }
        throw new UnrecognizedCountryNameException(name);
    }
}
