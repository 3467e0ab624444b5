/*
 * Receives JPush broadcasts and forwards only custom-message payloads: for ACTION_MESSAGE_RECEIVED
 * the EXTRA_MESSAGE string goes to JPushBean.handleMessage, and any other action is ignored.
 */
package com.branoro.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.branoro.map.bean.JPushBean;
import com.branoro.map.bean.JPushBean_;

public class JPushReceiver extends BroadcastReceiver {
    JPushBean jPushBean;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Fetched on every broadcast, before the action check.
        jPushBean = JPushBean_.getInstance_(context);
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            String extra = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
            jPushBean.handleMessage(context, extra);
        }
    }
}
