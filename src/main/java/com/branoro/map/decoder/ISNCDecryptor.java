/*
 * Contract for decoding an SNC code string, either into a DecryptionCode or, with an Android
 * Context, into an operation result, plus reporting a revision number.
 */
package com.branoro.map.decoder;

import android.content.Context;

public interface ISNCDecryptor {
    DecryptionCode Decode(String sncCode, boolean simpleResultOnly);
    Integer Revision();
    DecryptionOpertaionResult SNS_Decode(Context context, String sncCode);
}
