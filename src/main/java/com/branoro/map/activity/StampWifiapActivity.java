/*
 * Walks an operator through writing a scanned serial number into a device over the device's Wi‑Fi
 * access point. A background check of today's saved records comes first. If that passes and the
 * serial is valid, the activity lists nearby networks every two seconds. Tapping a network joins
 * it and opens a dialog. The inner SnCodeProfession handler then drives the socket exchange
 * through the ConnectManger callbacks: write the serial, read it back to verify it, then send a
 * restart. On a restart reply it stores a record and finishes. Reply timeouts are delayed handler
 * messages, and onDestroy quits the connection and drops all pending messages.
 */
package com.branoro.map.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.MapApplication;
import com.branoro.bean.ApplicationBean;
import com.branoro.common.util.PreferencesUtil;
import com.branoro.map.R;
import com.branoro.map.adapter.WifiapAdapter;
import com.branoro.map.database.SnRecordDao;
import com.branoro.map.module.SnRecordInfo;
import com.branoro.map.socket.ConnectManger;
import com.branoro.map.socket.PacketFactory;
import com.branoro.map.socket.WifiUtil;
import com.branoro.map.socket.onConnectionLinstener;
import com.branoro.map.socket.onPacketLinstener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 描述：烧录序列号设备WIFI AP
 */
@EActivity(R.layout.activity_write_sn_code)
public class StampWifiapActivity extends MdBaseActivity {

    /**
     * Dialog id passed to showDialog. onCreateDialog builds this dialog once, and onPrepareDialog
     * refreshes it every time it is shown.
     */
    private final int SnCondDialog = 1;

    /**
     * Serial from the launching intent. init finishes the activity when PacketFactory rejects it,
     * and the packet code only proceeds for lengths 22 and 32.
     */
    @Extra("sale_sn")
    String scanSnValue;

    @ViewById(R.id.device_sn)
    TextView deviceSN;

    @ViewById(R.id.wifi_hot)
    ListView wifiHot;

    @App
    MapApplication application;

    @Bean
    ApplicationBean applicationBean;

    @Bean
    SnRecordDao dao;

    /**
     * Assigned only in init's valid-serial branch; getWifiList and onItemClick both depend on it
     * being set.
     */
    private WifiManager wifiManager;

    private WifiapAdapter adapter;

    /**
     * Created on the main looper in onCreate, before the views exist. Its listeners are attached
     * later in init, and it is quit in onDestroy.
     */
    private ConnectManger connectManger;

