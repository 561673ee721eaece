package cz.branelix.android.phonelix.other;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The form rules of sign-in, sign-up and password change: true means the input is refused. */
@RunWith(RobolectricTestRunner.class)
public class InputValidatorTest {

    @Test
    public void passwordNeedsDigitUpperAndLowerCase() {
        assertFalse(InputValidator.checkPassword("Heslo123"));
        assertTrue(InputValidator.checkPassword("heslo123"));
        assertTrue(InputValidator.checkPassword("HESLO123"));
        assertTrue(InputValidator.checkPassword("HesloHeslo"));
    }

    @Test
    public void emailWithBadCharactersIsRefused() {
        assertFalse(InputValidator.checkEmailValid("tomas+work@acme.example"));
        assertTrue(InputValidator.checkEmailValid("jan novak@acme.example"));
        assertTrue(InputValidator.checkEmailValid("jan@novak@acme.example"));
    }
}
