package cz.branelix.phonelix;

import cz.branelix.phonelix.signup.AresCompany;
import cz.branelix.phonelix.signup.CompanyNotFoundException;
import cz.branelix.phonelix.signup.SignUpForm;

/**
 * Sign-up runs before an account exists, so no method takes an OAuthToken. getAresCompany declares
 * the checked CompanyNotFoundException, which callers must handle.
 */
public interface SignUpService {

    /**
     * Send mobile validation SMS before new user sign up
     * @param phoneNumber mobile phone number to validate
     */
    void sendValidationCode(String phoneNumber);

    /**
     * New user sign up
     * @param signUpForm composition of mandatory params to create new company and owner user
     */
    void signUp(SignUpForm signUpForm);

    /**
     * Return company info from ares registry service
     * @param companyIdentificationNumber company identification number
     * @return company info from ares
     */
    AresCompany getAresCompany(String companyIdentificationNumber) throws CompanyNotFoundException;
}
