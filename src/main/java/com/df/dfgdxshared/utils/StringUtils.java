/*
 * Static helpers that turn numbers and names into display text: capitalising, ordinals,
 * locale-grouped numbers, one-decimal floats, plurals, clock-style durations, zero padding,
 * numbered labels and short random ids.
 */
package com.df.dfgdxshared.utils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.UUID;

public class StringUtils {
    /**
     * Created on first use by numberCommas with the default locale, then reused.
     */
    static NumberFormat numberFormat;
    public static String UTF_8 = "UTF-8";

    public static String firstCap(String string) {
        if (string.length() > 0)
            return string.substring(0, 1).toUpperCase(Locale.US) + string.substring(1).toLowerCase(Locale.US);
        else return string;
    }

    public static String intToOrdinal(int num) {
        String[] suffixes = new String[] { "th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th" };
        String result;
        // Values ending in 11, 12 or 13 always take "th", so 112 gives "112th". All other values
        // use their last digit, so 23 gives "23rd".
        switch (num % 100) {
            case 11:
            case 12:
            case 13:
                result = num + "th";
                break;
            default:
                result = num + suffixes[num % 10];
                break;
        }
        return result;
    }

    public static String numberCommas(int num) {
        if (numberFormat == null) {
            numberFormat = NumberFormat.getNumberInstance();
        }

        return numberFormat.format(num);
    }

    public static String singleDecimalFloat(float value) {
        // Truncates rather than rounds: -2.67 gives "-2.6", because floor(26.7) is 26 and 26 % 10
        // is 6.
        return (Math.signum(value)==-1 ? "-" : "") + (int)(Math.floor(Math.abs(value)))  + "." + ((int)(Math.floor(Math.abs(value*10)))%10);
    }

    public static String pluralize(int count, String singular, String plural) {
        return count == 1 ? singular : plural;
    }

    public static String secondsToString(float seconds, boolean addFraction) {
        // Above 3600 the format is h:mm:ss, above 60 it is m:ss, and otherwise it is "s sec". The
        // fraction shows truncated hundredths. For example, 3725.5 gives "1:02:05.50".
        return (seconds > 3600 ? ((int)(seconds/3600) + ":" + padZeroes((int)(seconds/60)%60,2) + ":" + padZeroes((int)(seconds%60),2) + ((addFraction) ? ("." + padZeroes((int)((seconds%1)*100),2)) : "")) :
                seconds > 60 ? ((int)(seconds/60) + ":" + padZeroes((int)(seconds%60),2) + ((addFraction) ? ("." + padZeroes((int)((seconds%1)*100),2)) : "")) :
                        ((int)(seconds%60) + ((addFraction) ? ("." + padZeroes((int)((seconds%1)*100),2)) : "") + " sec"));
    }

    public static String padZeroes(int number, int length) {
        String string = Integer.toString(number);

        // Only adds zeros and never shortens a number that is already long enough.
        while(string.length() < length) {
            string = "0" + string;
        }

        return string;
    }

    public static String incrementLabelString(String fileName) {
        // The lookahead splits just before the run of digits that ends the string, and the limit
        // of 2 keeps the prefix whole. "file09" becomes "file10" with its width kept, "file99"
        // becomes "file100", and a name with no trailing digits gets "2" appended.
        String[] split = fileName.split("(?=\\d+$)", 2);
        String str;
        if (split.length == 1) {
            str = fileName + "2";
        }
        else {
            final int L = split[1].length();
            final int num = Integer.parseInt(split[1]) + 1;
            str = split[0] + String.format("%0" + L + "d", num);
        }
        return str;
    }

    public static String shortUUID() {
        UUID uuid = UUID.randomUUID();
        long longval = 0;

        try {
            // Reads the first eight characters of the UUID's text form as a long and prints it in
            // base 36. Every Java runtime supports UTF-8, so the catch does not run.
            longval = ByteBuffer.wrap(uuid.toString().getBytes(UTF_8)).getLong();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return Long.toString(longval, 36);
    }
}
