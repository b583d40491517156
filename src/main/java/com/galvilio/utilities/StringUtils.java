package com.galvilio.utilities;

import java.util.List;

public class StringUtils
{
    /**
     * @return the first maxLength characters of str, or str itself when it is not longer
     */
    public static String truncate(String str, int maxLength) {
        if (str == null || str.length() <= maxLength) {
            return str;
        }
        return str.substring(0, maxLength);
    }

    public static String stringJoin(String separator, List<String> parts) {
        StringBuilder b = new StringBuilder();
        for (String part : parts) {
            if (b.length() > 0) {
                b.append(separator);
            }
            b.append(part);
        }
        return b.toString();
    }
}
