/*
 * Screen that takes a scanned SN passed in as the sale_sn extra, shows it, and lets the user pick
 * a WiFi hotspot to write that SN to a device over a socket. afterViews validates the SN, turns
 * WiFi on and starts a handler loop that rescans hotspots in the background and refreshes the list
 * on the UI thread. The inner SnCodeProfession object is the listener for list taps, the dialog
 * button, dialog closing, and the ConnectManger connection and packet callbacks. Tapping a hotspot
 * joins it and shows the dialog, whose preparation opens the socket. The button then sends a write
 * packet, and a delayed read packet checks that the SN came back, with timed retries.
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

import com.branoro.bean.ApplicationBean;
import com.branoro.common.util.PreferencesUtil;
import com.branoro.map.R;
import com.branoro.map.adapter.WifiapAdapter;
import com.branoro.map.socket.ConnectManger;
import com.branoro.map.socket.PacketFactory;
import com.branoro.map.socket.WifiUtil;
import com.branoro.map.socket.onConnectionLinstener;
import com.branoro.map.socket.onPacketLinstener;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * SN码写入通信页面
 */
@EActivity(R.layout.activity_write_sn_code)
public class WifiapActivity extends MdBaseActivity {

	@Bean
	ApplicationBean applicationBean;

	@Extra("sale_sn")
	String scanSnValue;

	@ViewById(R.id.device_sn)
	TextView deviceSN;

	@ViewById(R.id.wifi_hot)
	ListView wifiHot;

	private SnCodeProfession snCodeProfession;

	private WifiManager wifiManager;
	private WifiapAdapter adapter;

