/*
 * Encrypts a password to a string and back with an AesCrypter whose key is derived from an email.
 * Encryption derives it from the given username, decryption from the stored user email, so a
 * password decrypts only when it was encrypted with that same email. Both public methods print
 * exceptions and return null on failure.
 */
package cz.branelix.android.phonelix.other.security;

import android.content.Context;

import cz.branelix.android.phonelix.background.PhonelixAcountService;

import unnamed.AesCrypter;

public final class PhonelixEnryption {

    private static final String salt = "SALT_PLACEHOLDER";
    private static final String ALGO = "AES";
    private static final byte[] keyValue =
            new byte[]{'K', 'E', 'Y', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '_'};

    public static String encryptPassword(String username, String password) {
        String key = changeEmail(username);
        String encryption = null;
        try {
            encryption = encrypt(key, password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryption;
    }

    /**
     * Encrypt a value with a key.
     */
    private static String encrypt(String key, String value) {
        return getEncryption(key).encrypt(value);
    }

    public static String decryptPassword(Context context, String encryptedPassword) {
        String key = changeEmail(PhonelixAcountService.getUserEmail(context));
        String encryption = null;
        try {
            encryption = decrypt(key, encryptedPassword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryption;
    }

    /**
     * Decrypt an encrypted value with a key.
     */
    private static String decrypt(String key, String encryptedValue) {
        return getEncryption(key).decrypt(encryptedValue);
    }

    /**
     * A new AesCrypter is built on every call from the derived key, the class salt and a fresh
     * 16-byte array.
     */
    private static AesCrypter getEncryption(String s) {
        return AesCrypter.create(s, salt, new byte[16]);
    }

    /**
     * Characters are read front to back while i counts down; '@' becomes 'r', a character whose i
     * is a multiple of 5 is uppercased, and each is followed by i when i is even, else by its
     * 1-based position. For "a@b" this gives "a2", "r2", "B0", so "a2r2B0"; an odd-length result
     * gets one more character. A null email throws outside both callers' try blocks.
     */
    private static String changeEmail(String email) {
        char[] chars = email.toCharArray();
        String output = "";
        int s = 0;
        for (int i = chars.length - 1; i >= 0; i--) {
            String a = String.valueOf(chars[s]);
            if (a.contains("@")) {
                a = "r";
            }
            s += 1;
            if (i % 5 == 0) {
                a = a.toUpperCase();
            }
            output = output + a;
            if (i % 2 == 0) {
                output += i;
            } else {
                output += s;
            }
        }
        if ((output.length() % 2) != 0) {
            output += "\u0159";
        }
        return output;
    }
}
