/*
 * Lists the kinds of contact and parses their names back from text, as ContactInformation writes
 * them into a Parcel.
 */
package cz.branelix.android.phonelix.contacts;

/**
 * Kind of a Phonelix contact.
 * FRIEND is contact from roster
 */
public enum PhonelixContactType {
    COMPANY_CONTACT, FRIEND, PHONELIX_CONTACT, IMPORTED_CONTACT, OTHER_CONTACT;

    /**
     * Matching is exact and case-sensitive; any other string gives OTHER_CONTACT, while null
     * throws.
     */
    public static PhonelixContactType getContactType(String type) {
        return type.equals("COMPANY_CONTACT") ? COMPANY_CONTACT :
                (type.equals("FRIEND") ? FRIEND :
                        (type.equals("PHONELIX_CONTACT") ? PHONELIX_CONTACT :
                                (type.equals("IMPORTED_CONTACT") ? IMPORTED_CONTACT : OTHER_CONTACT)));
    }
}
