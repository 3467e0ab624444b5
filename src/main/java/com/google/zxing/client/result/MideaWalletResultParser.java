/*
 * Turns scanned text containing the wallet prefix into a receipt-type result, with the parameters
 * that follow "mc_wallet?". For example, "...mc_wallet?a=1&b=" gives a→"1" and b→"". Text without
 * the prefix, with nothing after it, or with a pair that has no '=' gives null.
 */
package com.google.zxing.client.result;

import android.text.TextUtils;

import com.google.zxing.Result;

import java.util.HashMap;

public class MideaWalletResultParser extends ResultParser {


    public MideaWalletResultParser() {
    }

    @Override
    public MideaWalletParsedResult parse(Result result) {


        String prefix = "mc_wallet_prefix://";
        try {
            String rawText = result.getText();

            int prefixIndex = rawText.indexOf(prefix);

            if (prefixIndex > -1) {
                String encodeStr = rawText.substring(prefixIndex + prefix.length());
                // A prefix with nothing after it gives null instead of an empty map.
                if (TextUtils.isEmpty(encodeStr)) {
                    return null;
                }
                String jsonStr = encodeStr.substring(encodeStr.indexOf("mc_wallet?") + "mc_wallet?".length());
                HashMap<String, String> params = new HashMap<>();
                String[] paramList = jsonStr.split("&");
                if (paramList.length > 0) {
                    for (String param : paramList) {
                        String[] keyAndValue = param.split("=", 2);
                        // The value is all the text after the first '=', possibly empty. A
                        // pair with no '=' throws, so the result is null.
                        params.put(keyAndValue[0], keyAndValue[1]);
                    }
                }
                // The type is always RECEIPT, whatever the parameters hold.
                return new MideaWalletParsedResult(MideaWalletParsedResult.MideaWalletQRCodeType.RECEIPT, params);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;


    }


}
