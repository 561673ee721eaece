package cz.branelix.phonelix;

import cz.branelix.phonelix.auth.OAuthToken;

import java.math.BigDecimal;

/**
 * The credit is a BigDecimal, so monetary amounts keep exact decimal values.
 */
public interface CompanyService {
    /**
     * Return available company credit
     * @param token OAuth token
     * @return available credit
     */
    BigDecimal getAvailableCredit(OAuthToken token);
}
