/*
 * Read-only company record with a name, address fields, the ico and dic identifiers, and cp as an
 * Integer.
 */
package cz.branelix.phonelix.signup;

public interface AresCompany {
    String getCity();

    String getCo();

    Integer getCp();

    String getDic();

    String getIco();

    String getName();

    String getPostalCode();

    String getStreet();
}
