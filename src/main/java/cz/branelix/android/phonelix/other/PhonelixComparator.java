/*
 * Abstract comparator base with static helpers for sorting and indexing contacts. It provides a
 * collator for the default locale language and a first letter lookup against the alphabet array
 * resource that prefers longer entries. It also offers a character substitution using paired bad
 * and right character arrays, and a descending comparison of long values.
 */
package cz.branelix.android.phonelix.other;

import android.content.Context;

import cz.branelix.android.phonelix.R;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public abstract class PhonelixComparator<T> implements Comparator<T> {
    private static final String TAG = "PhonelixComparator";
    /**
     * Built once per process from the default locale language only, so a later locale change is
     * not picked up.
     */
    public static RuleBasedCollator collator;

    static {
        String language = Locale.getDefault().getLanguage();

        collator = (RuleBasedCollator) Collator.getInstance(new Locale(language));
    }

    private static List<String> alphabet(final Context context) {
        List<String> alphabet = Arrays.asList(context.getResources().getStringArray(R.array.alphabet));

        // Longest entries come first; Collections.sort is stable, so entries of equal length keep
        // their resource order.
        Collections.sort(alphabet, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                int lhsLenght = lhs.length();
                int rhsLenght = rhs.length();
                return compareAlphabet(lhsLenght, rhsLenght);
            }
        });

        return alphabet;
    }

    /**
     * Example: with entries "CH" and "C", "chata" upper-cases to "CHATA", "CH" is tried first and
     * matches, so "CH" is returned. An empty string or one with no matching entry gives "#".
     */
    public static String getFirstLetter(final Context context, String firstSourceString) {
        String sourceString = firstSourceString.toUpperCase();

        if (sourceString.length() > 0) {
            //longer alphabet entries are tried first
            for (String arrayLetter : alphabet(context)) {
                String sourceLetter = getLetter(sourceString, arrayLetter);

                if (sourceLetter.toUpperCase().equals(arrayLetter.toUpperCase())) {
                    return arrayLetter;
                }
            }
        }

        return "#";
    }

    private static String getLetter(String source, String letter) {
        String sourceLetter;

        // When the source is shorter than the entry, e.g. "C" against "CH", only the first
        // character is taken. That cannot equal the longer entry, so the loop moves on after
        // logging.
        try {
            sourceLetter = source.substring(0, letter.length());
        } catch (StringIndexOutOfBoundsException ex) {
            Log.e(TAG, "getLetter error", ex);
            //protection from one letter
            sourceLetter = source.substring(0, 1);
        }
        return sourceLetter;
    }

    // if lhs is longer that rhs, then return -1 and visa versa
    private static int compareAlphabet(int lhsLenght, int rhsLenght) {
        if (lhsLenght < rhsLenght) {
            return 1;
        } else if (lhsLenght == rhsLenght) {
            return 0;
        } else return -1;
    }

    /**
     * Lower-cases the string and replaces each entry of badChars with the matching entry of rightChars.
     *
     * @param sourceString string to convert
     * @return the converted string
     */
    public static String convertToRightString(Context context, String sourceString) {
        String[] badChars = context.getResources().getStringArray(R.array.badChars);
        String[] rightChars = context.getResources().getStringArray(R.array.rightChars);
        sourceString = sourceString.toLowerCase();

        String returnString = sourceString;
        // Arrays are matched by index, so rightChars needs at least as many entries as badChars;
        // replacements run in array order on the already lower-cased string.
        for (int i = 0; i < badChars.length; i++) {
            returnString = returnString.replace(badChars[i], rightChars[i]);
        }

        return returnString;
    }

    /**
     * Orders larger values first, e.g. 200 before 100, giving newest-first order for timestamps.
     */
    public static int compare(long lhsDate, long rhsDate) {
        if (lhsDate < rhsDate) {
            return 1;
        } else if (lhsDate == rhsDate) {
            return 0;
        } else return -1;

    }
}
