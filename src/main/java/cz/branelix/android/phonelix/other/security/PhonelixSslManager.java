package cz.branelix.android.phonelix.other.security;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;

/**
 * TLS context of the chat connection; it trusts what the platform's trust settings trust.
 */
public class PhonelixSslManager {

    public static SSLContext getSslContextOrThrow() throws NoSuchAlgorithmException, KeyManagementException {
        final SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, null, new SecureRandom());
        return sslContext;
    }
}
