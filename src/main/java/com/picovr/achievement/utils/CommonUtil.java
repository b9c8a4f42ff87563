package com.picovr.achievement.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

/**
 * Small checks shared by AchievementAPI and its callbacks.
 */
public class CommonUtil {
    public static boolean isNetworkAvailable(Context c) {
        // No active network reads as offline. This is what the tests switch.
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True for null or blank text. */
    public static boolean isNull(String s) {
        // "  " counts as null too.
        return s == null || s.trim().length() == 0;
    }

    public static boolean isEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** True for a non-empty string of digits only. */
    public static boolean isNumber(String s) {
        // Signs, spaces and "" all give false. For example " 7 " needs trimming first.
        return s != null && s.matches("[0-9]+");
    }

    /**
     * ORs two bit strings position by position from the left; the shorter one counts as padded
     * with '0' on the right.
     */
    public static String mergeBit(String a, String b) {
        // For example, "1000" and "0010" give "1010", and "1" and "0011" give "1011". Any
        // character other than '1' counts as '0'.
        StringBuilder merged = new StringBuilder();
        for (int i = 0; i < Math.max(a.length(), b.length()); i++) {
            boolean set = (i < a.length() && a.charAt(i) == '1') || (i < b.length() && b.charAt(i) == '1');
            merged.append(set ? '1' : '0');
        }
        return merged.toString();
    }

    public static String getLocalLanguage() {
        // A language code such as "en", with no country part.
        return Locale.getDefault().getLanguage();
    }
}
