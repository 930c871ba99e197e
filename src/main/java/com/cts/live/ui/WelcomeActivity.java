/*
 * Activates and logs in the device before it opens MainActivity, trying server addresses in a
 * fixed fallback order. onCreate runs activateRunnable on a worker thread, which resolves the
 * current entry of hosts to IP addresses and picks one through nextHost. With an empty uid it
 * sends an activation request, and a successful activation is followed by a login request. Each
 * callback retries the same address once, then takes the next resolved IP, then the next host name
 * by rerunning activateRunnable, and shows an error dialog when none are left. A connectivity
 * receiver shows an exit-or-settings dialog while the network is down.
 */
package com.cts.live.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.auth.AuthInfo;
import app.auth.LoginResult;
import app.auth.RegisterTask;
import app.auth.RequestAuthDataTask;
import app.common.DeviceInfo;
import app.common.IpValidator;
import app.util.Logger;

import com.cts.live.R;
import com.cts.live.app.StartApplication;
import com.cts.live.view.ConfirmDialog;
import com.cts.live.view.ErrorDialog;
import com.cts.live.view.LoadingDialog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * 激活
 */
public class WelcomeActivity extends AppCompatActivity {
    private static final String TAG = WelcomeActivity.class.getSimpleName();

    /**
     * Kept so that runActivation can cancel a request that is still running before it starts
     * another.
     */
    private RequestAuthDataTask activateTask = null;
    /**
     * Failures on the current address. A second failure moves on, and the count is reset to 0
     * whenever a new address or host name is taken.
     */
    private int failCount = 0;
    private String uid = "";
    private LoadingDialog loadingDialog;

    /**
     * Addresses resolved for hosts[hostIndex]; ipIndex is the position of the next one that
     * nextHost hands out.
     */
    private List<String> resolvedIps = new ArrayList<>();
    private int ipIndex = 0;
    private String currentHost = "primary-host.example";

    private boolean initialized = false;
    private ConfirmDialog netDialog = null;
    private TextView errorView = null;
    private String pendingMessage = null;
    /**
     * Host names tried in order, filled in onCreate. hostIndex selects the one being resolved and
     * is also sent as the second request parameter.
     */
    private List<String> hosts = new ArrayList<>();
    private int hostIndex = 0;



    private Runnable activateRunnable = new Runnable() {
        @Override
        public void run() {
            // Each pass starts over for one host name: it clears the old addresses, resolves
            // hosts[hostIndex] with a blocking DNS lookup, which is why it runs on a worker
            // thread, and restarts failure counting.
            resolvedIps.clear();
            ipIndex = 0;
            if(hostIndex<hosts.size())
                resolveHost(hosts.get(hostIndex));
            currentHost =nextHost();
            Logger.d(TAG,"m3AIPPosition="+ipIndex);
            failCount = 0;

            // Rewinds so activation starts from the first resolved address again: with [a, b], the
            // call above returned a and left ipIndex at 1, and this returns a again and leaves it
            // at 1, so the next fallback is b.
            if(uid.equals("")){//no uid and no activate
                dismissLoading();
                Logger.d(TAG, "no uid,check had activated?");
                ipIndex = 0;
                currentHost = nextHost();
                if(currentHost != null){
                    runActivation(currentHost,activateListener,"1111111111111111");
                }else{
                    resolvedIps.clear();
                    ipIndex = 0;
                    //还是发现失败
                    hostIndex++;
                    if(hostIndex<hosts.size())
                        resolveHost(hosts.get(hostIndex));
                    else
                        Toast.makeText(WelcomeActivity.this,getResources().getString(R.string.msg_neterror), Toast.LENGTH_SHORT).show();
                }


            }
            else {
                runLogin(currentHost,loginListener,uid);
            }

        }
    };

