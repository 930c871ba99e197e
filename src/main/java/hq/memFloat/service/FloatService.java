/*
 * Polls an interface's byte counters once per refreshInterval, turns the received-byte delta into
 * a rate text and broadcasts it under netSpeedAction with the text at netSpeedKey, also keeping it
 * in static speedText. A receiver for connectivity and Wi-Fi state changes picks the interface
 * name that NetStatsReader reads. onStart seeds the baseline and starts the loop; onDestroy stops
 * it.
 */
package hq.memFloat.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import app.util.NetStatsReader;

public class FloatService extends Service {

	public static String netSpeedKey = "keynetchanged";
	public static String netSpeedAction = "actionnetchanged";

	public static String speedText = "0KB/S";

	int refreshInterval = 1000;
	long[] lastTraffic = new long[2];
	String interfaceName = "eth0";

	public String connectivityAction = ConnectivityManager.CONNECTIVITY_ACTION;

	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Returns null when no network is connected, so eth0 is kept as the fallback.
			interfaceName = getNetworkInterfaceName(getApplicationContext());
			if (interfaceName == null) {
				interfaceName = "eth0";
			}
		}
	};

	private Handler handler = new Handler();

	private Runnable speedRunnable = new Runnable() {

		@Override
		public void run() {
			updateSpeed();
			Intent intent = new Intent();
			intent.setAction(netSpeedAction);
			intent.putExtra(netSpeedKey, speedText);
			sendBroadcast(intent);
			// The runnable reschedules itself, so one post keeps the loop running until
			// removeCallbacks.
			handler.postDelayed(this, refreshInterval);
		}
	};

	public static String getNetworkInterfaceName(Context context) {
		ConnectivityManager connectManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectManager != null) {
			NetworkInfo[] networkinfo = connectManager.getAllNetworkInfo();
			if (networkinfo != null) {
				for (int i = 0; i < networkinfo.length; i++) {
					if (networkinfo[i].isConnected()) {
						// Only the first connected network counts: WIFI maps to wlan0, MOBILE to
						// ippp0, any other type to eth0.
						return networkinfo[i].getTypeName().equals("WIFI") ? "wlan0"
								: networkinfo[i].getTypeName().equals("MOBILE") ? "ippp0" : "eth0";
					}

				}
			}
		}
		return null;
	}

	public void updateSpeed() {
		// 更新每秒的网速
		if (lastTraffic != null && lastTraffic.length > 1) {
			// The previous sample becomes the baseline; with a 1000 ms interval the delta is bytes
			// per second.
			prevRxBytes = lastTraffic[0];
			prevTxBytes = lastTraffic[1];
		}
		lastTraffic = NetStatsReader.readTrafficBytes(interfaceName);

		if (lastTraffic != null) {
			if (lastTraffic.length > 1) {

				rxBytes = lastTraffic[0];
				txBytes = lastTraffic[1];
				long speed = rxBytes - prevRxBytes;
				// A negative delta, such as after a counter reset or interface switch, shows 0B/S.
				if (speed < 0) {
					speedText = 0 + "B/S";
				} else {
					// Only received bytes set the rate. A delta of 0 falls to the next branch as
					// 0KB/S, 1536 gives 1KB/S, and 3145728 gives 3MB/S.
					if ((speed > 0) && (speed < 1024)) {
						speedText = String.valueOf(speed) + "B/S";
					} else if (speed < 1024 * 1024) {
						speedText = String.valueOf(speed / 1024) + "KB/S";
					} else if (speed >= 1024 * 1024) {
						speedText = String.valueOf((speed / (1024 * 1024))) + "MB/S";
					}
				}
			}

		}

	}

	long rxBytes;
	long txBytes;

	long prevRxBytes;
	long prevTxBytes;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(networkReceiver);
		handler.removeCallbacks(speedRunnable);
		Log.d("FloatService", "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.d("FloatService", "onStart");
		super.onStart(intent, startId);

		// 监听网络变化，以便在网卡切换时做出正确的操作
		IntentFilter filter = new IntentFilter();
		filter.addAction(connectivityAction);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		registerReceiver(networkReceiver, filter);

		// 更新网速
		lastTraffic = NetStatsReader.readTrafficBytes(interfaceName);
		// Removing first means a repeated onStart does not run two loops.
		handler.removeCallbacks(speedRunnable);
		handler.postDelayed(speedRunnable, refreshInterval);
	}

}
