package cz.branelix.android.phonelix.other;

import android.util.Patterns;

/**
 * Form checks. Both return true when the input breaks the rule, so callers show the error on true.
 */
public final class InputValidator {

    public static boolean checkEmailValid(String email) {
        return !Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The password needs a digit, an upper-case and a lower-case letter.
     */
    public static boolean checkPassword(String password) {
        return !(password.matches(".*\\d.*") && password.matches(".*\\p{Lu}.*") && password.matches(".*\\p{Ll}.*"));
    }
}