    /*激活返回监听*/
    RequestAuthDataTask.AuthCallback activateListener = new RequestAuthDataTask.AuthCallback() {
        @Override
        public void onAuthDataReceived(AuthInfo authInfo) {
            dismissLoading();

            // With no result only the loading dialog is closed, and nothing is retried.
            if (authInfo == null) {
                return;
            }

            Logger.d(TAG, "code=" + authInfo.code + " info=" + authInfo.info);

            // A code that parses to 0 counts as activated, and login follows on the same address
            // with an empty uid.
            if (Integer.valueOf(authInfo.code) == 0 && authInfo.code.length() != 0) {
                //激活成功 login
                Toast.makeText(WelcomeActivity.this, getString(R.string.activate_login), Toast.LENGTH_SHORT).show();
                runLogin(currentHost,loginListener,"");
            } else {
                failCount++;
                // Code 44 skips every retry and goes straight to the error dialog. Other codes
                // walk the fallbacks: with two resolved IPs, a fails twice, then b fails twice,
                // then the next host name is resolved afresh.
                if(Integer.valueOf(authInfo.code) != 44){
                    if (failCount < 2) {
                        Logger.w(TAG, "activate fail.try again mCountFail=" + failCount + " code=" + "1111111111111111");
                        runActivation(currentHost,activateListener,"1111111111111111");
                        return;
                    }
                    currentHost = nextHost();//换个M3A地址激活
                    if (currentHost != null) {
                        failCount = 0;
                        runActivation(currentHost,activateListener,"1111111111111111");
                        return;
                    }
                    hostIndex++;
                    if(hostIndex<hosts.size()){
                        new Thread(activateRunnable).start();
                        return;
                    }
                    dismissLoading();
                }
                String errMsg = null;
                // The raw code is passed as the extra message only when it starts with 9 and is
                // all digits, e.g. 9012.
                if (authInfo.code.charAt(0) == '9' && isNumeric(authInfo.code)) {
                    errMsg = authInfo.code;
                }
                ErrorDialog errorDialog = new ErrorDialog(WelcomeActivity.this, R.style.dialog, getString(R.string.activate_fail) + authInfo.code, errMsg);
                errorDialog.show();
            }

        }
    };

    /*登录返回监听*/
    RegisterTask.RegisterCallback loginListener = new RegisterTask.RegisterCallback() {

        @Override
        public void onRegisterResult(LoginResult result) {
            dismissLoading();
            if (result == null) {
                return;
            }

            Logger.d(TAG, "code=" + result.code + " info=" + result.info);

            // Success opens MainActivity and finishes this activity, so back does not return here.
            if (Integer.valueOf(result.code) == 0 && result.code.length() != 0) {//succ
                Logger.d(TAG, "Login Success :"+System.currentTimeMillis());
                Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                failCount++;
                // Code 44 shows the trial_error toast and stops, with no retry and no dialog.
                if(Integer.valueOf(result.code) == 44){
                    dismissLoading();
                    Toast.makeText(WelcomeActivity.this,getString(R.string.trial_error),Toast.LENGTH_LONG).show();

                }else
                if (failCount < 2) {
                    Logger.w(TAG, "register fail.try again mCountFail=" + failCount +" uid="+uid);
                    runLogin(currentHost,loginListener,uid);
                } else {
                    currentHost = nextHost();
                    if (currentHost != null) {
                        failCount = 0;
                        runLogin(currentHost,loginListener,uid);
                    } else {
                        // Every address of this host name has failed, so activateRunnable is rerun
                        // for the next name. That resets failCount and takes the activation or
                        // login path again, depending on uid.
                        hostIndex++;
                        if(hostIndex<hosts.size()){
                            new Thread(activateRunnable).start();
                        }
                        else{
                            dismissLoading();
                            ipIndex = 0;
                            String errMsg = null;
                            if (result.code.charAt(0) == '9' && isNumeric(result.code)) {
                                errMsg = result.code;
                            }
                            ErrorDialog errorDialog = new ErrorDialog(WelcomeActivity.this, R.style.dialog, getString(R.string.register_fail) + result.code, errMsg);
                            errorDialog.show();
                        }

                    }
                }
            }

        }
    };
    private RegisterTask loginTask = null;

