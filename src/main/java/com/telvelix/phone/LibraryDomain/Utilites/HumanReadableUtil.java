package com.telvelix.phone.LibraryDomain.Utilites;

import com.telvelix.phone.R;

import java.util.Currency;
import java.util.Locale;

/**
 * Prices and data amounts as the screens show them.
 */
public class HumanReadableUtil {
    private static String ourCurrencyCode;

    public static HumanReadableUtil of() {
        return new HumanReadableUtil();
    }

    /** The account's currency (from its country); null goes back to the currency_symbol string. */
    public static void setDefaultCurrencyCode(String currencyCode) {
        ourCurrencyCode = currencyCode;
    }

    /** A price given as text; text that is no number is shown as it is (null as nothing). */
    public String humanReadablePrice(ResourcesUtils resources, String price) {
        try {
            return humanReadablePrice(resources, Double.parseDouble(price));
        } catch (NullPointerException | NumberFormatException e) {
            return price == null ? "" : price;
        }
    }

    /** Two decimals with the currency symbol; -1 (nothing to pay) shows as 0. */
    public String humanReadablePrice(ResourcesUtils resources, double price) {
        String amount = String.format(Locale.getDefault(), "%.2f", Math.max(price, 0));
        if (ourCurrencyCode != null) return Currency.getInstance(ourCurrencyCode).getSymbol() + amount;
        return resources.getString(R.string.currency_symbol, amount);
    }

    /** Megabytes as "512 MB", from 1024 MB as "1.50 GB": the number, one space, the unit. */
    public String humanReadableData(ResourcesUtils resources, double megabytes) {
        if (megabytes >= 1024) return String.format(Locale.getDefault(), "%.2f GB", megabytes / 1024);
        return String.format(Locale.getDefault(), "%.0f MB", megabytes);
    }
}
