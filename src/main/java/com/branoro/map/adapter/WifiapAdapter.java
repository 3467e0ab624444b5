/*
 * Adapter that lists ScanResult entries from a Wi-Fi scan, one row each showing the SSID and the
 * signal level.
 */
package com.branoro.map.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.map.R;

/**
 * The access points of the SN screens: a row per scan result, its SSID and signal (dBm).
 */
public class WifiapAdapter extends MdBaseAdapter<ScanResult> {

    /**
     * Built once from the constructor's context and reused for every row it inflates.
     */
    private final LayoutInflater inflater;

    public WifiapAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_wifiap_list_item, parent, false);
        }
        // The level is the scan's signal strength in dBm, so a level of -67 is shown as "-67 dBm".
        ScanResult result = getItem(position);
        ((TextView) convertView.findViewById(R.id.wifi_ssid)).setText(result.SSID);
        ((TextView) convertView.findViewById(R.id.wifi_level)).setText(result.level + " dBm");
        return convertView;
    }
}