    /**
     * get the next host
     */
    private String nextHost() {
        // Hands out resolved addresses in order and returns null once all are used, e.g. [a, b]
        // gives a, b, null. With no resolved addresses it returns the fixed host name once, moving
        // ipIndex from 0 to 1, and null after that.
        String host = null;

        if (! resolvedIps.isEmpty()) {
            if (ipIndex < resolvedIps.size()) {
                host = resolvedIps.get(ipIndex++);
            }
        } else {
            if (ipIndex == 0) {
                host = "primary-host.example";
                ++ipIndex;
            }
        }

        return host;
    }

    private void resolveHost(String host) {
        // Blocks on DNS. It appends only the addresses IpValidator accepts to resolvedIps and
        // passes that list to StartApplication. On UnknownHostException nothing is added, so
        // nextHost falls back to the fixed host name.
        try {
            Logger.d(TAG, "使用InetAddress类的方法获取网站"+host+"的IP地址,now:"+System.currentTimeMillis());
            InetAddress[] ips = InetAddress.getAllByName(host);
            for (int i = 0; i < ips.length; i++) {
                Logger.d(TAG, "第"+(i+1)+"个ip："+ips[i].getHostAddress());
                String ip = ips[i].getHostAddress();
                if (IpValidator.isValid(ip)) {
                    resolvedIps.add(ip);
                }
            }
            StartApplication.getInstance().setServerList( resolvedIps);
            Logger.d(TAG, "总共ip个数："+ips.length+" now:"+System.currentTimeMillis());
        } catch (UnknownHostException e) {
            Logger.d(TAG, "获取"+host+"的IP地址失败！没有对应的IP！");
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            Logger.d(TAG,"hide load");
        }
    }

    private void startActivationFlow() {
        // The spinner is shown on the calling UI thread; resolution and the first request then run
        // off it.
        showLoading();
        new Thread(activateRunnable).start();
    }

    private void showVersion() {
        TextView textView = findViewById(R.id.tv_version);
        String packageName = getPackageName();
        try {
            if (!TextUtils.isEmpty(packageName)) {
                // The text reads V:<versionName>, then Mac:<address> on a new line; nothing is set
                // when versionName is null.
                String version = getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).versionName;
                String mac = DeviceInfo.getMacAddress();
                StringBuilder sb = new StringBuilder();
                sb.append("Mac:");
                sb.append(mac);
                String desc = sb.toString();

                if (version != null) {
                    textView.setText("V:" + version + "\n" + desc);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks from the last character back and returns true when it passes the start without meeting
     * a non-digit, e.g. 9012 gives true and 90a2 false.
     */
    public static boolean isNumeric(String str) {
        int i = str.length();

        do {
            --i;
            if (i < 0) {
                return true;
            }
        } while (Character.isDigit(str.charAt(i)));

        return false;
    }

    //------------------------------- network connection ----------------------------
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception in this handler is caught and only logged.
            try {
                String action = intent.getAction();
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    ConnectivityManager connectivityManager =
                            (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                    // When the network is back, only the no-network dialog is closed. When it is
                    // down, the loading dialog is closed, and one ConfirmDialog is built on first
                    // need and shown again on later outages.
                    if (networkInfo != null && networkInfo.isAvailable()) {
                        Logger.d(TAG, "NET UP" + "  network is ok.");

                        if (netDialog != null && netDialog.isShowing()) {
                            netDialog.dismiss();
                        }
                    } else {
                        dismissLoading();
                        Logger.e(TAG, "NET DOWN");
                        if (netDialog == null) {
                            Logger.e(TAG, "mDlg == null " + "NET DOWN");

                            netDialog = new ConfirmDialog(WelcomeActivity.this, R.style.dialog);
                            netDialog.setExitListener(exitListener);
                            netDialog.setSettingsListener(settingsListener);
                            netDialog.show();
                        } else {
                            Logger.e(TAG, "mDlg != null " + "NET DOWN");
                            netDialog.show();
                        }

                    }

                }
            } catch (Exception e) {
                Logger.e(TAG, "error");
            }
        }
    };

    private void registerConnectivityReceiver() {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, intentFilter);
    }

