package com.branoro.map.decoder;

/**
 * The outcome of {@link ISNCDecryptor#SNS_Decode}: whether it decoded, and the code.
 */
public class DecryptionOpertaionResult {

    private final boolean success;
    private final DecryptionCode code;

    public DecryptionOpertaionResult(boolean success, DecryptionCode code) {
        this.success = success;
        this.code = code;
    }

    public boolean isSuccess() {
        return success;
    }

    public DecryptionCode getCode() {
        return code;
    }
}
