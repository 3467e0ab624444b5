/*
 * Builds implicit Intents for message, Wi-Fi setup and socket screens. Each action string is the
 * parent's INTENT_ACTION_MIDEA prefix followed by an activity name, so an activity is reached only
 * if it handles that exact action. Sale extras use the public key constants below, so receivers
 * can read them by the same names.
 */
package com.branoro.map.helper;

import android.content.Intent;

import com.branoro.helper.IntentBuilder;
import com.branoro.model.MessageInfo;

public class MapIntentBuilder extends IntentBuilder {

    // ------------------------- Constant -------------------------
    protected static final String INTENT_ACTION_MessageListActivity = INTENT_ACTION_MIDEA + "MessageListActivity";

    protected static final String INTENT_ACTION_MessageSearchActivity = INTENT_ACTION_MIDEA + "MessageSearchActivity";

    protected static final String INTENT_ACTION_WifiapActivity = INTENT_ACTION_MIDEA + "WifiapActivity";

    protected static final String INTENT_ACTION_StampWifiapActivity = INTENT_ACTION_MIDEA + "StampWifiapActivity";

    protected static final String INTENT_ACTION_SocketActivity = INTENT_ACTION_MIDEA + "SocketActivity";

    public static final String EXTRA_SALE_SN = "sale_sn";

    public static final String EXTRA_SALE_SSID = "sale_ssid";

    public static final String EXTRA_SALE_TYPE = "sale_type";

    // ------------------------- page -------------------------

    public static Intent buildMessageList(MessageInfo messageInfo) {
        // A null messageInfo adds no extra, so the receiving screen must handle a missing
        // message_info.
        Intent intent = new Intent(INTENT_ACTION_MessageListActivity);
        if (messageInfo != null) {
            intent.putExtra("message_info", messageInfo);
        }
        return intent;
    }

    public static Intent buildMessageSearch() {
        Intent intent = new Intent(INTENT_ACTION_MessageSearchActivity);
        return intent;
    }

    /**
     * 创建Wifi配置页面
     */
    public static Intent buildWifiap(String sn) {
        // A null sn adds no sale_sn extra; any other value, even an empty string, is stored.
        Intent intent = new Intent(INTENT_ACTION_WifiapActivity);
        if (sn != null) {
            intent.putExtra(EXTRA_SALE_SN, sn);
        }
        return intent;
    }

    /**
     * 创建无线模组Wifi配置页面
     */
    public static Intent buildStampWifiap(String sn) {
        // Same rule as buildWifiap, but for the wireless-module action, so the receiver reads the
        // serial under the same sale_sn key.
        Intent intent = new Intent(INTENT_ACTION_StampWifiapActivity);
        if (sn != null) {
            intent.putExtra(EXTRA_SALE_SN, sn);
        }
        return intent;
    }

    public static Intent buildSocket() {
        Intent intent = new Intent(INTENT_ACTION_SocketActivity);
        return intent;
    }
}