    private void unregisterConnectivityReceiver() {
        unregisterReceiver(connectivityReceiver);
        connectivityReceiver = null;
    }

    private ConfirmDialog.ConfirmListener exitListener = new ConfirmDialog.ConfirmListener() {
        @Override
        public void onClick(Dialog dialog, View view) {
            // Exit closes the dialog and ends this activity.
            if (netDialog != null) {
                netDialog.dismiss();
                finish();
            }
        }
    };

    private ConfirmDialog.ConfirmListener settingsListener = new ConfirmDialog.ConfirmListener() {
        @Override
        public void onClick(Dialog dialog, View view) {
            Intent intent = new Intent();
            // Opens the system Settings screen by explicit component name, then drops the dialog
            // so the next outage builds a fresh one with both listeners.
            intent.setClassName("com.android.settings", "com.android.settings.Settings");
            WelcomeActivity.this.startActivity(intent);

            if (netDialog != null) {
                netDialog.dismiss();
                netDialog = null;
            }
        }
    };

    private void showLoading() {
        // The dialog is created lazily once and reused, and show is skipped while it is already
        // visible.
        if (loadingDialog == null)
                loadingDialog = new LoadingDialog(this, R.style.Exitdialog);
        if(loadingDialog != null&&!loadingDialog.isShowing()){
            loadingDialog.show();
            Logger.d(TAG,"show load");
        }
    }

    public void runActivation(String host, RequestAuthDataTask.AuthCallback activateCallback, String code) {
        // A previous request that is still running is cancelled before a new one starts.
        if (activateTask != null && activateTask.getStatus() == AsyncTask.Status.RUNNING) {
            activateTask.cancel(true);
            activateTask = null;
        }

        activateTask = new RequestAuthDataTask();
        activateTask.setCallback(activateCallback);
        activateTask.setServerIp(host);
        // Sends the code together with the current host name, while setServerIp carries the
        // address. hostIndex must be below hosts.size() here, or get throws.
        activateTask.execute(new String[] {code,hosts.get(hostIndex)});
    }

    public void runLogin(String host, RegisterTask.RegisterCallback loginCallback, String uid) {
        if (loginTask != null && loginTask.getStatus() == AsyncTask.Status.RUNNING) {
            loginTask.cancel(true);
            loginTask = null;
        }

        loginTask =new RegisterTask();
        loginTask.setCallback(loginCallback);
        loginTask.setDomain(host);
        // Same shape as runActivation: uid and the current host name are the parameters, and the
        // address goes through setDomain.
        loginTask.execute(new String[] {uid,hosts.get(hostIndex)});
    }

    //------------------------------- network connection end ----------------------------


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG,"onCreate now:"+System.currentTimeMillis());

        // Order matters: index 0 is tried first, and the second name only after every address of
        // the first has failed.
        hosts.add("backup-host.example");
        hosts.add("primary-host.example");
        setContentView(R.layout.activity_welcome);

        registerConnectivityReceiver();

        // Runs once: clear4 defaults to true, so the first launch blanks the stored uid and then
        // sets the flag to false. commit writes synchronously, before activation starts.
        if (StartApplication.getInstance().configPreferences.getBoolean("clear4", true)) {
            StartApplication.getInstance().configPreferences.edit().putString("uid", "").commit();
            StartApplication.getInstance().configPreferences.edit().putBoolean("clear4", false).commit();
        }

        showVersion();
        startActivationFlow();
    }

    @Override
    protected void onDestroy() {
        // Pairs with onCreate: it closes the loading dialog and unregisters the receiver
        // registered there.
        dismissLoading();
        unregisterConnectivityReceiver();
        loadingDialog = null;
        errorView = findViewById(R.id.error_msg);
        super.onDestroy();

    }
}
