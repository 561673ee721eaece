package cz.branelix.phonelix.signup;

/**
 * This exception is thrown when no suitable IČO is found (if not found at all or if non-entrepreneurial IČO is found)
 */
public class CompanyNotFoundException extends Exception {
}
