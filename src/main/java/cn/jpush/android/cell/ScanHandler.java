/*
 * Drives the sampling steps of NetworkLocator as a message loop. Message 10 polls for a cell
 * change during stage 1 and starts a scan. Message 1 resets the sample, and message 2 then samples
 * cell data every 600 ms during stage 2. Message 5 ends stage 2 by moving to stage 3 and handing
 * the kept cell sample and a fresh Wi-Fi scan to the owner. State lives in shared owner fields, so
 * stage checks guard each sampling step.
 */
package cn.jpush.android.cell;

import android.os.Handler;
import android.os.Message;

import cn.jpush.android.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

final class ScanHandler extends Handler {

	private static final String[] STRINGS;

	private JSONArray bestScans;
	private float bestScore;
	NetworkLocator owner;

	@Override
	public final void handleMessage(Message m) {
		// Messages still queued for a handler that the owner has replaced are dropped.
		if(owner.handler != this) {
			return;
		}
		JSONArray[] jarray;
		switch(m.what) {
		case 1:{
			ScanHandler.this.bestScans = null;
			ScanHandler.this.bestScore = Float.MIN_VALUE;
			// after the reset a new sampling round starts
		}
		// Case 1 falls through here after the reset. Because the score is a constant, only the
		// first non-null cell array after a reset is kept; later ones tie instead of exceeding it.
		case 2:{
			if(owner.stage == 2) {
				JSONArray cells = owner.cellScanner.buildCellJson();
				owner.cellScanner.getSignal();
				if(cells != null) {
					float score = 1.0653532E09F;
					if(score > bestScore) {
						bestScans = cells;
						bestScore = score;
					}
				}
				
				sendEmptyMessageDelayed(2, 600L);
			}
			
			break;
		}
		case 5:{
			if(owner.stage == 2) {
				// Both polls are cancelled first so they cannot reschedule after the stage change.
				removeMessages(2);
				removeMessages(10);
				
				owner.setStage(3);
				if (owner.cellScanner.isGsm()) {
					owner.cellScanner.getNeighborInfo();
				}
				owner.cellScanner.getBaseStationId();
				
				jarray = new JSONArray[] { bestScans, null };
				if (owner.wifiScanner.isWifiEnabled()) {
					jarray[1] = owner.wifiScanner.scanToJson();
				}
				
				if(bestScans != null) {
					new StringBuilder(STRINGS[3]).append(bestScans.toString()).toString();
					Logger.logDebug();
					owner.setCachedCells(bestScans);
				}
				
				if(jarray[1] != null) {
					new StringBuilder(STRINGS[2]).append(jarray[1].toString()).toString();
					Logger.logDebug();
					owner.setCells(jarray[1]);
				}
				
				NetworkLocator.log(owner, STRINGS[1]);
			}
			
			break;
		}
		case 10:{
			// Polling only runs in stage 1 while no scan is pending; otherwise the chain ends
			// without rescheduling.
			if(!(owner.stage == 1 && !owner.scanRequested)) {
				break;
			}
			
			if (!owner.cellScanner.isGsm()) {
				
				boolean l = owner.phase == owner.cellScanner
						.getBaseStationId();

				if (!l) {
					sendEmptyMessageDelayed(10, NetworkLocator.scanInterval);
					return;
				}
			} else {
				// With no earlier GSM cell list there is nothing to compare, and polling stops.
				if (owner.lastCells == null
						|| owner.lastCells.length == 0) {
					return;
				}

				int[] i = owner.cellScanner.getNeighborInfo();
				if (i != null && i.length != 0) {
					if (owner.lastCells[0] == i[0]) {
						
						// Only even-index entries are compared. Example: earlier {1,2,3} and now
						// {2,3,4,5} give cnt 2, removed 1 and added 2; since 3 > 2 this counts as
						// a change and a scan starts.
						int lastSize = owner.lastCells.length / 2;
						int currentSize = i.length / 2;
						
						List<Integer> lastCells = new ArrayList<Integer>(lastSize);
						List<Integer> currentCells = new ArrayList<Integer>(currentSize);
						for (int k = 0, length = owner.lastCells.length; k < length; k = k + 2) {
							lastCells.add(Integer
									.valueOf(owner.lastCells[k]));
						}
						for (int k = 0, length = i.length; k < length; k = k + 2) {
							currentCells.add(Integer.valueOf(i[k]));
						}
						
						int cnt = 0;
						for (Integer cell : lastCells) {
							if (currentCells.contains(cell)) {
								cnt++;
							}
						}
						int removed = lastCells.size() - cnt;
						int added = currentCells.size() - cnt;
						boolean change = removed + added > cnt ? true : false;
						if (change) {
							StringBuilder sb = new StringBuilder().append(removed).append(STRINGS[5]);
							sb.append(added).append(STRINGS[0]);
							sb.append(cnt);
							NetworkLocator.log(owner, sb.toString());
							owner.startScan2();
						} else {
							sendEmptyMessageDelayed(10, NetworkLocator.scanInterval);
						}
						return;
					} else {
						NetworkLocator.log(owner, STRINGS[4]);
					}
				}
			}
			// Reached when the non-GSM base station id differs, when neighbor data is missing, or
			// when the first GSM entry changed.
			owner.startScan2();
			break;
		}
		default:{
			break;
		}
		}
	}

	static {
		String[] strings = { "", "", "", "", "", "" };
		for (int n = 0; n < strings.length; n++) {
			char[] chars = strings[n].toCharArray();
			int k = 0;
			// each character is XOR-ed with a five-value rolling key
			do {
				int key;
				switch (k % 5) {
				case 0:
					key = 34;
					break;
				case 1:
					key = 87;
					break;
				case 2:
					key = 98;
					break;
				case 3:
					key = 7;
					break;
				default:
					key = 126;
					break;
				}
				chars[k] = (char) (chars[k] ^ key);
				k++;
			} while (k < chars.length);
			strings[n] = new String(chars).intern();
		}
		STRINGS = strings;
	}
}
