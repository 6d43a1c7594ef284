package com.fenvato.utils;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Text checks and number formats used by the screens.
 */
public class StringUtils {

    /** An 11-digit mainland mobile number: 1, then 3-9, then nine digits. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /** A plain decimal number: digits with an optional fraction, or a fraction alone. */
    private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d*)?|\\.\\d+");

    /**
     * True for null, "" or whitespace only.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * True when the text is NOT a valid 11-digit mainland mobile number (null included). The login
     * and register screens use it as their "wrong number" check.
     */
    public static boolean isNotMobile(String mobile) {
        // The number is trimmed before matching, so " 13812345678 " passes. The anchored pattern
        // rejects a leading "+86" or any separator.
        return mobile == null || !MOBILE.matcher(mobile.trim()).matches();
    }

    /**
     * True for a plain decimal number such as "12", "0.5" or "3."; false for null, "" or a lone ".".
     */
    public static boolean isNumber(String str) {
        // matches() must cover the whole text and the pattern has no sign or exponent, so "-1",
        // "+2" and "1e3" are false.
        return str != null && NUMBER.matcher(str).matches();
    }

    /**
     * Money with two decimals, e.g. 1234.5 gives "1234.50".
     */
    public static String formatMoney(double money) {
        // Locale.US keeps the decimal point a dot whatever the device language. A comma locale
        // would otherwise give "1234,50".
        return String.format(Locale.US, "%.2f", money);
    }

    /**
     * Weight, volume or rate with at most three decimals and no trailing zeros, e.g. 12.50 gives
     * "12.5" and 3.0 gives "3".
     */
    public static String formatQuantity(double quantity) {
        String text = String.format(Locale.US, "%.3f", quantity);
        // "%.3f" always writes a point, so only fraction zeros can be stripped. 10.0 gives
        // "10.000", then "10.", then "10". 0 gives "0".
        text = text.replaceAll("0+$", "");
        if (text.endsWith(".")) {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    /**
     * A distance in metres: "850m" below one kilometre, otherwise "1.3km".
     */
    public static String formatDistance(double metres) {
        if (metres < 1000) {
            return Math.round(metres) + "m";
        }
        // Metres are divided into kilometres with one decimal, e.g. 1260 gives "1.3km".
        return String.format(Locale.US, "%.1fkm", metres / 1000);
    }

    /**
     * The city to show for an address. For the four municipalities the province is the city.
     */
    public static String getCity(String province, String city) {
        // contains() also matches the full names, e.g. "北京市".
        if (province != null && (province.contains("北京")
                || province.contains("天津")
                || province.contains("上海")
                || province.contains("重庆"))) {
            return province;
        }
        return city;
    }

    /**
     * Compares dotted versions part by part as numbers: positive when v1 is newer than v2,
     * negative when older, 0 when equal. Missing or non-numeric parts count as 0.
     */
    public static int compareVersion(String v1, String v2) {
        // "".split gives one empty part, so a null version counts as "0". "1.10" is newer than
        // "1.9" because 10 > 9. "1.0" equals "1".
        String[] parts1 = (v1 == null ? "" : v1.trim()).split("\\.");
        String[] parts2 = (v2 == null ? "" : v2.trim()).split("\\.");
        int len = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < len; i++) {
            int n1 = i < parts1.length ? toInt(parts1[i]) : 0;
            int n2 = i < parts2.length ? toInt(parts2[i]) : 0;
            if (n1 != n2) {
                return n1 > n2 ? 1 : -1;
            }
        }
        return 0;
    }

    private static int toInt(String part) {
        try {
            // A part such as "2-beta" fails to parse and counts as 0.
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
