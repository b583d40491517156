package com.telvelix.phone.utils.numbers;

import com.telvelix.acl2.model.Country;

/**
 * Phone numbers for the screen and for SIP. North American numbers (the one Country, US) have 10
 * digits, shown as (NXX) NXX-XXXX and dialled over SIP as +1NXXNXXXXXX; other numbers pass as they are.
 */
public class PhoneNumberFormatter {
    /** The digits, with a leading + if the number had one (e.g. "tel:+1 (201) 555-0100" gives "+12015550100"). */
    public static String removeAllFormatting(String number) {
        if (number == null) {
            return null;
        }
        String digits = number.replaceAll("[^0-9]", "");
        return number.replaceAll("[^0-9+]", "").startsWith("+") ? "+" + digits : digits;
    }

    public static String formatForUI(String number, Country country) {
        String national = national(number, country);
        if (national == null) {
            return number;
        }
        return "(" + national.substring(0, 3) + ") " + national.substring(3, 6) + "-" + national.substring(6);
    }

    public static String formatForSip(String number, Country country) {
        String national = national(number, country);
        return national == null ? removeAllFormatting(number) : "+1" + national;
    }

    /** The 10 national digits of a North American number, or null for other numbers. */
    private static String national(String number, Country country) {
        String n = removeAllFormatting(number);
        if (n == null || country != Country.US) {
            return null;
        }
        if (n.matches("\\+?1[0-9]{10}")) {
            n = n.substring(n.length() - 10);
        }
        return n.matches("[0-9]{10}") ? n : null;
    }
}