	private ConnectManger connectManger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ConnectManger is built on the main looper and started here, before afterViews registers
		// listeners on it; onDestroy quits it.
		connectManger = new ConnectManger(Looper.getMainLooper());
		connectManger.start();
		snCodeProfession = new SnCodeProfession();
		PacketFactory.init(false);
	}

	@AfterViews
	void afterViews() {
		getCustomActionBar().setTitle(getString(R.string.wifiap_activity_title));

		// An SN rejected by PacketFactory.checkSnValue ends the screen at once with a toast, so
		// none of the WiFi, adapter, listener or scan setup below happens.
		if(PacketFactory.checkSnValue(scanSnValue)){
			deviceSN.setText(scanSnValue);
			wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			// WiFi is switched on only when it is neither connected nor enabled; scanning and
			// onItemClick both check isWifiEnabled, so they stay idle until it is on.
			if (!WifiUtil.isWifiConnect(this)
					&& !wifiManager.isWifiEnabled())
				wifiManager.setWifiEnabled(true);

			adapter = new WifiapAdapter(this);
			wifiHot.setAdapter(adapter);
			wifiHot.setOnItemClickListener(snCodeProfession);

			// The same object receives both connection and packet callbacks, and its recordOption
			// field tells write replies from read replies.
			connectManger.setOnConnectionLinstener(snCodeProfession);
			connectManger.setOnPacketLinstener(snCodeProfession);

			snCodeProfession.startCheckWifi();

		}else {
			applicationBean.showToast(getString(R.string.sn_wifi_tip_scan_fail));
			finish();
		}

	}

	/**
	 * Created in onCreate, so it posts to the main looper. Holds the write/read state:
	 * recordOption marks the last operation as write or read, recordReadCount counts read retries
	 * and readStartTime stamps the last read. Delayed messages drive scanning, the read-back and
	 * timeouts.
	 */
	private class SnCodeProfession extends Handler implements
			onConnectionLinstener, onPacketLinstener, View.OnClickListener ,DialogInterface.OnDismissListener,DialogInterface.OnCancelListener, ListView.OnItemClickListener {
		private final int MESSAGE_CHECK_WIFI = 1;
		private final int MESSAGE_CHECK_SNCODE = 2;
		private final int MESSAGE_READ_RETURN_TIME_OUT = 3;
		/**
		 * The scan period is 2 s; SN_DELLAY_TIME of 5 s is both the wait before reading back after
		 * a write and the read timeout.
		 */
		private final long WIFI_DELLAY_TIME = 2 * 1000;
		private final long SN_DELLAY_TIME = 5 * 1000;

		public void startCheckWifi() {
			sendEmptyMessage(MESSAGE_CHECK_WIFI);
		}

		/**
		 * The host comes from the sn_appliance_host preference, with a built-in default, and the
		 * port is fixed. The result arrives later through onConnected.
		 */
		public void sendOpenSocketMessage() {
			connectManger.open(PreferencesUtil.getValue(WifiapActivity.this, "sn_appliance_host", "192.168.1.1"), 6444);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_CHECK_WIFI:
				WifiapActivity.this.getWifiList();
				// Reschedules itself, so the list refreshes every 2 seconds until onDestroy
				// removes the handler's messages.
				sendEmptyMessageDelayed(MESSAGE_CHECK_WIFI, WIFI_DELLAY_TIME);
				return;
			case MESSAGE_CHECK_SNCODE:
				// Runs 5 s after a write was sent and sends the read packet that fetches the SN
				// back from the device.
				checkAndSendSocketPacket(Read);
				return;
			case MESSAGE_READ_RETURN_TIME_OUT:
				long endTime = System.currentTimeMillis();
				// Acts only when 5 seconds or more have passed since the last read was sent. The
				// count goes 0, 1, 2, so one read and two retries are tried before giving up.
				if (endTime - readStartTime >= SN_DELLAY_TIME) {
					if (recordReadCount < 2) {
						recordReadCount++;
						checkAndSendSocketPacket(Read);
					} else {
						applicationBean
								.showToast(getString(R.string.sn_tip_write_failure));
						WifiapActivity.this.finish();
					}
				}
				break;
			default:
				break;

			}
			super.handleMessage(msg);
		}

		private TextView ssidTV;
		private TextView snCodeTV;
		private Button stateAndSendPacketBN;

		public Dialog createSnCodeDialog(Context context) {
			Dialog mDialog = new Dialog(context, R.style.Theme_Dialog);
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.view_sn_code_dialog, null);

			ssidTV = (TextView) v.findViewById(R.id.ssid);
			snCodeTV = (TextView) v.findViewById(R.id.sn);
			stateAndSendPacketBN = (Button) v
					.findViewById(R.id.state_and_send_packet);
			stateAndSendPacketBN.setOnClickListener(this);

			mDialog.setContentView(v);

			Window dialogWindow = mDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER);

			// A fixed 300 x 200 dp window is converted to pixels; for example, 300 dp at density
			// 2.0 gives 600 px.
			lp.width = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 300, getResources()
							.getDisplayMetrics());
			lp.height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 200, getResources()
							.getDisplayMetrics());
			dialogWindow.setAttributes(lp);

			mDialog.setOnDismissListener(this);
			mDialog.setOnCancelListener(this);

			// Touching outside won't close it, so the connection closes only through back-press
			// cancel or dismiss, both handled below.
			mDialog.setCanceledOnTouchOutside(false);
			return mDialog;
		}

		private String ssid;

		public void setSsid(String ssid) {
			this.ssid = ssid;
		}

		/**
		 * Runs on every show through onPrepareDialog. The button stays disabled with a waiting
		 * text until onConnected enables it, and the socket is reopened each time because closing
		 * the dialog closed it.
		 */
		public void prepareSnCodeDialog() {
			ssidTV.setText(ssid);
			snCodeTV.setText(scanSnValue);
			stateAndSendPacketBN.setEnabled(false);
			stateAndSendPacketBN
					.setText(getString(R.string.sn_tip_connect_waiting));
			sendOpenSocketMessage();
		}

		@Override
		public void onConnected() {
			// Null until the dialog has been created once; a connection event before that does
			// nothing.
			if (stateAndSendPacketBN != null) {
				recordOption = Write;
				stateAndSendPacketBN.setEnabled(true);
				stateAndSendPacketBN.setText(getString(R.string.sn_tip_connect));
			}
		}

		private long readStartTime = 0;
		private int recordReadCount = 0;

		@Override
		public void onSend(PacketFactory.Packet packet) {
			// After a read, this stamps the time and posts the timeout check. After a write, it
			// resets the retry count and schedules the read-back 5 s later.
			if (recordOption == Read) {
				readStartTime = System.currentTimeMillis();
				sendEmptyMessageDelayed(MESSAGE_READ_RETURN_TIME_OUT, SN_DELLAY_TIME);
			} else if (recordOption == Write) {
				recordReadCount = 0;
				sendEmptyMessageDelayed(MESSAGE_CHECK_SNCODE, SN_DELLAY_TIME);
			}
		}

		@Override
		public void onRecevie(PacketFactory.Packet packet) {
			// Only replies to a read are checked, and the pending timeout is cancelled first. A
			// 22-character SN must match the returned SN exactly; a 32-character SN is compared on
			// its first 28 characters only. A match ends the screen with a success toast; a
			// mismatch shows a reconnect hint and keeps the dialog open.
			if (recordOption == Read) {
				removeMessages(MESSAGE_READ_RETURN_TIME_OUT);
				if (scanSnValue.length() == 22) {
					if(scanSnValue.equals(packet.getSnCode())){
						applicationBean
								.showToast(getString(R.string.sn_wifi_tip));
						WifiapActivity.this.finish();
					}else {
						stateAndSendPacketBN
								.setText(getString(R.string.sn_wifi_tip_reconnect));
					}
				}else if(scanSnValue.length() == 32){
					String snValueNotCVV = scanSnValue.substring(0,28);
					String snCode = packet.getSnCode().substring(0,28);
					if(snValueNotCVV.equals(snCode)){
						applicationBean
								.showToast(getString(R.string.sn_wifi_tip));
						WifiapActivity.this.finish();
					}else {
						stateAndSendPacketBN
								.setText(getString(R.string.sn_wifi_tip_reconnect));
					}
				}
			}
		}

		/**
		 * Values stored in recordOption. Write is the state set on connect and the only one in
		 * which the button sends.
		 */
		private final int Write = 1;
		private final int Read = 2;

		private int recordOption = Write;

		/**
		 * Only a non-null SN of 22 or 32 characters is packed and sent, and the boolean asks
		 * PacketFactory for a write packet rather than a read packet. recordOption takes the new
		 * option even when the length check fails, but not when the SN is null.
		 */
		private void checkAndSendSocketPacket(int option) {
			if (scanSnValue != null) {
				if (scanSnValue.length() == 22 || scanSnValue.length() == 32) {
					PacketFactory.Packet packet = PacketFactory.createPacketForTransmit(
							scanSnValue, option == Write);
					connectManger.send(packet);
				} else {
					applicationBean
							.showToast(getString(R.string.sn_tip_args_error));
				}
				recordOption = option;
			} else {
				applicationBean.showToast(getString(R.string.sn_tip_args_error));
			}
		}

		/* **< Implements ListView.OnItemClickListener > */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Joins the chosen hotspot with a fixed WPA2 key. On success the SSID is stored before
			// showDialog, so prepareSnCodeDialog can display it.
			if (wifiManager.isWifiEnabled()) {
				ScanResult wifi = adapter.getItem(position);
				if (WifiUtil.connectWifi(wifiManager, wifi.SSID, "12345678",
						WifiUtil.WifiCipherType.WIFICIPHER_WPA2)) {
					snCodeProfession.setSsid(wifi.SSID);
					showDialog(SnCondDialog);
				} else {
					applicationBean
							.showToast(getString(R.string.sn_tip_connect_failure));
				}
			} else {
				applicationBean.showToast(getString(R.string.sn_tip_enable_wifi));
			}
		}

		/* **< Implements OnClickListener > */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.state_and_send_packet:
				if (recordOption == Write) {
					// The button is disabled so further taps send nothing while this write is in
					// flight.
					stateAndSendPacketBN.setEnabled(false);

					checkAndSendSocketPacket(Write);
				}
				break;

			default:
				break;
			}
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			// Closing the dialog by either path drops the socket, and the next show reopens it in
			// prepareSnCodeDialog.
			connectManger.close();
		}


		@Override
		public void onCancel(DialogInterface dialog) {
			connectManger.close();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// The Activity's managed-dialog mechanism creates this once and keeps it; onPrepareDialog
		// refreshes it on each show.
		case SnCondDialog:
			dialog = snCodeProfession.createSnCodeDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case SnCondDialog:
			snCodeProfession.prepareSnCodeDialog();
			break;
		default:
			super.onPrepareDialog(id, dialog);
			break;
		}
	}

	private final int SnCondDialog = 1;

	@Override
	protected void onDestroy() {
		// Quits the connection manager and clears every pending scan, read-back and timeout
		// message, so none of them runs after the Activity is gone.
		connectManger.quit();
		snCodeProfession.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Background
	void getWifiList() {
		if (wifiManager.isWifiEnabled()) {
			wifiManager.startScan();
			refreshAdapter(wifiManager.getScanResults());
		}
	}

	@UiThread
	void refreshAdapter(List<ScanResult> results) {
		adapter.setData(results);
		adapter.notifyDataSetChanged();
	}
}
