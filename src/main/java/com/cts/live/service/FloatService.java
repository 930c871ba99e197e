/*
 * Runs a background service that reads the byte counters of the current network interface once per
 * refreshInterval. It turns the change since the previous reading into a speed label and
 * broadcasts it under netChangedAction with the netChangedKey extra. onStart registers a receiver
 * that picks the interface again on connectivity or Wi-Fi changes, primes lastStats and starts a
 * Handler loop that reschedules itself. onDestroy unregisters that receiver and stops the loop.
 * speedText is static, so the latest label can also be read without the broadcast.
 */
package com.cts.live.service;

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

    public static String netChangedAction = "actionnetchanged";
    public static String netChangedKey = "keynetchanged";
    public static String speedText = "0KB/S";

    /**
     * The last* values hold the previous tick's totals and the others hold this tick's; lastStats
     * at the bottom of the class keeps the raw reading between ticks.
     */
    long rxBytes, lastRxBytes, txBytes, lastTxBytes;
    int refreshInterval = 1000;
    String interfaceName = "eth0";

    private  Handler handler = new Handler();

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Falls back to eth0 when no connected network is found, so the counter reader always
            // gets a name.
            interfaceName = getInterfaceName(getApplicationContext());
            if(interfaceName == null){
                interfaceName = "eth0";
            }
        }
    };

    /**
     * 获取当前连接的interfaceName
     * */
    public static String getInterfaceName(Context context)
    {
        // Maps the first connected entry of getAllNetworkInfo to an interface name: WIFI to wlan0,
        // MOBILE to ippp0, any other type to eth0. Returns null when the service or the array is
        // missing, or when no entry is connected.
        String iname = null;
        ConnectivityManager conn = (ConnectivityManager)context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if(conn == null)
        {
            return null;
        }
        NetworkInfo[] nets = conn.getAllNetworkInfo();
        if(nets == null)
        {
            return null;
        }

        for(int i = 0;i<nets.length;i++){
            if(nets[i].isConnected()){
                if(nets[i].getTypeName().equals("WIFI"))
                {
                    iname = "wlan0";
                }
                else if(nets[i].getTypeName().equals("MOBILE"))
                {
                    iname = "ippp0";
                }
                else
                {
                    iname = "eth0";
                }
                break;
            }
        }
        return iname;
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void updateSpeed(){
        // Moves the previous reading into last* before reading fresh totals, so each tick measures
        // only the bytes moved since the tick before; element 0 is taken as received and element 1
        // as sent.
        lastRxBytes = lastStats[0];
        lastTxBytes = lastStats[1];
        //获取这一秒当前的总下载量上传量
        lastStats = NetStatsReader.readTrafficBytes(interfaceName);

        if(lastStats != null && lastStats.length >1){
            rxBytes = lastStats[0];
            txBytes = lastStats[1];

            //计算这一秒内的上传下载速率
            long speed = rxBytes- lastRxBytes + txBytes- lastTxBytes;
            if(speed < 0){
                speedText = "0B/S";
            }else if(speed > 0 && speed < 1024){
                speedText = String.valueOf(speed)+"B/S" ;
            }else if(speed < 1024*1024){
                speedText = String.valueOf(speed/1024)+"KB/S" ;
            }else{
                speedText = String.valueOf(speed/(1024*1024))+"MB/S" ;
            }
        }

    }

    @Override
    public void onDestroy() {
        unregisterReceiver(networkReceiver);
        // Without this the runnable would keep posting itself after the service is gone.
        handler.removeCallbacks(speedRunnable);
        Log.d("FloatService","onDestroy");
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.d("FloatService","onStart");
        super.onStart(intent, startId);

        IntentFilter filter = new IntentFilter();
        filter.addAction(connectivityAction);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(networkReceiver, filter);

        // Primes the baseline so the first tick subtracts a real reading, not the zeros lastStats
        // starts with.
        lastStats = NetStatsReader.readTrafficBytes(interfaceName);

        // A second start replaces the pending tick, so one loop runs.
        handler.removeCallbacks(speedRunnable);
        handler.postDelayed(speedRunnable, refreshInterval);
    }
    public String connectivityAction = ConnectivityManager.CONNECTIVITY_ACTION;

    private Runnable speedRunnable = new Runnable() {

        @Override
        public void run() {
            updateSpeed();

            Intent intent = new Intent();
            intent.setAction(netChangedAction);
            intent.putExtra(netChangedKey,speedText);
            sendBroadcast(intent);

            // Rescheduling only after the broadcast keeps ticks at least refreshInterval apart.
            handler.postDelayed(speedRunnable, refreshInterval);

        }
    };
    long[]	lastStats = new long[2];
}
