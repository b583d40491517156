// Stand-in for the maker's API client library (acl2): human text for a billing period code such as "MONTH": the
// app's string resource of that name in lower case (e.g. R.string.month) if it has one, else the
// code itself in lower case.
package com.telvelix.acl2.common;

import android.content.Context;

import java.util.Locale;

public class ResourceHelper {
    public static String getHumanText(Context context, String period) {
        if (period == null) {
            return "";
        }
        String name = period.toLowerCase(Locale.ROOT);
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : name.replace('_', ' ');
    }
}
