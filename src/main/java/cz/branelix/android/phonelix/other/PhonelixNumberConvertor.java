package cz.branelix.android.phonelix.other;

import android.content.Context;

import cz.branelix.android.phonelix.R;

import java.util.Arrays;
import java.util.List;

public final class PhonelixNumberConvertor {


    /**
     * Returns a number without any empty space.
     */
    public static String getNumberWithoutSpace(String oldNumber) {
        // Only ASCII spaces are removed; other whitespace stays. Null input throws.
        String newNumber = oldNumber.replace(" ", "");
        return newNumber;
    }

    /**
     * Returns the number without hyphens and spaces. If it is longer than seven characters and
     * parses as a long, a leading '00' is replaced by '+' and a number without '+' gets '+420'.
     */
    public static String getNumberWithPrefixx(String oldNumber) {
        String newNumber;

        if (oldNumber == null) {
            newNumber = "";
        } else {
            // We need to ensure that there is no more '-' there is only number
            newNumber = oldNumber.replace("-", "");
            newNumber = newNumber.replace(" ", "");

            // Long.parseLong takes up to 18 digits, so international numbers fit too. For example,
            // "123456789" becomes "+420123456789" and "00420123456789" becomes "+420123456789".
            // A '+' is ignored only for this check.
            if (newNumber.length() > 7 && !isNumberText(newNumber.replace("+", ""))) {
                // Replace leading 00 with +
                if (newNumber.substring(0, 2).equals("00")) {
                    newNumber = newNumber.substring(2);
                    newNumber = "+" + newNumber;
                }

                if (!newNumber.substring(0, 1).equals("+")) {
                    newNumber = "+420" + newNumber;
                }
            }
        }

        return newNumber;
    }

    private static boolean isNumberText(String newNumber) {
        try {
            Long.parseLong(newNumber);
            return false;
        } catch (NumberFormatException e) {
            return true;
        }
    }


    /****
     * spase the number that is chunks of three digitals. If isSipNumber is true, than + sign is there
     *
     * @param newCall     number to format
     * @param isSipNumber true if the number starts with '+'
     * @return the number split by spaces
     */
    public static String convertToNumberWithSpace(String newCall, boolean isSipNumber) {
        // The leading '+' is dropped here and put back at the end.
        if (isSipNumber) {
            newCall = newCall.substring(1);
        }

        String convertedDestination = "";

        for (char ch : newCall.toCharArray()) {
            convertedDestination += ch;

            // A space follows the 3rd, 6th and 9th digit; later digits are appended without
            // spaces.
            if (convertedDestination.replace(" ", "").length() == 3 || convertedDestination.replace(" ", "").length() == 6 || convertedDestination.replace(" ", "").length() == 9) {
                convertedDestination += " ";
            }
        }

        // The non-sip branch drops a trailing space, e.g. "123456789" gives "123 456 789".
        if (isSipNumber) {
            convertedDestination = "+" + convertedDestination;
        } else if (convertedDestination.endsWith(" ")) {
            // remove the last empty charter
            convertedDestination = convertedDestination.substring(0, convertedDestination.length() - 1);
        }
        return convertedDestination;
    }

    /**
     * Removes an international prefix listed in the prefix resource from the number, so it can be
     * compared with numbers stored without it.
     *
     * @param context current context
     * @param number  number to convert
     * @return the number without its international prefix
     */
    public static String getNumberWithoutPrefixx(Context context, String number) {
        // A '+' anywhere in the number sends it to prefix matching, which only looks at the start.
        if (number.contains("+")) {
            number = comparePrefixxWithDatabase(context, number);
        } else {
            // A '00' number is rewritten to '+' form first, and it stays in that form if no listed
            // prefix matches. Input shorter than two characters makes substring throw and is
            // returned unchanged.
            try {
                //Test is number is number starts with 00
                if (number.substring(0, 2).equals("00")) {
                    // only if it has speciffic sign
                    number = "+" + number.substring(2);
                    number = comparePrefixxWithDatabase(context, number);
                }

                //shorter than two characters, keep it as it is
            } catch (Exception e) {

            }
        }
        return number;
    }

    private static String comparePrefixxWithDatabase(Context context, String number) {
        List<String> alphabet = Arrays.asList(context.getResources().getStringArray(R.array.prefixs));

        // The first matching entry in resource order wins and only one prefix is removed. A longer
        // prefix must therefore be listed before any shorter one it starts with.
        for (String prefixx : alphabet) {

            // A number shorter than the prefix yields "", so it cannot match.
            String numberLetter = number.length() >= prefixx.length() ? number.substring(0, prefixx.length()) : "";

            if (numberLetter.equals(prefixx)) {
                number = number.substring(prefixx.length(), number.length());
                break;
            }
        }
        return number;
    }
}
