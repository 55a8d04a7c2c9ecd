package com.lorbeno.uluc.enterprise.utils;

/**
 * Phone number display.
 */
public final class PhoneNumberUtils {

    private PhoneNumberUtils() {
    }

    /**
     * An 11-digit mobile number, with or without +86, as "138 1234 5678". Other numbers are
     * returned unchanged; null gives "".
     */
    public static String formatMobile(String mobile) {
        if (mobile == null) {
            return "";
        }
        String digits = mobile.replaceAll("[\\s-]", "");
        if (digits.startsWith("+86")) {
            digits = digits.substring(3);
        } else if (digits.startsWith("86") && digits.length() == 13) {
            digits = digits.substring(2);
        }
        if (digits.length() != 11 || !digits.matches("\\d+")) {
            return mobile;
        }
        return digits.substring(0, 3) + " " + digits.substring(3, 7) + " " + digits.substring(7);
    }
}
