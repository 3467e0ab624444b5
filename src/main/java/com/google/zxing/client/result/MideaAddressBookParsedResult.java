/*
 * Holds the fields of a scanned contact and is Serializable so it can travel as an intent extra;
 * it only stores what the constructor gets and hands it back through getters.
 */
package com.google.zxing.client.result;

import java.io.Serializable;

/**
 * A scanned business card, handed to VCardInfoActivity in an intent (zxing's
 * AddressBookParsedResult is final and not Serializable). phoneTypes runs parallel to
 * phoneNumbers ("WORK", "CELL", "HOME", ...).
 */
public class MideaAddressBookParsedResult implements Serializable {

    /**
     * Fixed stream version; changing the fields without changing it can break reading instances
     * serialized before.
     */
    private static final long serialVersionUID = 1L;

    private final String[] names;
    private final String[] phoneNumbers;
    private final String[] phoneTypes;
    private final String[] emails;
    private final String org;
    private final String title;

    public MideaAddressBookParsedResult(String[] names, String[] phoneNumbers, String[] phoneTypes,
                                        String[] emails, String org, String title) {
        // Arrays are kept and returned as given, not copied, so later changes a caller makes to
        // them show through the getters.
        this.names = names;
        this.phoneNumbers = phoneNumbers;
        this.phoneTypes = phoneTypes;
        this.emails = emails;
        this.org = org;
        this.title = title;
    }

    public String[] getNames() {
        return names;
    }

    public String[] getPhoneNumbers() {
        return phoneNumbers;
    }

    public String[] getPhoneTypes() {
        return phoneTypes;
    }

    public String[] getEmails() {
        return emails;
    }

    public String getOrg() {
        return org;
    }

    public String getTitle() {
        return title;
    }
}
