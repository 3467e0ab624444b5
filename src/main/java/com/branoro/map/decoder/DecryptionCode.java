package com.branoro.map.decoder;

/**
 * The SN decoded from an encrypted code; empty when it could not be decoded.
 */
public class DecryptionCode {

    private final String value;

    public DecryptionCode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
