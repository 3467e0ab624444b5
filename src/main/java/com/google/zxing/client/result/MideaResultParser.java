package com.google.zxing.client.result;

import com.google.zxing.Result;

import java.util.HashMap;

public class MideaResultParser extends ResultParser {


    public MideaResultParser() {
    }

    @Override
    public MideaParsedResult parse(Result result) {


        try {
            String rawText = result.getText();
            String prefix = "mc://";
            int prefixIndex = rawText.indexOf(prefix);
            if (prefixIndex > -1) {
                String optionType = rawText.substring(prefixIndex + prefix.length(), rawText.indexOf("?"));
                HashMap<String, String> params = new HashMap<>();
                String[] paramList = rawText.substring(rawText.indexOf("?") + 1).split("&");
                if (paramList.length > 0) {
                    for (String param : paramList) {
                        String[] keyAndValue = param.split("=", 2);
                        // A text without '?' or a pair without '=' throws, and the catch turns
                        // that into null. The value is all after the first '=', possibly empty.
                        // A repeated key keeps its last value.
                        params.put(keyAndValue[0], keyAndValue[1]);
                    }
                }
                return new MideaParsedResult(optionType, params, rawText);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;


    }


}