    private SnCodeProfession snCodeProfession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectManger = new ConnectManger(Looper.getMainLooper());
        connectManger.start();
        snCodeProfession = new SnCodeProfession();
        PacketFactory.init(true);
    }

    @AfterViews
    void afterViews() {
        getCustomActionBar().setTitle(getString(R.string.sn_wifi_title));
        checkAndInit();
    }

    /**
     * Runs the record query off the UI thread. The date string from getCurrentTime limits the
     * query to today.
     */
    @Background
    void checkAndInit() {
        init(dao.queryHasFill(application.getUid(), getCurrentTime()));
    }

    /**
     * With REUSE propagation, the call runs directly when already on the UI thread and is posted
     * to it otherwise.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void init(boolean limitReached) {
        if (limitReached) {
            applicationBean.showToast(getString(R.string.sn_wifi_tip_more));
            finish();
        } else if (PacketFactory.checkSnValue(scanSnValue)) {
            deviceSN.setText(scanSnValue);

            wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            // Wi‑Fi is switched on only when it is neither connected nor enabled. Until it is
            // enabled, getWifiList skips scanning, so the list stays empty.
            if (!WifiUtil.isWifiConnect(this)) {
                if (!wifiManager.isWifiEnabled()) {
                    wifiManager.setWifiEnabled(true);
                }
            }

            adapter = new WifiapAdapter(this);
            wifiHot.setAdapter(adapter);

            // One SnCodeProfession instance receives list taps, connection events and packet
            // events, so all of them share its recordOption state.
            wifiHot.setOnItemClickListener(snCodeProfession);
            connectManger.setOnConnectionLinstener(snCodeProfession);
            connectManger.setOnPacketLinstener(snCodeProfession);
            snCodeProfession.startCheckWifi();
        } else {
            applicationBean.showToast(getString(R.string.sn_wifi_tip_scan_fail));
            finish();
        }
    }

    /**
     * Runs the database insert on a background thread. onRecevie calls it just before finish,
     * after a restart reply.
     */
    @Background
    void save(SnRecordInfo info) {
        dao.add(info);
    }

    /**
     * Returns the current date as yyyy-MM-dd. The daily check and the saved record both use this
     * format, so a record written now counts against today's check.
     */
    private String getCurrentTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date());
    }

    /**
     * Only the serial-code dialog is built here; other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case SnCondDialog:
                dialog = snCodeProfession.createSnCodeDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Runs on every showDialog(SnCondDialog), so each show resets the button and opens a new
     * socket.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case SnCondDialog:
                snCodeProfession.prepareSnCodeDialog();
                break;
            default:
                super.onPrepareDialog(id, dialog);
        }
    }

    /**
     * removeCallbacksAndMessages(null) clears the repeating scan message and any pending timeout,
     * so none of them runs against a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        connectManger.quit();
        snCodeProfession.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * startScan is asynchronous, so getScanResults returns the results of the last completed scan.
     * The list therefore lags at most one polling period behind.
     */
    @Background
    void getWifiList() {
        if (wifiManager.isWifiEnabled()) {
            wifiManager.startScan();
            refreshAdapter(wifiManager.getScanResults());
        }
    }

    /**
     * Adapter changes must happen on the UI thread, so the background scan hands its results over
     * here.
     */
    @UiThread
    void refreshAdapter(List<ScanResult> scanResults) {
        adapter.setData(scanResults);
        adapter.notifyDataSetChanged();
    }

    /**
     * A Handler built in onCreate, so its messages run on the main thread. recordOption records
     * which step was sent last (Write, then Read, then Restart), and both onSend and onRecevie
     * branch on it.
     */
    private class SnCodeProfession extends Handler implements onConnectionLinstener, onPacketLinstener, View.OnClickListener,
            DialogInterface.OnDismissListener, DialogInterface.OnCancelListener, AdapterView.OnItemClickListener {

        private final int MESSAGE_CHECK_WIFI = 1;
        private final int MESSAGE_CHECK_SNCODE = 2;
        private final int MESSAGE_READ_RETURN_TIME_OUT = 3;
        private final int MESSAGE_RESTART_RETURN_TIME_OUT = 4;

        /**
         * Option codes passed to checkAndSendSocketPacket and stored in recordOption.
         */
        private final int Write = 0x01;
        private final int Read = 0x02;
        private final int Restart = 0x03;
        /**
         * WIFI_DELLAY_TIME is the scan polling period. SN_DELLAY_TIME is both the pause before the
         * read-back and the reply timeout.
         */
        private final long WIFI_DELLAY_TIME = 2000;
        private final long SN_DELLAY_TIME = 5000;

        /**
         * Set in onSend. The timeout cases compare the current time against these values, so a
         * stale timeout message fires harmlessly if a newer send restarted the clock less than
         * 5000 ms earlier.
         */
        private long readStartTime = 0;
        private long restartStartTime = 0;
        /**
         * Read retries since the last write; onSend resets it whenever a write is sent.
         */
        private int recordReadCount = 0;
        private int recordOption = Write;
        private String ssid;
        private TextView ssidTV;
        private TextView snCodeTV;
        private Button stateAndSendPacketBN;

        private SnCodeProfession() {
            // do nothing
        }

        public void startCheckWifi() {
            sendEmptyMessage(MESSAGE_CHECK_WIFI);
        }

        /**
         * Reads the host from preferences, falling back to a default. The connection result
         * arrives later through onConnected.
         */
        public void sendOpenSocketMessage() {
            connectManger.open(PreferencesUtil.getValue(StampWifiapActivity.this, "sn_appliance_host", "192.168.1.1"), 6444);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_CHECK_WIFI:
                    getWifiList();
                    // Reschedules itself, so the list refreshes every 2000 ms until onDestroy
                    // removes the handler's messages.
                    sendEmptyMessageDelayed(MESSAGE_CHECK_WIFI, WIFI_DELLAY_TIME);
                    break;
                // Arrives 5000 ms after a write was sent, and reads the serial back.
                case MESSAGE_CHECK_SNCODE:
                    checkAndSendSocketPacket(Read);
                    break;
                // Worked trace: the first read goes out with count 0. The first timeout raises the
                // count to 1 and resends, and the second raises it to 2 and resends. The third
                // timeout fails, so at most three reads are sent before the activity finishes.
                case MESSAGE_READ_RETURN_TIME_OUT:
                    long endTime = System.currentTimeMillis();
                    long time = endTime - readStartTime;
                    if (time >= SN_DELLAY_TIME) {
                        if (recordReadCount < 2) {
                            ++recordReadCount;
                            checkAndSendSocketPacket(Read);
                        } else {
                            applicationBean.showToast(getString(R.string.sn_tip_write_failure));
                            finish();
                        }
                    }
                    break;
                // Restart gets no retry: a single timeout ends the activity.
                case MESSAGE_RESTART_RETURN_TIME_OUT:
                    if (System.currentTimeMillis() - restartStartTime >= SN_DELLAY_TIME) {
                        applicationBean.showToast(getString(R.string.sn_tip_restart_failure));
                        finish();
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

        /**
         * Views are cached in fields so prepareSnCodeDialog can update them on later shows. The
         * window size is fixed in dp and converted to pixels, for example 300 dp at density 2.0
         * becomes 600 px. Touching outside does not cancel, and both dismiss and cancel close the
         * socket.
         */
        public Dialog createSnCodeDialog(Context context) {
            Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.view_sn_code_dialog, null);

            ssidTV = (TextView) layout.findViewById(R.id.ssid);
            snCodeTV = (TextView) layout.findViewById(R.id.sn);

            stateAndSendPacketBN = (Button) layout.findViewById(R.id.state_and_send_packet);
            stateAndSendPacketBN.setOnClickListener(this);

            dialog.setContentView(layout);

            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER);
            lp.width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300,
                    getResources().getDisplayMetrics()));
            lp.height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200,
                    getResources().getDisplayMetrics()));
            dialogWindow.setAttributes(lp);

            dialog.setOnDismissListener(this);
            dialog.setOnCancelListener(this);

            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        /**
         * Depends on createSnCodeDialog having set the view fields. The button stays disabled
         * until onConnected enables it.
         */
        public void prepareSnCodeDialog() {
            ssidTV.setText(ssid);
            snCodeTV.setText(scanSnValue);
            stateAndSendPacketBN.setEnabled(false);
            stateAndSendPacketBN.setText(getString(R.string.sn_tip_connect_waiting));
            sendOpenSocketMessage();
        }

        @Override
        public void onConnected() {
            if (stateAndSendPacketBN != null) {
                recordOption = Write;
                stateAndSendPacketBN.setEnabled(true);
                stateAndSendPacketBN.setText(getString(R.string.sn_tip_connect));
            }
        }

        /**
         * Schedules the follow-up for the step just sent. A write leads to a read-back after 5000
         * ms, while a read or a restart arms its own timeout.
         */
        @Override
        public void onSend(PacketFactory.Packet packet) {
            if (recordOption == Read) {
                readStartTime = System.currentTimeMillis();
                sendEmptyMessageDelayed(MESSAGE_READ_RETURN_TIME_OUT, SN_DELLAY_TIME);
            } else if (recordOption == Write) {
                recordReadCount = 0;
                sendEmptyMessageDelayed(MESSAGE_CHECK_SNCODE, SN_DELLAY_TIME);
            } else if (recordOption == Restart) {
                restartStartTime = System.currentTimeMillis();
                sendEmptyMessageDelayed(MESSAGE_RESTART_RETURN_TIME_OUT, SN_DELLAY_TIME);
            }
        }

        @Override
        public void onRecevie(PacketFactory.Packet packet) {
            // A reply cancels the read timeout. A 22-character serial must match exactly. For a
            // 32-character serial only the first 28 characters are compared, so the last four
            // never affect the result. A mismatch only changes the button text.
            if (recordOption == Read) {
                removeMessages(MESSAGE_READ_RETURN_TIME_OUT);
                if (scanSnValue.length() == 22) {
                    if (scanSnValue.equals(packet.getSnCode())) {
                        checkAndSendSocketPacket(Restart);
                    } else {
                        stateAndSendPacketBN.setText(getString(R.string.sn_wifi_tip_reconnect));
                    }
                } else if (scanSnValue.length() == 32) {
                    String snValueNotCVV = scanSnValue.substring(0, 28);
                    String snCode = packet.getSnCode().substring(0, 28);
                    if (snValueNotCVV.equals(snCode)) {
                        checkAndSendSocketPacket(Restart);
                    } else {
                        stateAndSendPacketBN.setText(getString(R.string.sn_wifi_tip_reconnect));
                    }
                }
            } else if (recordOption == Restart) {
                // A restart-type reply stores today's record and ends the activity. Any other
                // reply only shows a failure toast.
                removeMessages(MESSAGE_RESTART_RETURN_TIME_OUT);
                if (PacketFactory.isMessageTypeRestart(packet)) {
                    SnRecordInfo info = new SnRecordInfo();
                    info.setSn(scanSnValue);
                    info.setUid(application.getUid());
                    info.setTime(getCurrentTime());

                    save(info);

                    applicationBean.showToast(getString(R.string.sn_wifi_tip));
                    finish();
                } else {
                    applicationBean.showToast(getString(R.string.sn_wifi_restart_fail));
                }
            }
        }

        /**
         * Restart gets its own packet. Write and Read share createPacketForTransmit, with the flag
         * true only for Write.
         */
        private void checkAndSendSocketPacket(int option) {
            if (scanSnValue != null) {
                if (scanSnValue.length() == 22 || scanSnValue.length() == 32) {
                    PacketFactory.Packet packet;
                    if (option == Restart) {
                        packet = PacketFactory.createPacketForRestart(scanSnValue);
                    } else {
                        packet = PacketFactory.createPacketForTransmit(scanSnValue, option == Write);
                    }
                    connectManger.send(packet);
                } else {
                    applicationBean.showToast(getString(R.string.sn_tip_args_error));
                }
                recordOption = option;
            } else {
                applicationBean.showToast(getString(R.string.sn_tip_args_error));
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (wifiManager.isWifiEnabled()) {
                ScanResult wifi = adapter.getItem(position);
                if (WifiUtil.connectWifi(wifiManager, wifi.SSID, "12345678", WifiUtil.WifiCipherType.WIFICIPHER_WPA2)) {
                    snCodeProfession.setSsid(wifi.SSID);
                    showDialog(SnCondDialog);
                } else {
                    applicationBean.showToast(getString(R.string.sn_tip_connect_failure));
                }
            } else {
                applicationBean.showToast(getString(R.string.sn_tip_enable_wifi));
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.state_and_send_packet:
                    // The button is disabled right away, so it cannot send a second write before
                    // the read-back changes recordOption to Read.
                    if (recordOption == Write) {
                        stateAndSendPacketBN.setEnabled(false);
                        stateAndSendPacketBN.setText(getString(R.string.sn_tip_wait));
                        checkAndSendSocketPacket(Write);
                    }
                    break;
                default:
                    // do nothing
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Because the socket closes on dismiss, each new show of the dialog opens a fresh
            // connection in prepareSnCodeDialog.
            connectManger.close();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            connectManger.close();
        }

    }
}
