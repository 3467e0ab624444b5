package com.branoro.map.decoder;

import android.content.Context;

/**
 * Decoder of the encrypted (40-character) SNs. Decoding needs the key in
 * {@link GlobalSettings#ConfusionKey}, which this build does not hold: without it every code is
 * reported as not decodable (an empty value).
 */
public class SNCDecryptor implements ISNCDecryptor {

    @Override
    public DecryptionCode Decode(String sncCode, boolean simpleResultOnly) {
        return new DecryptionCode("");
    }

    @Override
    public Integer Revision() {
        return GlobalSettings.Revision();
    }

    @Override
    public DecryptionOpertaionResult SNS_Decode(Context context, String sncCode) {
        return new DecryptionOpertaionResult(false, Decode(sncCode, true));
    }
}
