/*
 * Plays live TV channels full screen and drives an overlay of a category menu, a channel list and
 * a program guide, all worked with remote-control keys. Startup is a chain: onColumns builds the
 * group keys, then channel pages of 300 are requested, grouped by category id into
 * channelsByCategory (all channels at group 0, favorites at group 1), and restoreLastState plays
 * the saved channel. Guide data is fetched one channel after another through the presenter
 * callbacks, moved to local time, sorted and cached per channel id; handler messages copy the
 * selected channel's entries into the guide list and the info bar. Separate Handlers split the
 * work: uiHandler updates views, mainHandler runs guide loading, update polling, reminders and the
 * daily refresh, and hideBarHandler auto-hides the overlay. In the background it polls for a newer
 * APK, downloads it on a worker thread and installs it only when its own completion broadcast
 * names the expected file.
 */
package com.cts.live.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.CategoryAdapter;
import app.adapter.ChannelAdapter;
import app.adapter.EpgAdapter;
import app.channel.CategoryItem;
import app.channel.ChannelBean;
import app.favorite.FavoriteDao;
import app.listener.ApkInfoListener;
import app.listener.ColumnListener;
import app.listener.EpgListener;
import app.listener.LiveChannelListener;
import app.net.presenter.ApkInfoPresenter;
import app.net.presenter.ChannelPresenter;
import app.net.presenter.ColumnPresenter;
import app.net.presenter.EpgPresenter;
import app.net.BracketText;
import app.util.ConfigSettings;
import app.util.DimenUtil;
import app.util.DisplayModeUtils;
import app.util.FloatViewUpdater;
import app.util.Logger;
import app.util.ToastDialogManager;
import app.overlay.FloatingWindow;
import app.rabbit.RabbitReceiver;
import app.util2.TripleDesCipher;
import app.tools.install.ApkInstaller;

import com.cts.live.R;
import com.cts.live.app.StartApplication;
import com.cts.live.base.BaseActivity;
import com.cts.live.mvp.bean.ApkInfoItem;
import com.cts.live.mvp.bean.LiveChannel;
import com.cts.live.mvp.bean.LiveEpg;
import com.cts.live.mvp.beanResult.GetColumnsResultData;
import com.cts.live.mvp.beanResult.GetEpgsResult;
import com.cts.live.view.ConfirmDialog;
import com.cts.live.view.CustomTextView;
import com.cts.live.view.DownloadDialog;
import com.cts.live.view.RoundProgressBar;
import com.branenor.moudle.VideoPlayer;
import com.branenor.udppush.BraneNorPlayerMessageService;
import com.branenor.ukingmodule.ukingjnic;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主界面
 */

public class MainActivity extends BaseActivity implements ColumnListener, LiveChannelListener, EpgListener, ApkInfoListener {
    /**
     * Static, so it outlives this activity instance; DownloadThread sets it once a download ends
     * without cancel, and onApkInfo reads it together with downloadedVersionCode to skip
     * downloading the same version again.
     */
    private static boolean downloadCompleted;
    /**
     * Version code of the APK being or already downloaded, recorded by onApkInfo when a download
     * starts and reset to 0 by DownloadThread when the request fails, so the next check downloads
     * it again.
     */
    private static int downloadedVersionCode;
    public static String[] categoryKeys = {"about", "Favorites", "ChannelList"};
    /**
     * Group keys by group index: position 0 holds the localized all-channels title, position 1 the
     * favorites title, later positions category ids from onColumns; each string is the key of that
     * group's list in channelsByCategory.
     */
    private ArrayList<String> channelCategoryNames;
    private SurfaceView videoSurface;
    private FrameLayout barContainer;               //频道顶部状态栏
    private AnimationDrawable loadingAnimation;
    private ImageView playerHoldImage;
    private ImageView changeRightButton;
    private ImageView changeLeftButton;
    ImageView muteIcon;
    /**
     * Set when a right key moves focus between overlay panels; animationListener.onAnimationEnd is
     * the only place that clears it.
     */
    private boolean switchingChannel;
    RoundProgressBar volumeProgressBar;
    private LinearLayout programNumberLayout;
    ImageView muteImage;
    private LinearLayout categoryLayout;            //分类菜单
    private int initialVolume;
    private RelativeLayout channelListLayout;       //频道列表
    private int volumeLevel;
    private RelativeLayout noEpgLayout;
    private RelativeLayout chListTab;               //频道列表标题
    private ListView chListView;
    private ListView categoryListView;
    private CustomTextView barNameText;  //频道名
    private CustomTextView barPlayInfo;  //频道节目信息
    private CustomTextView barPlayInfoNext; //下一个节目信息
    private CustomTextView chListTitle;
    private TextView programNoText;      //频道号
    private TextView titleNumText;
    private TextView barDownText;
    private TextView noDataText;
    private TextView chListTabText;
    private String playingCode;
    private ChannelAdapter channelAdapter;
    /**
     * Row in channelsInGroup whose guide is shown, which can differ from channelIndex (the playing
     * row) while the user scrolls the list; mainHandler message 4 and uiHandler message 8 read it.
     */
    private int listIndex;
    private LinearLayout loadingLayout;             //加载对话框
    /**
     * Backing list of the guide ListView; MSG_REFRESH_EPG refills it from epgBuffer rather than
     * replacing it.
     */
    private List<LiveEpg> epgItems;
    /**
     * Staging list for the selected channel's guide, filled by mainHandler message 4 from the
     * cache or by onEpgs when the response matches listIndex, then copied into epgItems.
     */
    private List<LiveEpg> epgBuffer;
    private EpgAdapter epgAdapter;
    private Dialog playErrorDialog;
    private List<CategoryItem> categoryItems;
    private CategoryAdapter categoryAdapter;
    RelativeLayout.LayoutParams channelListParams; //频道列表参数
    RelativeLayout.LayoutParams categoryParams;
    private Animation slideUpAnim; //向上移动动画
    private Animation slideDownAnim;//向下移动动画
    private Animation categoryInAnim;//分组菜单显示动画
    TranslateAnimation channelShowAnim;
    TranslateAnimation channelHideAnim;
    ScaleAnimation scaleInAnim;//缩放动画
    /**
     * Last list returned by getGroupChannels; it is the stored group list itself, so its elements
     * are copied into channelsInGroup instead of sharing the object.
     */
    private List<ChannelBean> loadedGroup;
    /**
     * Group index captured when restoreLastState ran; when the shown group equals it, the list
     * selects the playing row (channelIndex) rather than the top.
     */
    private int previousGroup = -1;
    private String emptyTitle = " ";
    private String blankSubtitle = " ";
    /**
     * Message codes for uiHandler; the raw codes 8 (show current and next program), 9 (clear
     * program text) and 17 (hide the number overlay) are handled there too.
     */
    private final int MSG_HIDE_BAR = 16;
    private final int MSG_HIDE_LOADING = 18;
    private final int MSG_SHOW_CHANNEL_INFO = 19;
    private final int MSG_SHOW_TITLE_NUM = 20;
    private final int MSG_SHOW_LOADING = 21;
    private final int MSG_PLAY_CHANGED = 22;
    private final int MSG_REFRESH_CHANNELS = 23;
    private final int MSG_SHOW_CHANNEL_TITLE = 24;
    private final int MSG_REFRESH_PROGRAMS = 32;
    private final int MSG_REFRESH_EPG = 33;
    /**
     * List the channel adapter shows; selectGroup and loadGroupChannels clear and refill it in
     * place, then notifyChannelList pushes it to the adapter.
     */
    private ArrayList<ChannelBean> channelsInGroup = new ArrayList<ChannelBean>(); //当前分组的频道列表
    /**
     * Favorites loaded from favoriteStore; onColumns stores this same list object as group 1, so
     * edits here show up in that group.
     */
    private ArrayList<ChannelBean> favoriteChannels = new ArrayList<ChannelBean>(); //存储收藏夹中的频道信息
    /**
     * Every channel built from the last channel load, in sequence order; its positions are the
     * indexes used by the guide fetch chain (epgRequestCount) and by the retry counters in
     * onEpgsFailure.
     */
    private List<ChannelBean> allChannels = new ArrayList<ChannelBean>();       // 保存所有的频道信息
    /**
     * Channel lists keyed by the strings in channelCategoryNames, so a group index maps to a list
     * through that name list.
     */
    private Map<String, List<ChannelBean>> channelsByCategory = new HashMap<String, List<ChannelBean>>(); // 按分组保存的频道信息
    private List<ChannelBean> channelBuffer = new ArrayList<ChannelBean>();      // 临时的一个存储缓存
    /**
     * Group of the channel that was last picked from the list; saved as LastGroup and copied back
     * into curGroupIndex by onOkPressed.
     */
    private int groupIndex = -1;
    /**
     * Group currently shown in the menu: 0 is all channels, 1 is favorites, and group n for n of 1
     * or more is category list position n - 1.
     */
    private int curGroupIndex = -1;
    /**
     * LastGroup read from settings at start and on restore; initChannelGroup tries it first and
     * falls back to group 0 when it is out of range or empty.
     */
    private int savedGroupIndex = -1;
    /**
     * Index in channelsInGroup of the playing channel; up/down zapping moves it on key down and
     * onKeyUp plays it.
     */
    private int channelIndex = 0;
    private String lastChannelName = "";
    /**
     * Code passed to player.stop when exiting; restoreLastState sets it to the empty string.
     */
    private String pendingCode = "";
    /**
     * Media code of the stream last passed to playProgram; playChannelAt returns early when the
     * chosen channel has this code, so selecting the playing channel does not restart it.
     */
    private String programCode = "";
    /**
     * Digits typed so far, built as numberInput * 10 + digit; numberTask reads and resets it after
     * 1100 ms without a new digit.
     */
    private Integer numberInput = 0;
    /**
     * Channel number text shown by MSG_SHOW_TITLE_NUM; playChannelAt sets it to the channel's
     * extra field and numberTask to the typed value when above 1000.
     */
    private String typedNumber = null;
    private boolean numberInputActive = false;
    /**
     * True picks the display title over the English one in names, titles and adapters; onCreate
     * sets it from the locale, then initData and onResume reset it from ConfigSettings.isChinese.
     */
    private boolean chineseUi = true;
    private FavoriteDao favoriteStore = new FavoriteDao();
    private String lastFavoriteTitle = "";
    private ColumnPresenter columnPresenter = null;
    private ChannelPresenter channelPresenter = null;
    private EpgPresenter epgPresenter = null;
    /**
     * Channel id to its guide entries sorted by start time; the same map is handed to
     * ChannelAdapter through setEpgMap, which is why lists inside it are cleared and refilled in
     * place instead of replaced.
     */
    private Map<String, List<LiveEpg>> epgCache = new HashMap<>();
    /**
     * Position in allChannels of the guide request in flight; onEpgs advances it by one and
     * requests the next channel, building a one-by-one fetch chain.
     */
    private int epgRequestCount = 0;
    /**
     * Row window of the next channel page, starting at 0..299; onChannels moves it forward by 300
     * rows after each full page.
     */
    private int channelFirstRow = 0;
    private int channelLastRow = 299;
    /**
     * Accumulates channel pages until a page shorter than 300 arrives (or a page fails), then is
     * sorted, turned into ChannelBean lists and cleared.
     */
    private List<LiveChannel> pendingChannels = new ArrayList<LiveChannel>();
    private VideoPlayer player = null;
    /**
     * Last player error message text, overwritten by each mapped code in playerEventHandler and
     * shown under its one-minute rule.
     */
    private String errorText = null;
    protected Toast volumeToast = null;
    protected AudioManager audioManager = null;

    /**
     * Network-down dialog, created on the first loss of connection and reused for later ones.
     */
    private ConfirmDialog netDialog = null;

    private FloatViewUpdater downloadNotifier = null;

    /**
     * Checked by DownloadThread after every chunk written; downloadApk resets it to false before
     * each new thread.
     */
    private boolean downloadCancelled = false;

    private ApkInfoPresenter apkInfoPresenter = new ApkInfoPresenter(this);
    /**
     * Alpha from 0 to 255 applied to the overlay backgrounds in initViews; 240 leaves a slight
     * see-through.
     */
    private int overlayAlpha = 240;
    /**
     * Date text sent with each guide request; every request here asks for the current day.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private String[] deviceIds = {"DEVICE_ID_PLACEHOLDER", "DEVICE_ID_PLACEHOLDER", "DEVICE_ID_PLACEHOLDER", "DEVICE_ID_PLACEHOLDER", "DEVICE_ID_PLACEHOLDER", "DEVICE_ID_PLACEHOLDER", "DEVICE_ID_PLACEHOLDER", "DEVICE_ID_PLACEHOLDER", "DEVICE_ID_PLACEHOLDER", "DEVICE_ID_PLACEHOLDER"};
    private DownloadDialog downloadDialog = null;
    /**
     * Reminder window created on the first reminder text and dismissed and nulled by
     * hideReminderTask.
     */
    private FloatingWindow floatingWindow = null;
    private RabbitReceiver noticeReceiver = null;
    /**
     * Volatile because DownloadThread writes it on its own thread while downloadReceiver reads it
     * on the main thread.
     */
    private volatile String downloadedApkFile = null;
    /**
     * Receives this app's own download broadcasts while resumed (registered in onResume,
     * unregistered in onPause).
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action strings must stay identical to those DownloadThread broadcasts and
            // onResume filters on, or completion is never matched.
            if (intent.getAction().equals("HomeActivity.download.compelet")) {
                Log.i(simpleName, "DOWNLOAD_ACTION_COMPELETE!!!");
                Object extra = intent.getSerializableExtra("apk");
                // The ApkInfoItem travels as a Serializable extra; any other type ends handling
                // here.
                if (!(extra instanceof ApkInfoItem)) {
                    return;
                }
                ApkInfoItem info = (ApkInfoItem) extra;
                String expectedFile = downloadedApkFile;
                // Installs only when the file named in the broadcast equals the path
                // DownloadThread recorded after a finished download; a null on either side or any
                // other path is ignored.
                if (expectedFile == null || info.getFile() == null || !expectedFile.equals(info.getFile())) {
                    Log.w(simpleName, "ignore install request for unknown file");
                    return;
                }
                installApk(info);
            } else if (intent.getAction().equals("HomeActivity.download.failed")) {
                Log.i(simpleName, "DOWNLOAD_ACTION_FAILED!!!");
            }
        }
    };
    /**
     * Set by up/down zapping when the group has more than one channel; showChannelName then takes
     * the name from channelsInGroup at channelIndex instead of lastChannelName and clears the
     * flag.
     */
    private boolean suppressNameUpdate = false;

    /**
     * Posted on uiHandler 5 s after reminder message 203 and cancelled whenever a new reminder
     * text arrives.
     */
    private Runnable hideReminderTask = new Runnable() {
        @Override
        public void run() {
            if (floatingWindow != null) {
                floatingWindow.dismiss();
                floatingWindow = null;
            }
        }
    };
    private boolean exitPending = false;
    /**
     * Runs background-ish chores on the main thread: update polling (2), reminder texts (200 to
     * 203), guide loading for the selected row (4), the daily guide refresh (5) and the end of the
     * exit window (3). onPause removes all its pending messages.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // Update check; onApkInfo and onFailure send message 2 again after 600000 ms,
                    // giving a ten-minute poll that onResume starts.
                    apkInfoPresenter.requestData(false);
                    break;
                // Reminder texts sent by noticeReceiver, which received this handler in onCreate;
                // removing the pending hide keeps the window up while texts keep coming.
                case 200:
                case 201:
                case 202:
                    uiHandler.removeCallbacks(hideReminderTask);
                    String toast = (String) msg.obj;
                    Logger.debug(simpleName, ">>>>>>>>>>>>>>>>>msg=" + msg);
                    if (floatingWindow == null) {
                        floatingWindow = new FloatingWindow(MainActivity.this, toast);
                    }
                    floatingWindow.setText(toast);
                    break;
                // End of a reminder: the window is dismissed 5000 ms later unless a new text
                // arrives first.
                case 203:
                    uiHandler.postDelayed(hideReminderTask, 5000);
                    break;
                // Loads the guide of the channel at listIndex; an out-of-range listIndex or a null
                // list ends the message without touching the guide.
                case 4:
                    if (channelsInGroup == null || listIndex < 0 || listIndex >= channelsInGroup.size()) {
                        break;
                    }
                    if (epgBuffer != null && epgBuffer.size() > 0) {
                        epgBuffer.clear();
                    }
                    if (epgBuffer == null) {
                        epgBuffer = new ArrayList<LiveEpg>();
                    }
                    // The guide list is emptied and redrawn right away so the previous channel's
                    // programs do not stay visible during loading.
                    if (epgItems != null) {
                        epgItems.clear();
                        if (epgAdapter != null) {
                            epgAdapter.notifyDataSetChanged();
                        }
                    }

                    String currentId = channelsInGroup.get(listIndex).getChannelId();
                    List<LiveEpg> epgs = epgCache.get(currentId);
                    // 显示当前的节目预告，如果没有就去显示的时候去加载
                    if (epgs != null && epgs.size() > 0) {
                        epgBuffer.addAll(epgs);
                    } else {
                        String dateStr = dateFormat.format(new Date());
                        // found starts at size as a not-found marker; the request is sent only
                        // when the channel is in allChannels, and its position becomes the index
                        // that onEpgsFailure uses for retry counting. Example: the channel is
                        // third in allChannels, so found is 2.
                        int found = allChannels.size();
                        for (int i = 0; i < allChannels.size(); i++) {
                            ChannelBean channel = allChannels.get(i);
                            if (channel.getChannelId().equals(currentId)) {
                                found = i;
                                break;
                            }
                        }
                        if (found < allChannels.size()) {
                            epgPresenter.requestData(currentId, dateStr, found, false);
                        }
                    }
                    // Sent in both branches, so with nothing cached the panel shows the no-data
                    // view until onEpgs delivers entries.
                    uiHandler.sendEmptyMessage(MSG_REFRESH_EPG);
                    break;
                // Daily refresh: each cached list is emptied in place (the adapter shares the
                // map), then the fetch chain restarts at the first channel.
                case 5:
                    if (allChannels != null && allChannels.size() > 0) {
                        if (epgCache != null && epgCache.size() > 0) {
                            for (String channelId : epgCache.keySet()) {
                                List<LiveEpg> list = epgCache.get(channelId);
                                list.clear();
                            }
                        }

                        // 这里重启更新 epg程序表
                        requestFirstEpg();
                    }
                    break;
                // Posted 2000 ms after the first back press; clearing the flag means a later back
                // press starts a new exit window.
                case 3:
                    exitPending = false;
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Hosts both the overlay auto-hide (hideBarTask) and the posted group reload
     * (selectGroupTask).
     */
    private Handler hideBarHandler = new Handler();
    /**
     * Scheduled 20 s ahead by resetHideTimer and run at once by showInfoBar when the menu is open.
     */
    private Runnable hideBarTask = new Runnable() {
        @Override
        public void run() {
            hideControls();
            if (hideBarHandler != null)
                hideBarHandler.removeCallbacks(hideBarTask);
        }
    };
    /**
     * Reloads the group named by curGroupIndex at the time it runs, so several queued key presses
     * end in one reload of the last group.
     */
    private Runnable selectGroupTask = new Runnable() {
        @Override
        public void run() {
            selectGroup(curGroupIndex);
        }
    };
    private Handler numberHandler = new Handler();
    private Timer cycleTimer;
    /**
     * Runs 1100 ms after the last digit key: numbers above 1000 are codes, 0 is invalid, and other
     * numbers are matched against the channel numbers of every group.
     */
    private Runnable numberTask = new Runnable() {
        @Override
        public void run() {

            if (numberInputActive && null != channelsInGroup) {
                boolean notFound = true;
                // Four-digit input: 9988 starts cycling through channels, 9999 is accepted without
                // action, and any other value above 1000 is rejected; exactly 1000 falls through
                // to the channel search below.
                if (numberInput > 1000) {
                    typedNumber = String.valueOf(numberInput);
                    if (typedNumber.equals("9988")) {  // 循环播放所有频道
                        if (cycleTimer != null) {
                            cycleTimer.cancel();
                        }
                        // A daemon Timer, so it never keeps the process alive; the first tick
                        // comes after 2000 ms and then every 60000 ms, on the Timer's own thread
                        // rather than the main thread.
                        cycleTimer = new Timer(true);
                        final TimerTask play = new TimerTask() {
                            @Override
                            public void run() {
                                // channelIndex is advanced before playing and wrapped to 0 only
                                // after, with playChannelAt ignoring any index not below the list
                                // size.
                                channelIndex++;
                                playChannelAt(channelIndex);
                                showInfoBar("", "");
                                if (channelIndex > channelsInGroup.size() - 1) {
                                    channelIndex = 0;
                                }
                            }
                        };
                        cycleTimer.schedule(play, 2000, 60000);
                    } else if (!typedNumber.equals("9999")) {
                        showInvalidNumber();
                    }
                } else if (numberInput == 0) {
                    showInvalidNumber();
                } else if (numberInput > 0) {
                    // Default target is the typed number minus one, but it is replaced by the row
                    // of the first channel whose extra (channel number) equals the typed digits.
                    channelIndex = numberInput - 1;

                    // 遍历节目分组数据查找指定频道
                    for (List<ChannelBean> value : channelsByCategory.values()) {
                        for (int i = 0; i < value.size(); i++) {
                            if (numberInput.toString().equals(value.get(i).getExtra())) {
                                channelIndex = i;
                                channelsInGroup = new ArrayList<ChannelBean>(value);
                                channelAdapter.updateLists(channelsInGroup, favoriteChannels);
                                notFound = false;
                                break;
                            }
                        }
                        // Ends the outer loop once a match has been found in an inner list.
                        if (!notFound)
                            break;
                    }
                    if (notFound) {
                        showInvalidNumber();
                    } else {
                        playChannelAt(channelIndex);
                        showInfoBar("", "");
                        //如果选择数字播放节目时，播放列表处于打开状态，则关闭列表框
                        if (categoryLayout.getVisibility() == View.VISIBLE) {
                            hideControls();
                        }
                    }
                }
                // Cleared after every outcome so the next digit starts a new number.
                numberInput = 0;
                numberInputActive = false;
            }
            if (null != numberHandler) {
                numberHandler.removeCallbacks(numberTask);
            }
        }
    };
    // 新增按键监听
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Any click dismisses the error dialog and restarts the 20 s auto-hide.
            dismissErrorDialog();
            resetHideTimer();
            if (id == R.id.ll_chlist) {
                Logger.debug(simpleName, "mouseOnClickListener ll_chlist");
                // Clicking the tab shows the all-channels group (0) with focus on the tab itself.
                curGroupIndex = 0;
                categoryListView.setFocusable(false);
                chListTab.setFocusable(true);
                chListTab.setFocusableInTouchMode(true);
                chListTab.requestFocus();
                chListTab.requestFocusFromTouch();
                showChannelPanel();
                selectGroup(curGroupIndex);
            } else if (id == R.id.change_right) {
                onChangeRightClicked();
            }
        }
    };

    /**
     * On connect, calls listen(9997) on the bound player message service.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ((BraneNorPlayerMessageService.LocalBinder) service).getService().listen(9997);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    private BroadcastReceiver networkReceiver = null;
    /**
     * Dismisses the network dialog and finishes the activity, but only while a dialog exists.
     */
    private ConfirmDialog.ConfirmListener exitListener = new ConfirmDialog.ConfirmListener() {
        @Override
        public void onClick(Dialog dialog, View view) {
            if (netDialog != null) {
                netDialog.dismiss();
                finish();
            }
        }
    };
    /**
     * Opens the system Settings screen by explicit class name and shows the loading layout behind
     * the dialog until playback reports a state.
     */
    private ConfirmDialog.ConfirmListener settingsListener = new ConfirmDialog.ConfirmListener() {
        @Override
        public void onClick(Dialog dialog, View view) {
            Intent intent = new Intent();
            intent.setClassName("com.android.settings", "com.android.settings.Settings");
            startActivity(intent);
            if (netDialog != null) {
                netDialog.dismiss();
                if (loadingLayout != null) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    /**
     * Stall tracking for progress ticks: progressWatch enables it, lastPlayPosition is the last
     * position that moved at least 500 ms, and stallCount counts ticks without that much progress.
     */
    private boolean progressWatch = true;
    /**
     * Starts at construction time, so the general error dialog in playerEventHandler cannot appear
     * during the first minute.
     */
    private long lastErrorTime = System.currentTimeMillis();
    private long lastPlayPosition = 0;
    private int stallCount = 0;
    /**
     * Player state callback; each state toggles the loading layout and the error dialog. Returning
     * false lets Handler.handleMessage run as well.
     */
    private Handler playerMsgHandler = new Handler(new Handler.Callback() {
        Toast toast = null;

        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 61696:
                        dismissErrorDialog();
                        showLoading();
                        break;
                    case 61697:
                        dismissErrorDialog();
                        showLoading();
                        if (uiHandler != null) {
                            uiHandler.removeMessages(MSG_HIDE_BAR);
                            uiHandler.sendEmptyMessageDelayed(MSG_HIDE_BAR, 10 * 1000);
                        }
                        break;
                    case 61698:
                        showLoading();
                        break;
                    case 61699:
                        hideLoading();
                        dismissErrorDialog();
                        hideLoading();
                        break;
                    case 61700:
                        Logger.error(simpleName, "PLAYER_ERROR");
                        dismissErrorDialog();
                        hideLoading();
                        if (player != null)
                            player.replay(false);
                        break;
                    case 61702:
                        // Progress tick: a position less than 500 ms past lastPlayPosition counts
                        // as a stall, otherwise the new position is kept and the count resets.
                        // Example: last 10000, now 10300, so stallCount goes up by one.
                        if (player != null && player.getMediaPlayer() != null) {
                            long position = player.getMediaPlayer().getCurrentPosition();
                            if (progressWatch) {
                                if (lastPlayPosition > 0) {
                                    if (position - lastPlayPosition < 500) {
                                        stallCount++;
                                    } else {
                                        lastPlayPosition = position;
                                        stallCount = 0;
                                    }
                                } else {
                                    stallCount = 0;
                                }

                                // The count is reset once it reaches 10 ticks.
                                if (stallCount >= 10 && uiHandler != null) {
                                    stallCount = 0;
                                }
                            }

                            // While playing, the first tick seeds lastPlayPosition and clears any
                            // error dialog; when not playing, tracking starts over.
                            if (player.getMediaPlayer().isPlaying()) {
                                if (progressWatch && lastPlayPosition == 0) {
                                    lastPlayPosition = player.getMediaPlayer().getCurrentPosition();
                                }
                                dismissErrorDialog();
                            } else {
                                lastPlayPosition = 0;
                                stallCount = 0;
                            }
                        }
                        break;
                    case 61703:
                        dismissErrorDialog();
                        hideLoading();
                        break;
                    default:
                        break;
                }

                // After every state message the display output mode is written as 1.
                resetScreenMode();
                if (DisplayModeUtils.getOutputModeIndex() != 1) {
                    resetScreenMode();
                }
            } catch (Exception e) {
                //Do nothing
            }
            return false;
        }
    });
    /**
     * Maps player error codes to numbered messages (20600 to 21710 become 1 to 11) built from two
     * string resources; codes 21000 and 21010 show their dialog at once when the player is not
     * playing.
     */
    Handler playerEventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.error(simpleName, "处理播放器消息:" + msg.what);
            try {
                switch (msg.what) {
                    case 20600:
                        errorText = getString(R.string.error_code_play_type) + "1" + getString(R.string.error_code_play_string);
                        break;
                    case 20700:
                        errorText = getString(R.string.error_code_play_type) + "2" + getString(R.string.error_code_play_string);
                        break;
                    case 20800:
                        errorText = getString(R.string.error_code_play_type) + "3" + getString(R.string.error_code_play_string);
                        break;
                    case 20900:
                        errorText = getString(R.string.error_code_play_type) + "4" + getString(R.string.error_code_play_string);
                        break;
                    case 21000:
                        errorText = getString(R.string.error_code_play_type) + "5" + getString(R.string.error_code_play_string);
                        if (!isFinishing() && (playErrorDialog == null ||
                                !playErrorDialog.isShowing()) &&
                                player.getMediaPlayer() != null &&
                                !player.getMediaPlayer().isPlaying()) {
                            ToastDialogManager.showToastDialog(MainActivity.this, errorText);
                            playErrorDialog = ToastDialogManager.getDialog();
                        }
                        break;
                    case 21010:
                        Logger.error(simpleName, "播放时候库退出???ukingplayer_info.branenorMSG_LIBEXIT");
                        errorText = getString(R.string.error_code_play_type) + "6" + getString(R.string.error_code_play_string);
                        if (!isFinishing() && (playErrorDialog == null ||
                                !playErrorDialog.isShowing()) &&
                                player.getMediaPlayer() != null &&
                                !player.getMediaPlayer().isPlaying()) {
                            ToastDialogManager.showToastDialog(MainActivity.this, errorText);
                            playErrorDialog = ToastDialogManager.getDialog();
                        }
                        break;
                    case 21100:
                        errorText = getString(R.string.error_code_play_type) + "7" + getString(R.string.error_code_play_string);
                        break;

                    case 21500:
                        errorText = getString(R.string.error_code_play_type) + "8" + getString(R.string.error_code_play_string);
                        break;
                    case 21600:
                        errorText = getString(R.string.error_code_play_type) + "9" + getString(R.string.error_code_play_string);
                        break;
                    case 21700:
                        errorText = getString(R.string.error_code_play_type) + "10" + getString(R.string.error_code_play_string);
                        break;
                    case 21710:
                        errorText = getString(R.string.error_code_play_type) + "11" + getString(R.string.error_code_play_string);
                        break;
                    default:
                        break;
                }
                // Other errors show the dialog only when a channel code is set, the player exists
                // but is not playing, no dialog is open, and at least 60000 ms passed since the
                // last one; this call sets that timestamp.
                if (programCode != null && !programCode.equals("") && errorText != null && player.getMediaPlayer() != null
                        && !player.getMediaPlayer().isPlaying() && (playErrorDialog == null || !playErrorDialog.isShowing())
                        && !isFinishing()
                        && System.currentTimeMillis() - lastErrorTime >= 1 * 60 * 1000) {
                    lastErrorTime = System.currentTimeMillis();
                    ToastDialogManager.showToastDialog(MainActivity.this, errorText);
                    playErrorDialog = ToastDialogManager.getDialog();
                }

            } catch (Exception e) {
                //Do nothing
            }
        }
    };

    /**
     * Main-thread view updates; other code removes a pending code before sending it again so
     * repeated requests collapse into one.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_BAR:
                    hideTopBar();
                    break;
                // Hides the number overlay, sent 3000 ms after each digit by showNumberInput.
                case 17:
                    programNumberLayout.setVisibility(View.GONE);
                    break;
                case MSG_HIDE_LOADING:
                    hideLoading();
                    break;
                case MSG_SHOW_CHANNEL_INFO:
                    // Updates the name only while the top bar is visible; otherwise the next
                    // showInfoBar sets it.
                    if (barContainer.getVisibility() == View.VISIBLE) {
                        showChannelName(lastChannelName);
                    }
                    break;
                // Shows the channel number from typedNumber and the title from channelTitleText;
                // the bar is made visible only when the menu is closed.
                case MSG_SHOW_TITLE_NUM:
                    titleNumText.setText("" + typedNumber);
                    titleNumText.setVisibility(View.VISIBLE);
                    if (categoryLayout.getVisibility() != View.VISIBLE)
                        barContainer.setVisibility(View.VISIBLE);
                    barNameText.setText(channelTitleText);
                    break;
                case MSG_SHOW_LOADING:
                    showLoading();
                    break;
                // Clears current and next program text so the previous channel's programs are not
                // shown during a switch.
                case 9:
                    barPlayInfo.setText("");
                    barPlayInfoNext.setText("");
                    break;
                // Pushes channelsInGroup to the channel adapter.
                case MSG_REFRESH_CHANNELS:
                    channelAdapter.updateChannels(channelsInGroup);
                    break;
                case MSG_SHOW_CHANNEL_TITLE:
                    chListTitle.setText(getString(R.string.ch_list_title));
                    break;
                // Marks the new playing code in the adapter and shows loading until a player state
                // hides it.
                case MSG_REFRESH_PROGRAMS:
                    channelAdapter.setSelectedProgramCode(programCode);
                    showLoading();
                    dismissErrorDialog();
                    break;
                // Moves epgBuffer into epgItems; an empty buffer shows the no-data view and stops
                // here, without sending message 8.
                case MSG_REFRESH_EPG:
                    Logger.debug(simpleName, "MSG_REFRESH_EPG");
                    noEpgLayout.clearAnimation();
                    noEpgLayout.setVisibility(View.GONE);
                    noDataText.setVisibility(View.GONE);
                    if (epgBuffer == null || epgBuffer.size() == 0) {
                        Logger.debug(simpleName, "time&content is null");
                        showNoEpg();
                        return;
                    }
                    if (epgItems != null && epgItems.size() > 0) {
                        epgItems.clear();
                    }
                    epgItems.addAll(epgBuffer);

                    // A new EpgAdapter is built only while the list panel is visible, with the
                    // entry airing now preselected.
                    if (channelListLayout.getVisibility() == View.VISIBLE
                            && epgItems.size() > 0) {
                        Logger.debug(simpleName, "init EpgAdapter");
                        epgIndex = findCurrentEpgIndex();
                        epgAdapter = new EpgAdapter(epgItems, MainActivity.this);
                        epgAdapter.setSelectedIndex(epgIndex);
                        ((ListView) findView(R.id.epg_list)).setAdapter(epgAdapter);
                    }
                    // Message 8 then fills the info bar from the same entries.
                    uiHandler.sendEmptyMessage(8);
                    break;
                // Fills the info bar with the entry airing now and the one after it; the text is
                // set only if the entry belongs to the channel at listIndex, so a stale list
                // cannot label another channel.
                case 8: {
                    if (epgItems != null && epgItems.size() > 0) {
                        epgIndex = findCurrentEpgIndex();
                        if (epgIndex < 0) {
                            barPlayInfo.setText("");
                            barPlayInfoNext.setText("");
                        } else {
                            LiveEpg epg = epgItems.get(epgIndex);
                            if (epg.getChannel_id().equals(channelsInGroup.get(listIndex).getChannelId())) {
                                barPlayInfo.setText(epg.getEpg_title());
                                if (epgIndex + 1 < epgItems.size()) {
                                    LiveEpg epgNext = epgItems.get(epgIndex + 1);
                                    barPlayInfoNext.setText(epgNext.getEpg_title());
                                }
                            }
                        }
                    } else if (epgBuffer == null || epgBuffer.isEmpty()) {
                        mainHandler.removeMessages(4);
                        mainHandler.sendEmptyMessageDelayed(4, 0);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * When the all-channels tab gains focus, group 0 is shown (reloaded through resetCategoryFocus
     * if another group was active) and the category menu is expanded.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int id = v.getId();
            if (id == R.id.ll_chlist) {
                if (hasFocus) {
                    int tmpCurGroupIndex = curGroupIndex;
                    Logger.debug(simpleName, "mOnFocusChangeListener tmpCurGroupIndex=" + curGroupIndex);
                    chListTitle.setText(getString(R.string.ch_list_title));
                    if (tmpCurGroupIndex != 0) {
                        tmpCurGroupIndex = 0;
                        curGroupIndex = tmpCurGroupIndex;
                        resetCategoryFocus();
                    }
                    chListTabText.setSelected(true);
                    // 频道分组菜单恢复展开
                    if (categoryAdapter != null && categoryAdapter.getCount() > 0 &&
                            !categoryAdapter.isShowDetail()) {
                        categoryAdapter.setShowDetail(true);
                    }
                } else {
                    chListTabText.setSelected(false);
                }
            }
        }

    };
    /**
     * Name shown in the top bar, chosen by showChannelName and read by MSG_SHOW_TITLE_NUM.
     */
    private String channelTitleText = "";
    /**
     * Index in epgItems of the entry airing now, or -1 when none covers the current time.
     */
    int epgIndex = -1;
    /**
     * Sizes in dp, converted with DimenUtil.dpToPx: listLeftMargin places the channel list and
     * listWidth and barWidth size the layout params made in initViews.
     */
    private int listLeftMargin = 280; //频道列表边距
    private int listWidth = 374; //频道列表宽度
    private int panelMarginX = 280;
    private int panelMarginY = 133;
    private int hiddenOffsetX = 507;
    private int shownOffsetX = 507;
    private int barWidth = 40;
    /**
     * Clears switchingChannel when an animation using this listener ends.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {
            switchingChannel = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    };

    public MainActivity() {

    }

    /**
     * Hands the downloaded file to ApkInstaller.
     */
    private void installApk(ApkInfoItem info) {
        ApkInstaller.install(MainActivity.this, new File(info.getFile()));
    }

    /**
     * Returns 0 when the package lookup fails, so any positive server version then counts as
     * newer.
     */
    private int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Overloads Context.deleteFile(String) with a File parameter; the result of delete is not
     * checked.
     */
    private void deleteFile(File file) {
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Runs chmod 755 on the path through Runtime.exec and waits for it; true only on exit code 0,
     * false on any other code or exception. It blocks the calling thread until the command ends.
     */
    public static boolean grantExecutePermission(String pathName) {

        boolean result = false;
        try {
            String command = "chmod 755 " + pathName;
            Runtime runtime = Runtime.getRuntime();
            Process proc = runtime.exec(command);
            if (proc.waitFor() == 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Downloads the APK over HTTP on its own thread, reports progress to downloadDialog and
     * announces the result by broadcast.
     */
    private class DownloadThread extends Thread {

        private ApkInfoItem apkInfo = null;
        private Context appContext;

        public DownloadThread(Context context, ApkInfoItem apkInfo) {
            this.appContext = context;
            this.apkInfo = apkInfo;
        }

        @Override
        public void run() {
            // Stays true unless the cancel flag is seen, and decides whether a completion
            // broadcast is built.
            boolean finished = true;

            Intent intent = null;
            try {
                if (apkInfo == null) {
                    return;
                }
                URL url = new URL(apkInfo.getApk_path());
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                conn.setRequestProperty("User-Agent", "LiveBox");
                conn.connect();
                // Content length can be -1 when the server does not send one; it is passed to the
                // dialog unchanged.
                int length = conn.getContentLength();
                int downloadedBytes = 0;
                InputStream is = conn.getInputStream();
                File file = new File(apkInfo.getFile());
                // The file is created and made readable before writing, since downloadApk removed
                // any earlier copy.
                file.createNewFile();
                grantExecutePermission(file.getAbsolutePath());
                // Opened in rw mode and written from offset 0.
                RandomAccessFile apkOut = new RandomAccessFile(apkInfo.getFile(), "rw");
                int ch = 0;
                byte[] temp = new byte[1024];
                // Reads 1024-byte chunks until read returns 0 or less; each chunk is written
                // before progress is reported.
                while (true) {
                    ch = is.read(temp);
                    if (ch <= 0) {
                        break;
                    }
                    downloadedBytes += ch;
                    apkOut.write(temp, 0, ch);
                    if (downloadDialog != null)
                        downloadDialog.onProgress(downloadedBytes, length);
                    // Cancel is checked after a chunk is written, so a cancelled download leaves a
                    // partial file and sends no broadcast.
                    if (downloadCancelled) {
                        finished = false;
                        break;
                    }
                }
                if (finished) {
                    Log.i(simpleName, "download finish!");
                    if (downloadDialog != null)
                        downloadDialog.onFinished(downloadedBytes);
                    // The path is recorded before the broadcast goes out, so downloadReceiver's
                    // path check can match it.
                    downloadCompleted = true;
                    downloadedApkFile = apkInfo.getFile();
                    // When the package checked by isAppRunning is running, a different action
                    // carries the package name and path to it; otherwise the local action carries
                    // the ApkInfoItem for downloadReceiver.
                    if (ApkInstaller.isAppRunning(MainActivity.this, "com.smalls.wonderfulhome")) {
                        intent = new Intent("wonderfulhome.download.compelete");
                        intent.putExtra("start", true);
                        intent.putExtra("pname", apkInfo.getPackageName());
                        intent.putExtra("apk", apkInfo.getFile());
                    } else {
                        Log.i(simpleName, "InstallService no running!");
                        intent = new Intent("HomeActivity.download.compelet");
                        intent.putExtra("apk", apkInfo);
                    }
                }
                apkOut.close();
                is.close();
            } catch (MalformedURLException e) {
                intent = new Intent("HomeActivity.download.failed");
                intent.putExtra("pkg", apkInfo.getPackageName());
                e.printStackTrace();
                downloadedVersionCode = 0;
            } catch (IOException e) {
                intent = new Intent("HomeActivity.download.failed");
                intent.putExtra("pkg", apkInfo.getPackageName());
                e.printStackTrace();
                downloadedVersionCode = 0;
            }
            // No broadcast when apkInfo was null or the download was cancelled.
            if (intent != null) {
                appContext.sendBroadcast(intent);
            }
        }
    }

    /**
     * Posts to the main thread because loadFavorites and key handlers may call it while adapter
     * data changes.
     */
    private void refreshFavorites() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (channelAdapter != null) {
                        channelAdapter.updateLists(channelsInGroup, favoriteChannels);
                        channelAdapter.notifyDataSetChanged();
                    }
                }
            });

        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Adapter calls are posted to the main thread, so the clear happens after the current message
     * finishes.
     */
    private void clearChannelAdapter() {
        try {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    channelAdapter.clearChannels();
                }
            });

        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Registered in onResume and unregistered in onPause; each registration creates a new
     * receiver.
     */
    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        //获得ConnectivityManager对象
                        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        //获取ConnectivityManager对象对应的NetworkInfo对象
                        NetworkInfo aNetworkInfo = connMgr.getActiveNetworkInfo();
                        // A connection that is available dismisses the network dialog if it is
                        // showing.
                        if (aNetworkInfo != null && aNetworkInfo.isAvailable()) {
                            Log.d(simpleName, "NET UP  network is ok.");

                            if (netDialog != null && netDialog.isShowing()) {
                                netDialog.dismiss();
                            }

                        } else {
                            Log.e(simpleName, "NET DOWN");
                            // The dialog is built once with both button listeners and then reused
                            // on later losses.
                            if (netDialog == null) {
                                Logger.error(simpleName, "mDlg == null NET DOWN");
                                netDialog = new ConfirmDialog(MainActivity.this, R.style.dialog);
                                netDialog.setExitListener(exitListener);
                                netDialog.setSettingsListener(settingsListener);
                                netDialog.show();
                            } else {
                                Logger.error(simpleName, "mDlg != null NET DOWN");
                                netDialog.show();
                            }
                        }
                    }
                } catch (Exception err) {
                    Log.e(simpleName, "error");
                }
            }
        };
        registerReceiver(networkReceiver, filter);
    }

    /**
     * Negative indexes are stored as 0 so the next start never reads a negative group or channel.
     */
    private void saveLastState() {
        if (groupIndex <= 0)
            groupIndex = 0;
        if (channelIndex < 0)
            channelIndex = 0;

        Logger.debug(simpleName, "Group=" + groupIndex + "Channel=" + channelIndex);

        ConfigSettings.writeInt("LastGroup", groupIndex);
        ConfigSettings.writeInt("LastChannel", channelIndex);
        ConfigSettings.writeString("LastChannelName", lastChannelName);
        ConfigSettings.writeString("LASTProgrameCode", programCode);
    }

    /**
     * Plays the saved channel index when it fits in channelsInGroup, otherwise the first one.
     * Example: saved 12 with 10 channels in the group gives 0. It also loads the guide for that
     * row and hides the bar after 30 s.
     */
    private void restoreLastState() {
        int pos = 0;
        // Remembering the group here lets selectGroup and onOkPressed select the playing row when
        // this group is shown again.
        previousGroup = curGroupIndex;
        String title = ConfigSettings.readString("LastChannelName");
        ConfigSettings.readString("LASTProgrameCode");
        int channel = ConfigSettings.readInt("LastChannel");
        Logger.debug(simpleName, "Channel=" + channel + "mLastGroup=" + savedGroupIndex + "name=" + title);
        lastChannelName = title;
        pendingCode = "";

        int channelSize = channelsInGroup.size();
        if (channel >= 0 && channel < channelSize) {
            if (savedGroupIndex == 1) { //从收藏夹进入
                pos = channel;
                channelIndex = pos;
                Logger.debug(simpleName, "2setGroupData-mChannelIndex=" + channelIndex);
            } else {
                pos = channel;
                channelIndex = pos;
            }
        } else {
            pos = 0;//如果是首次进入(channel=-1),或者该索引不在channelSize内
            channelIndex = pos;
            Logger.debug(simpleName, "1setGroupData-mChannelIndex=" + channelIndex);
        }

        // listIndex is set before message 4 so the guide loaded is the one of the channel about to
        // play.
        listIndex = pos;
        mainHandler.removeMessages(4);
        mainHandler.sendEmptyMessage(4);
        playChannelAt(pos);
        showChannelName(lastChannelName);
        if (uiHandler != null) {
            uiHandler.removeMessages(MSG_HIDE_BAR);
            uiHandler.sendEmptyMessageDelayed(MSG_HIDE_BAR, 30000);
        }

    }

    /**
     * The index is a position in categoryAdapter, which is group index minus one.
     */
    private void showCategoryTitle(int index) {
        if (index >= 0) {
            if (categoryAdapter != null && index < categoryAdapter.getCount()) {
                if (categoryAdapter.getItem(index) != null) {
                    if (chineseUi)
                        chListTitle.setText(categoryAdapter.getItem(index).getDisplayName());
                    else
                        chListTitle.setText(categoryAdapter.getItem(index).getTitle());
                }
            }
        }
    }

    /**
     * Same as showChannelLayout, but the channel list and no-data text lose focusability so focus
     * stays on the menu.
     */
    private void showChannelPanel() {
        hideProgramPanel();
        channelListParams.setMargins(DimenUtil.dpToPx(this, listLeftMargin), 0, 0, 0);
        channelListLayout.setLayoutParams(channelListParams);
        channelListLayout.setVisibility(View.VISIBLE);
        chListView.setFocusable(false);
        noDataText.setFocusable(false);
        categoryLayout.setVisibility(View.VISIBLE);
        showCategoryPanel();
    }

    private void showChannelLayout() {
        hideProgramPanel();
        channelListParams.setMargins(DimenUtil.dpToPx(this, listLeftMargin), 0, 0, 0);
        channelListLayout.setLayoutParams(channelListParams);
        channelListLayout.setVisibility(View.VISIBLE);
        categoryLayout.setVisibility(View.VISIBLE);
        showCategoryPanel();
    }

    /**
     * Moves curGroupIndex with the up and down keys on the category list. Group n sits at list
     * position n - 1, and moving past either end hands focus back to the all-channels tab.
     */
    private void setupCategoryKeys() {
        categoryListView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        // Lower bound: curGroupIndex never drops below 0 from this key.
                        if (curGroupIndex > 0) {
                            curGroupIndex--;
                        }
                        // Up from the first category item returns focus to the tab and shows group
                        // 0.
                        if (categoryListView.getSelectedItemPosition() == 0) {
                            categoryListView.setFocusable(false);
                            chListTab.setFocusable(true);
                            chListTab.requestFocus();
                            chListTab.requestFocusFromTouch();
                            chListTab.setFocusableInTouchMode(true);
                            curGroupIndex = 0;
                            resetCategoryFocus();
                            return true;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        // Upper bound: stays at the last group index in channelCategoryNames.
                        if (null != channelCategoryNames && curGroupIndex < channelCategoryNames.size() - 1) {
                            curGroupIndex++;
                        }

                        // Down from the last item moves focus to the tab without changing the
                        // group.
                        if (null != categoryItems && categoryListView.getSelectedItemPosition() == (categoryItems.size() - 1)) {
                            categoryListView.setFocusable(false);
                            chListTab.setFocusable(true);
                            chListTab.requestFocus();
                            chListTab.requestFocusFromTouch();
                            chListTab.setFocusableInTouchMode(true);
                            return true;
                        }
                    }

                    resetHideTimer();
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

                        // Example: group 3 (position 2) and up pressed gives group 2, so position
                        // 1 is selected, its title shown and the reload posted.
                        if (null != channelCategoryNames && channelCategoryNames.size() > 0 && curGroupIndex >= 0 && curGroupIndex < channelCategoryNames.size()
                                && categoryListView.isFocused()) {
                            if (categoryAdapter != null) {
                                categoryAdapter.setSelectedPosition(curGroupIndex - 1);
                            }
                            if (null != categoryItems && categoryItems.size() > 0 && curGroupIndex > 0 && curGroupIndex - 1 < categoryItems.size()) {
                                categoryListView.setSelection(curGroupIndex - 1);
                                showCategoryTitle(curGroupIndex - 1);
                                // Posting instead of calling lets key repeats replace each other,
                                // so only the last group is reloaded.
                                postSelectGroup();
                            }
                        }
                        // Consumed so the ListView does not move the selection a second time after
                        // it was set by hand.
                        return true;
                    }
                }
                return false;
            }
        });
        categoryListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        chListTab.setOnFocusChangeListener(focusListener);
    }

    private void setupCategoryClicks() {
        changeRightButton.setOnClickListener(clickListener);
        chListTab.setOnClickListener(clickListener);
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.debug(simpleName, "mCategoryListView onItemClick position=" + position);
                chListTab.setFocusable(false);
                categoryListView.setFocusable(true);
                categoryListView.setFocusableInTouchMode(true);
                categoryListView.requestFocus();
                categoryListView.requestFocusFromTouch();
                categoryListView.setSelected(true);
                categoryListView.setSelection(position);
                // Clicking the group already shown does not reload it.
                if (curGroupIndex != position + 1) {
                    curGroupIndex = position + 1;
                    selectGroup(curGroupIndex);
                    showCategoryTitle(position);
                }
            }
        });
    }

    /**
     * Clicking a row plays it; key presses track listIndex so the guide follows the highlighted
     * row, wrapping at both ends.
     */
    private void setupChannelList() {
        chListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The group of the picked channel becomes groupIndex, which is what saveLastState
                // stores.
                channelIndex = position;
                groupIndex = curGroupIndex;
                playChannelAt(channelIndex);
                showInfoBar("", "");
            }
        });
        chListView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // -1 means nothing is selected; it is read as the first row.
                listIndex = chListView.getSelectedItemPosition();
                if (listIndex == -1) {
                    listIndex = 0;
                }
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        if (channelsInGroup.size() > 0 && chListView.getSelectedItemPosition() == 0)
                            chListView.setSelection(channelsInGroup.size() - 1);
                        // listIndex is taken before the ListView moves, so it is stepped by hand.
                        // Example: five channels, up at row 0 gives -1, wrapped to 4.
                        --listIndex;
                        if (listIndex < 0) {
                            listIndex = channelsInGroup.size() - 1;
                        }
                        epgItems.clear();
                        if (epgAdapter != null)
                            epgAdapter.notifyDataSetChanged();

                        // Only one guide load stays queued however fast rows change.
                        mainHandler.removeMessages(4);
                        mainHandler.sendEmptyMessageDelayed(4, 0);
                        resetHideTimer();
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (channelsInGroup.size() > 0 && chListView.getSelectedItemPosition() == channelsInGroup.size() - 1)
                            chListView.setSelection(0);
                        ++listIndex;
                        if (listIndex > channelsInGroup.size() - 1) {
                            listIndex = 0;
                        }
                        epgItems.clear();
                        if (epgAdapter != null)
                            epgAdapter.notifyDataSetChanged();
                        mainHandler.removeMessages(4);
                        mainHandler.sendEmptyMessageDelayed(4, 0);
                        resetHideTimer();
                    }
                }
                // Returns false so the ListView still performs its own move.
                return false;
            }
        });

        chListView.setSelected(true);
        // Starts the list on the playing channel.
        int pos = channelIndex;  // 当前正在播放的频道
        if (pos >= 0) {
            chListView.setSelection(pos);
        }
    }

    private void hideControls() {
        hideControlsBody();
        // Hides the menu, channel list and side images together and collapses the category menu,
        // leaving no panel focusable.
        if (categoryLayout.getVisibility() == View.VISIBLE
                || channelListLayout.getVisibility() == View.VISIBLE
                || changeRightButton.getVisibility() == View.VISIBLE) {
            hideControlsBody();
            if (!channelAdapter.isFocused()) {
                // Returns the adapter to its focused state and passes it the playing code.
                channelAdapter.setFocused(true);
                channelAdapter.sendUpdate(playingCode, 5);
            }
            // 频道分组菜单自动折叠
            if (categoryAdapter != null && categoryAdapter.getCount() > 0
                    && categoryAdapter.isShowDetail()) {
                categoryAdapter.setShowDetail(false);
            }
            categoryListView.setFocusable(false);
            chListTab.setFocusable(false);
            chListView.setFocusable(false);
            noDataText.setFocusable(false);
            channelListLayout.clearAnimation();
            categoryLayout.clearAnimation();
            changeRightButton.clearAnimation();

            channelListLayout.setVisibility(View.GONE);
            categoryLayout.setVisibility(View.GONE);
            changeRightButton.setVisibility(View.GONE);
            changeLeftButton.setVisibility(View.GONE);
        }
        if (noEpgLayout.getVisibility() == View.VISIBLE) {
            noEpgLayout.clearAnimation();
            noEpgLayout.setVisibility(View.GONE);
        }
        if (changeLeftButton.getVisibility() == View.VISIBLE) {
            changeLeftButton.setVisibility(View.GONE);
        }
    }

    /**
     * BIND_AUTO_CREATE starts the service if it is not running.
     */
    private void bindPlayerService() {
        if (null != playerConnection) {
            Intent playerIntent = new Intent(this, BraneNorPlayerMessageService.class);
            bindService(playerIntent, playerConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Nulls the connection after unbinding, so a second call is skipped and binding again does
     * nothing.
     */
    private void unbindPlayerService() {
        if (null != playerConnection) {
            unbindService(playerConnection);
            playerConnection = null;
        }
    }

    /**
     * Saves the group and channel first so the next start resumes here.
     */
    private void exitApp() {
        saveLastState();
        hideLoading();
        Logger.debug(simpleName, "exit");
        finish();
    }

    // ==========播放器相关===========================
    private void initPlayer() {
        videoSurface = new SurfaceView(this);
        videoSurface.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ViewGroup videoContainer = findViewById(R.id.video_container);
        videoContainer.addView(videoSurface);
        player = new VideoPlayer(this, videoSurface, null, playerMsgHandler, null, playerEventHandler, true);
    }

    /**
     * Stops the current stream (stop receives the old programCode) only if it is playing, then
     * plays the new code; programCode is updated after, so this order matters.
     */
    private void playProgram(String code) {
        if (player.getMediaPlayer() != null && player.getMediaPlayer().isPlaying()) {
            player.stop(programCode, true);
        }
        player.playUrl(code, true, false);
        playingCode = code;
        if (uiHandler != null) {
            uiHandler.removeMessages(MSG_PLAY_CHANGED);
            uiHandler.sendEmptyMessage(MSG_PLAY_CHANGED);
        }
        programCode = code;
        // 异步更新节目单选中项
        if (uiHandler != null) {
            uiHandler.removeMessages(MSG_REFRESH_PROGRAMS);
            uiHandler.sendEmptyMessage(MSG_REFRESH_PROGRAMS);
        }
    }
    // ==========播放器相关===========================


    private void showLoading() {
        // Idempotent: only a change in visibility is applied.
        if (loadingLayout != null && loadingLayout.getVisibility() != View.VISIBLE) {
            loadingLayout.setVisibility(View.VISIBLE);
            Logger.debug(simpleName, "show load");
        }
    }

    private void hideLoading() {

        if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.clearAnimation();
            loadingLayout.setVisibility(View.GONE);
            Logger.debug(simpleName, "hide load");
        }
    }

    private void dismissErrorDialog() {
        if (playErrorDialog != null && playErrorDialog.isShowing()) {
            playErrorDialog.dismiss();
        }
    }

    /**
     * Collapses the menu and takes focus from it and the tab, leaving both panels visible.
     */
    private void showCategoryOnly() {
        categoryLayout.setVisibility(View.VISIBLE);

        if (categoryAdapter != null) {
            categoryAdapter.setShowDetail(false);
        }
        categoryListView.setFocusable(false);
        chListTab.setFocusable(false);

        channelListLayout.setVisibility(View.VISIBLE);
    }

    private int getCurrentVolume() {

        // Reads the current music stream volume.
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private int getInitialVolume() {

        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * The toast view is inflated once and reused; each call re-reads the volume, puts it on a bar
     * with a maximum of 15 and shows the mute image in the main layout when the volume is 0.
     */
    private void showVolumeToast() {
        if (volumeToast == null) {
            volumeToast = new Toast(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            View v = inflater.inflate(R.layout.voice, null);
            muteIcon = v.findViewById(R.id.iv_voice);
            volumeProgressBar = v.findViewById(R.id.pb_voice);
            initialVolume = getInitialVolume();
            volumeLevel = getCurrentVolume();
            volumeProgressBar.setMax(15);
            volumeProgressBar.setProgress(volumeLevel);

            if (volumeLevel <= 0) {
                muteIcon.setImageResource(R.mipmap.mute_iocn);
                muteImage.setVisibility(View.VISIBLE);
            } else {
                muteImage.setVisibility(View.GONE);
                muteIcon.setImageResource(R.mipmap.voice_icon);
            }

            volumeToast.setView(v);
        } else {
            View v = volumeToast.getView();
            muteIcon = v.findViewById(R.id.iv_voice);
            volumeProgressBar = v.findViewById(R.id.pb_voice);
            initialVolume = getInitialVolume();
            volumeLevel = getCurrentVolume();
            volumeProgressBar.setMax(15);
            volumeProgressBar.setProgress(volumeLevel);
            if (volumeLevel <= 0) {
                muteImage.setVisibility(View.VISIBLE);
                muteIcon.setImageResource(R.mipmap.mute_iocn);
            } else {
                muteImage.setVisibility(View.GONE);
                muteIcon.setImageResource(R.mipmap.voice_icon);
            }

        }
        volumeToast.setGravity(Gravity.TOP, 0, 0);
        volumeToast.setDuration(Toast.LENGTH_SHORT);
        if (volumeLevel >= 0) {
            volumeToast.show();
        }
    }

    /**
     * Empties the channel data, then rebuilds the group keys and starts loading favorites.
     */
    private void resetAll() {
        clearChannelData();

        loadCategories();
    }

    /**
     * Clears in place so the adapter, which holds these lists, keeps valid references.
     */
    private void clearChannelData() {
        ArrayList<ChannelBean> curChannels = channelsInGroup;
        if (curChannels == null) {
            channelsInGroup = new ArrayList<ChannelBean>();
        } else {
            channelsInGroup.clear();
        }
        if (allChannels != null)
            allChannels.clear();
        if (channelsByCategory != null)
            channelsByCategory.clear();
    }

    /**
     * @interface 加载分组信息
     */
    private void loadCategories() {
        categoryItems = new ArrayList<CategoryItem>();
        channelCategoryNames = new ArrayList<String>();
        epgItems = new ArrayList<LiveEpg>();
        channelCategoryNames.clear();
        categoryItems.clear();
        channelCategoryNames.add(getString(R.string.ch_list_title));
        // categoryItems is empty here, so the category list is hidden until onColumns fills it and
        // makes it visible.
        if (categoryItems != null && categoryItems.size() > 0) {
            categoryAdapter = new CategoryAdapter(this, categoryItems, chineseUi);
            categoryListView.setAdapter(categoryAdapter);
            Logger.debug(simpleName, "show class name ");
        } else {
            categoryListView.setVisibility(View.GONE);
            Logger.debug(simpleName, "hide class name ");
        }
        loadFavoriteChannels();
    }

    /**
     * Empties the shown channel list and reloads favorites in the background.
     */
    private void loadFavoriteChannels() {
        ArrayList<ChannelBean> curChannels = channelsInGroup;
        if (curChannels != null && curChannels.size() > 0) {
            channelsInGroup.clear();
        }

        loadFavorites(allChannels, new LoadCallback() {
            @Override
            public void onLoaded() {
                Logger.debug(simpleName, "mLastGroup=" + savedGroupIndex + "mFavListData.size=" + favoriteChannels.size());
            }
        });
    }

    /**
     * Refills favoriteChannels on a worker thread from favoriteStore and pushes it to the adapter;
     * the callback runs on that thread after the load, whether or not it failed.
     */
    private void loadFavorites(final List<ChannelBean> categoryData, final LoadCallback callback) {
        Thread loaderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Cleared and refilled in place because group 1 in channelsByCategory and the
                    // adapter hold this same list.
                    if (favoriteChannels.size() > 0) {
                        favoriteChannels.clear();
                    }
                    List<ChannelBean> dbdata = favoriteStore.queryAll();
                    if (dbdata != null && dbdata.size() > 0) {
                        favoriteChannels.addAll(dbdata);
                    }
                    Logger.debug(simpleName, "mFavListData.size()=" + favoriteChannels.size());
                    channelAdapter.setAllChannels(favoriteChannels);
                } catch (Exception err) {
                    err.printStackTrace();
                }
                if (null != callback) {
                    callback.onLoaded();
                }
            }
        });

        loaderThread.start();

    }

    /**
     * Called by loadFavorites on its worker thread, not on the main thread.
     */
    public interface LoadCallback {
        void onLoaded();
    }

    private void onChangeRightClicked() {
    }

    /**
     * Hides the no-guide panel and the right image, clearing animations first so they do not
     * restore the views.
     */
    private void hideProgramPanel() {
        noEpgLayout.clearAnimation();
        changeRightButton.clearAnimation();
        noEpgLayout.setVisibility(View.GONE);
        changeRightButton.setVisibility(View.GONE);
    }

    /**
     * Builds the panel animations; the category entry animation has zero duration, so it only
     * places the menu without visible motion.
     */
    private void initAnimations() {
        slideUpAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0f
        );
        slideUpAnim.setDuration(300);

        slideDownAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f
        );
        slideDownAnim.setDuration(300);

        categoryInAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f
        );
        categoryInAnim.setRepeatCount(0);
        categoryInAnim.setDuration(0);

        // Starts 385 px to the right in absolute pixels and keeps its end state.
        channelShowAnim = new TranslateAnimation(Animation.ABSOLUTE, 385f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        channelShowAnim.setDuration(200);
        channelShowAnim.setRepeatCount(0);
        channelShowAnim.setFillAfter(true);

        channelHideAnim = new TranslateAnimation(Animation.ABSOLUTE, -149f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        channelHideAnim.setDuration(0);
        channelHideAnim.setRepeatCount(0);
        channelHideAnim.setFillAfter(true);

        // Grows horizontally from the left edge, from width 0 to full, over 200 ms.
        scaleInAnim = new ScaleAnimation(0, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        scaleInAnim.setDuration(200);
        scaleInAnim.setRepeatCount(0);
        scaleInAnim.setFillAfter(true);
    }

    /**
     * Shown 100 px below the center of the screen.
     */
    private void showInvalidNumber() {
        Toast toast = Toast.makeText(this, R.string.tip_invalid_pro_number, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 100);
        toast.show();
    }

    /**
     * Views are looked up first because the presenters, the player and the volume check below use
     * them; audioManager must exist before getCurrentVolume.
     */
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        videoSurface = (SurfaceView) findView(R.id.sv_play);
        chListView = (ListView) findView(R.id.chListView);//频道列表
        chListTitle = (CustomTextView) findView(R.id.chListTitle);//频道列表中间标题
        chListTabText = (TextView) findView(R.id.tv_ch_list);//频道列表按钮
        barDownText = (TextView) findView(R.id.tv_bar_down);

        changeRightButton = (ImageView) findView(R.id.change_right);//频道列表右部
        // Applies the overlay alpha to the backgrounds of the right image, the channel list and
        // the category menu.
        changeRightButton.getBackground().setAlpha(overlayAlpha);
        changeLeftButton = (ImageView) findView(R.id.change_left);//频道列表左部
        barContainer = (FrameLayout) findView(R.id.rl_bar_bg);
        noDataText = (TextView) findView(R.id.tv_nodata);
        titleNumText = (TextView) findView(R.id.tv_title_num);//频道号

        programNoText = (TextView) findView(R.id.program_no);//播放节目号
        barNameText = (CustomTextView) findView(R.id.tv_bar_name);//频道名称
        barNameText.setSelected(true);
        barPlayInfo = (CustomTextView) findView(R.id.tv_bar_playinfo);//节目播放信息
        barPlayInfoNext = (CustomTextView) findView(R.id.tv_bar_playinfo_next);//下个节目播放信息
        muteImage = findViewById(R.id.iv_mute_voice);//静音

        chListTab = (RelativeLayout) findView(R.id.ll_chlist);//频道列表标题
        channelListLayout = (RelativeLayout) findView(R.id.chListLayout);//频道列表布局
        channelListLayout.getBackground().setAlpha(overlayAlpha);
        noEpgLayout = (RelativeLayout) findView(R.id.no_epg_layout);
        programNumberLayout = (LinearLayout) findView(R.id.ProgramNumberLayout);

        loadingLayout = (LinearLayout) findView(R.id.LoadingLayout);//等待框

        categoryListView = (ListView) findView(R.id.category_list);//分类列表
        categoryLayout = (LinearLayout) findView(R.id.category_layout);//分类布局
        categoryLayout.getBackground().setAlpha(overlayAlpha);
        barContainer.setVisibility(View.VISIBLE);

        playerHoldImage = (ImageView) findView(R.id.img_playerhold);
        playerHoldImage.setImageResource(R.drawable.channel_right_bottom_loading);
        // Needs the drawable set just above to be an AnimationDrawable, or the cast fails.
        loadingAnimation = (AnimationDrawable) playerHoldImage.getDrawable();
        loadingAnimation.start();

        // All panels start hidden with only the top bar showing; the tab text stays invisible
        // until showCategoryPanel.
        categoryLayout.setVisibility(View.GONE);
        channelListLayout.setVisibility(View.GONE);
        noEpgLayout.setVisibility(View.GONE);
        chListTabText.setVisibility(View.INVISIBLE);


        channelListParams = new RelativeLayout.LayoutParams(
                DimenUtil.dpToPx(this, listWidth),
                RelativeLayout.LayoutParams.MATCH_PARENT);

        categoryParams = new RelativeLayout.LayoutParams(
                DimenUtil.dpToPx(this, barWidth),
                RelativeLayout.LayoutParams.MATCH_PARENT);

        // The presenters report back to this activity through the listener interfaces it
        // implements.
        columnPresenter = new ColumnPresenter(this);
        channelPresenter = new ChannelPresenter(this);
        epgPresenter = new EpgPresenter(this);
        initPlayer();//初始化播放器
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int volume = getCurrentVolume();
        if (volume <= 0) {
            muteImage.setVisibility(View.VISIBLE);
        }

        // Gets the bar text view where download progress is shown.
        downloadNotifier = new FloatViewUpdater(MainActivity.this, barDownText);//下载更新
        bindPlayerService();
    }

    /**
     * A non-empty title is used as is. Otherwise, after zapping or when no name is stored, the
     * name comes from the channel at channelIndex (display title in Chinese mode, else English
     * title), else from lastChannelName.
     */
    private void showChannelName(String title) {
        if (!TextUtils.isEmpty(title)) {
            channelTitleText = title;
        } else {
            if (null != channelsInGroup && channelsInGroup.size() > 0 && channelsInGroup.size() > channelIndex) {
                if (suppressNameUpdate || TextUtils.isEmpty(lastChannelName)) {
                    suppressNameUpdate = false;
                    ChannelBean program = channelsInGroup.get(channelIndex);
                    if (program != null) {
                        if (chineseUi && !TextUtils.isEmpty(program.getDisplayTitle())) {
                            channelTitleText = program.getDisplayTitle();
                        } else if (!TextUtils.isEmpty(program.getTitleEn())) {
                            channelTitleText = program.getTitleEn();
                        }
                    }
                } else {
                    suppressNameUpdate = false;
                    channelTitleText = lastChannelName;
                }
            } else {
                channelTitleText = lastChannelName;
            }
        }

        // 异步更新显示的频道号/频道名称
        if (uiHandler != null) {
            uiHandler.removeMessages(MSG_SHOW_TITLE_NUM);
            uiHandler.sendEmptyMessage(MSG_SHOW_TITLE_NUM);
        }
        refreshEpgDisplay(channelTitleText);
    }

    /**
     * Writes display output mode 1 through DisplayModeUtils.
     */
    private void resetScreenMode() {
        DisplayModeUtils.writeScreenMode(1);
    }

    private void hideControlsBody() {

    }

    /**
     * Shows the tab text and expands the category menu.
     */
    private void showCategoryPanel() {
        chListTabText.setVisibility(View.VISIBLE);

        if (categoryAdapter != null && !categoryAdapter.isShowDetail()) {
            categoryAdapter.setShowDetail(true);
        }
        changeLeftButton.setVisibility(View.GONE);
    }

    /**
     * Moves focus to the channel list and selects the row whose code equals the adapter's selected
     * code, 4 px from the top; with no match, index stays at the list size and the selection is
     * left as is.
     */
    private void focusChannelList() {
        categoryLayout.setVisibility(View.VISIBLE);
        categoryListView.setFocusable(false);
        chListTab.setFocusable(false);
        chListView.setFocusable(true);
        chListView.setFocusableInTouchMode(true);
        chListView.requestFocus();
        chListView.requestFocusFromTouch();
        channelAdapter.setFocused(true);
        int count = channelsInGroup.size();
        int index = count;
        for (int i = 0; i < count; i++) {
            ChannelBean pro = channelsInGroup.get(i);
            if (pro.getProgramCode().equals(channelAdapter.getSelectedProgramCode())) {
                index = i;
                break;
            }
        }
        if (index < channelsInGroup.size()) {
            Logger.info(simpleName, "found position=" + index);
            chListView.setSelectionFromTop(index, 2 * 2);
        }
        channelListLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Empties and then nulls the data lists so nothing keeps the channel and guide data after
     * destroy.
     */
    private void releaseData() {

        if (channelsInGroup != null) {
            channelsInGroup.clear();
            channelsInGroup = null;
        }
        if (allChannels != null) {
            allChannels.clear();
            allChannels = null;
        }

        for (String key : channelsByCategory.keySet()) {
            List<ChannelBean> sameCategory = channelsByCategory.get(key);
            sameCategory.clear();
        }

        if (channelsByCategory != null) {
            channelsByCategory.clear();
            channelsByCategory = null;
        }
        for (String channelId : epgCache.keySet()) {
            List<LiveEpg> list = epgCache.get(channelId);
            list.clear();
        }

        if (epgCache != null) {
            epgCache.clear();
            epgCache = null;
        }
        if (categoryItems != null) {
            categoryItems.clear();
            categoryItems = null;
        }
        if (epgItems != null) {
            epgItems.clear();
            epgItems = null;
        }
        if (epgBuffer != null) {
            epgBuffer.clear();
            epgBuffer = null;
        }

    }

    /**
     * Shows the saved group when it is in range and has channels, otherwise group 0, and records
     * it as both the playing and the shown group.
     */
    private void initChannelGroup() {
        if (channelsInGroup == null && channelsInGroup.size() != 0) {
            notifyChannelList();
        } else {
            // 初始默认为频道分组
            int group = 0;
            // Example: saved group 1 (favorites) with no favorites returns 0 channels, so group 0
            // is loaded instead.
            if (savedGroupIndex >= 0 && savedGroupIndex < channelCategoryNames.size()) {
                group = savedGroupIndex;
                int count = loadGroupChannels(group);
                if (count == 0) {
                    group = 0;
                    loadGroupChannels(0);
                }
            } else {
                group = 0;
                loadGroupChannels(0);
            }

            groupIndex = group;
            curGroupIndex = groupIndex;
        }

        // Resets the list title to the all-channels text through uiHandler.
        if (channelCategoryNames != null && channelCategoryNames.size() > 0
                && curGroupIndex >= 0) {
            if (uiHandler != null) {
                uiHandler.removeMessages(MSG_SHOW_CHANNEL_TITLE);
                uiHandler.sendEmptyMessage(MSG_SHOW_CHANNEL_TITLE);
            }
        }
    }

    /**
     * The adapter is given favoriteChannels, channelsInGroup and epgCache themselves, so later
     * in-place changes to them reach it.
     */
    private void initChannelAdapter() {
        Logger.info(simpleName, "initProgrameAdapter languageiszh=" + chineseUi);
        channelAdapter = new ChannelAdapter(favoriteChannels, channelsInGroup, this, chineseUi, chListView);
        chListView.setAdapter(channelAdapter);
        channelAdapter.setEpgMap(epgCache);
    }

    /**
     * Removes only the first entry with the given code.
     */
    private void removeFavorite(ArrayList<ChannelBean> datas, String curCode) {
        if (datas != null && datas.size() > 0) {
            int count = datas.size();
            for (int i = 0; i < count; i++) {
                if (datas.get(i) != null
                        && !TextUtils.isEmpty(datas.get(i).getProgramCode())
                        && curCode.equals(datas.get(i).getProgramCode())) {
                    datas.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Restarts the guide fetch chain at the first channel; onEpgs and onEpgsFailure request each
     * next one.
     */
    private void requestFirstEpg() {
        if (allChannels != null && allChannels.size() > 0) {
            epgRequestCount = 0;
            String dateStr = dateFormat.format(new Date());
            epgPresenter.requestData(allChannels.get(0).getChannelId(), dateStr, 0, false);
        }
    }

    @Override
    public void onEpgs(GetEpgsResult epgsResult, int index) {
        if (epgsResult != null && epgsResult.getData() != null && epgsResult.getData().size() > 0) {
            final String channelId = epgsResult.getChannel_id();
            epgsResult.getIndex();
            final List<LiveEpg> epgs = epgsResult.getData();
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            // 时区转换
            int timezoneOffset = TimeZone.getDefault().getRawOffset();
            for (int i = 0; i < epgs.size(); i++) {
                LiveEpg epg = epgs.get(i);
                String startDateTime = epg.getDate() + " " + epg.getStart_time();
                String endDateTime = epg.getDate() + " " + epg.getEnd_time();
                long startLong = 0;
                long endLong = 0;
                long startTime = 0;
                long endTime = 0;
                try {
                    startLong = dateTimeFormat.parse(startDateTime).getTime();
                    endLong = dateTimeFormat.parse(endDateTime).getTime();

                    // The text is parsed as device local time, then shifted by device offset minus
                    // the entry timezone in seconds. Example: device UTC+8 (28800000 ms) and
                    // timezone 0 shift by 8 hours, so 08:00 becomes 16:00; timezone 28800 gives no
                    // shift.
                    startTime = dateTimeFormat.parse(startDateTime).getTime() + (timezoneOffset - (Integer.valueOf(epg.getTimezone()) * 1000));
                    endTime = dateTimeFormat.parse(endDateTime).getTime() + (timezoneOffset - (Integer.valueOf(epg.getTimezone()) * 1000));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                epg.setStartTime(startTime);
                epg.setEndTime(endTime);

                // The start and end text is overwritten with HH:mm, dropping the date and seconds.
                epg.setStart_time(timeFormat.format(new Date(startTime)));
                epg.setEnd_time(timeFormat.format(new Date(endTime)));
            }

            Comparator<LiveEpg> comparator = new Comparator<LiveEpg>() {
                @Override
                public int compare(LiveEpg s1, LiveEpg s2) {
                    if (s1.getStartTime() > s2.getStartTime()) {
                        return 1;
                    } else if (s1.getStartTime() == s2.getStartTime()) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            };
            Collections.sort(epgs, comparator);

            // The cached list is reused and refilled in place because ChannelAdapter holds the
            // same map.
            if (epgCache.get(channelId) == null) {
                epgCache.put(channelId, new ArrayList<LiveEpg>());
            }
            if (epgCache.get(channelId) != null && epgCache.get(channelId).size() > 0) {
                epgCache.get(channelId).clear();
            }
            epgCache.get(channelId).addAll(epgs);

            // Advances the chain; requestEpgFor sets the counter to the list size so its single
            // request does not continue the chain.
            epgRequestCount++;
            if (allChannels != null && epgRequestCount < allChannels.size()) {
                String dateStr = dateFormat.format(new Date());
                epgPresenter.requestData(allChannels.get(epgRequestCount).getChannelId(), dateStr, epgRequestCount, false);
            }

            // 如果是频道列表内的频道则更新频道列表
            if (listIndex < channelsInGroup.size() && channelId.equals(channelsInGroup.get(listIndex).getChannelId())) {
                if (epgBuffer != null && epgBuffer.size() > 0) {
                    epgBuffer.clear();
                }
                epgBuffer.addAll(epgs);
                uiHandler.sendEmptyMessage(MSG_REFRESH_EPG);
            }

            // With an entry airing now, that title is written into the channel's row on the main
            // thread.
            final int currentIndex = findCurrentEpgIndexIn(epgs);
            if (currentIndex == -1) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (channelsInGroup != null && channelsInGroup.size() > 0) {
                        for (int i = 0; i < channelsInGroup.size(); i++) {
                            if (channelsInGroup.get(i).getChannelId().equals(channelId)) {
                                channelAdapter.updateItemAt(i, epgs.get(currentIndex).getEpg_title());
                                break;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Fetches one channel's guide outside the chain: setting the counter to the list size keeps
     * onEpgs from requesting another channel afterwards.
     */
    public void requestEpgFor(String channelId) {

        if (channelId != null) {
            epgRequestCount = allChannels.size();
            String dateStr = dateFormat.format(new Date());
            epgPresenter.requestData(channelId, dateStr, 0, false);
        }
    }

    @Override
    public void onChannelsFailure(String message, int index) {
        if (pendingChannels.size() > 0) {
            if (allChannels != null && allChannels.size() > 0) {
                allChannels.clear();
            }
            channelBuffer.clear();

            // 对频道的排序号重新进行升序排列
            Comparator<LiveChannel> comparator = new Comparator<LiveChannel>() {
                @Override
                public int compare(LiveChannel s1, LiveChannel s2) {
                    if (s1.getSequence() > s2.getSequence()) {
                        return 1;
                    } else if (s1.getSequence() == s2.getSequence()) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            };
            // Channels are sorted by sequence ascending before grouping, so every group list
            // follows that order.
            Collections.sort(pendingChannels, comparator);

            for (int i = 0; i < pendingChannels.size(); i++) {
                ChannelBean bean = new ChannelBean();
                LiveChannel channel = pendingChannels.get(i);

                // The title gets the text from trimBeforeBracket and the English title the text
                // from extractBracketed.
                bean.setTitle(BracketText.trimBeforeBracket(pendingChannels.get(i).getTitle()));
                bean.setProgramCode(channel.getMedia_code());
                bean.setSequence(channel.getChannel_id());
                bean.setShortTitle(channel.getShort_title());
                bean.setChannelId(channel.getChannel_id());
                bean.setTitleEn(BracketText.extractBracketed(channel.getTitle()));
                bean.setAlias(channel.getMedia_type());
                // extra holds the channel number that numberTask matches typed digits against.
                bean.setExtra(channel.getChannel_number());
                bean.setEpgErrorCount(0);
                //设置收藏
                if (null != favoriteStore) {
                    if (favoriteStore.existsByProgramCode(bean.getProgramCode())) {
                        bean.setProgramState(1);
                    } else {
                        bean.setProgramState(0);
                    }
                } else {
                    bean.setProgramState(0);
                }
                // The category list is created on first use, keyed by category id.
                if (channelsByCategory.get(pendingChannels.get(i).getCategory_id()) == null) {
                    channelsByCategory.put(pendingChannels.get(i)
                            .getCategory_id(), new ArrayList<ChannelBean>());
                }
                channelsByCategory.get(pendingChannels.get(i)
                        .getCategory_id()).add(bean);
                allChannels.add(bean);
            }
            pendingChannels.clear();
            // All channels go under the group 0 key.
            channelsByCategory.put(channelCategoryNames.get(0), allChannels);
            // 启动预加节目预告
            requestFirstEpg();
            initChannelGroup();
            restoreLastState();
            hideLoading();
        } else {
            ToastDialogManager.showToastDialog(this, getString(R.string.get_channel_list_fail));
            playErrorDialog = ToastDialogManager.getDialog();
            hideLoading();
        }
    }

    @Override
    public void onApkInfo(ApkInfoItem updateInfo, int index) {
        if (updateInfo != null) {
            int versioncode = getVersionCode(this);
            Log.i(simpleName, "CHECK_UPDATE versioncode=" + versioncode + " updateInfo.getVersioncode()=" + updateInfo.getVersioncode());
            if (versioncode < Integer.valueOf(updateInfo.getVersioncode()) && updateInfo.getApk_path() != null) {//如果发现新版本
                // The same newer version is already downloaded, so only the next check is
                // scheduled.
                if (downloadCompleted && downloadedVersionCode == Integer.valueOf(updateInfo.getVersioncode())) {//发现新版本已下载
                    mainHandler.sendEmptyMessageDelayed(2, 600000);
                    return;
                }

                //开始下载更新服务
                Toast.makeText(StartApplication.getInstance(), getString(R.string.found_new_verion), Toast.LENGTH_LONG).show();
                downloadApk(updateInfo.getApk_path());
                downloadedVersionCode = Integer.valueOf(updateInfo.getVersioncode());
            } else {
                mainHandler.sendEmptyMessageDelayed(2, 600000);
            }
        }
    }

    /**
     * Target is download/<package>.apk under the app files dir; the folder is created if missing
     * or if it is a plain file.
     */
    private void downloadApk(String apkPath) {
        Log.i(simpleName, "downloadApk url=" + apkPath);

        File file = new File(getFilesDir() + "/download");
        if (!file.exists() || file.isFile()) {
            file.mkdirs();
            grantExecutePermission(file.getAbsolutePath());
        }
        ApkInfoItem apkInfo = new ApkInfoItem();
        apkInfo.setPackageName(getPackageName());
        apkInfo.setApk_path(apkPath);
        apkInfo.setFile(file.getAbsolutePath() + "/" + apkInfo.getPackageName() + ".apk");
        File apkFile = new File(apkInfo.getFile());
        Log.e("判断文件是否存在", "paht=" + apkInfo.getFile());
        // A missing target is created, given mode 755 and deleted again; if creating throws, the
        // path moves to the files dir itself. An existing file is deleted, so each download starts
        // from an empty file.
        if (!apkFile.exists()) {
            Log.e("文件是否存在", "文件不存在！");
            try {
                apkFile.createNewFile();
                grantExecutePermission(apkInfo.getFile());
                apkFile.delete();
            } catch (Exception e) {
                apkInfo.setFile(new File(getFilesDir().toString()).getAbsolutePath() + "/" + apkInfo.getPackageName() + ".apk");
            }
        } else {
            deleteFile(apkFile);
        }

        downloadCancelled = false;
        DownloadThread downloadThread = new DownloadThread(this, apkInfo);
        downloadThread.start();
    }

    @Override
    public void onChannels(final List<LiveChannel> channels, int index) {
        Logger.debug(simpleName, "onSucceedGetChannel.");
        if (channels == null || channels.size() <= 0) {
            hideLoading();
            return;
        }
        Logger.debug(simpleName, "onSucceedGetChannel.size=" + channels.size());
        pendingChannels.addAll(channels);
        // Example: rows 0..299 return 300, so rows 300..599 are requested; a page of 120 ends
        // paging and builds the lists.
        if (channels.size() == 300) {  // 满300条时继续请求下一页
            channelFirstRow = channelLastRow + 1;
            channelLastRow += 300;
            channelPresenter.requestData(false, channelFirstRow, channelLastRow);
            return;
        }

        if (allChannels != null && allChannels.size() > 0) {
            allChannels.clear();
        }
        channelBuffer.clear();

        // 对频道的排序号重新进行升序排列
        Comparator<LiveChannel> comparator = new Comparator<LiveChannel>() {
            @Override
            public int compare(LiveChannel s1, LiveChannel s2) {
                if (s1.getSequence() > s2.getSequence()) {
                    return 1;
                } else if (s1.getSequence() == s2.getSequence()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        };
        Collections.sort(pendingChannels, comparator);
        for (int i = 0; i < pendingChannels.size(); i++) {
            ChannelBean bean = new ChannelBean();
            LiveChannel channel = pendingChannels.get(i);

            bean.setTitle(BracketText.trimBeforeBracket(pendingChannels.get(i).getTitle()));
            bean.setProgramCode(channel.getMedia_code());
            bean.setSequence(channel.getChannel_id());
            bean.setShortTitle(channel.getShort_title());
            bean.setChannelId(channel.getChannel_id());
            bean.setExtra(channel.getChannel_number());
            bean.setTitleEn(BracketText.extractBracketed(channel.getTitle()));
            bean.setAlias(channel.getMedia_type());
            bean.setEpgErrorCount(0);

            //设置收藏
            if (null != favoriteStore) {
                if (favoriteStore.existsByProgramCode(bean.getProgramCode())) {
                    bean.setProgramState(1);
                } else {
                    bean.setProgramState(0);
                }
            } else {
                bean.setProgramState(0);
            }
            if (channelsByCategory.get(pendingChannels.get(i).getCategory_id()) == null) {
                channelsByCategory.put(pendingChannels.get(i).getCategory_id(),
                        new ArrayList<ChannelBean>());
            }
            channelsByCategory.get(pendingChannels.get(i).getCategory_id()).add(bean);
            allChannels.add(bean);
        }
        pendingChannels.clear();
        // 去除重复的频道
        List<ChannelBean> newAll = new ArrayList<ChannelBean>();
        for (ChannelBean item : allChannels) {
            boolean isNew = true;
            for (ChannelBean newChannel : newAll) {
                if (newChannel.getChannelId().equals(item.getChannelId())) {
                    isNew = false;
                    break;
                }
            }
            if (isNew) {
                newAll.add(item);
            }
        }
        channelsByCategory.put(channelCategoryNames.get(0), newAll);
        // Chooses the group to show, then plays the saved channel in it.
        initChannelGroup();
        restoreLastState();
        hideLoading();
    }

    @Override
    public void onColumnsFailure(String message, int index) {
        columnPresenter.loadColumn("channel", false);
    }

    @Override
    public void onEpgsFailure(String message, int index) {
        if (index >= 0 && index < allChannels.size()) {
            int errorCount = allChannels.get(index).getEpgErrorCount();
            if (errorCount < 3) {
                allChannels.get(index).setEpgErrorCount(errorCount + 1);
                if (allChannels != null && epgRequestCount < allChannels.size()) {
                    String dateStr = dateFormat.format(new Date());
                    epgPresenter.requestData(allChannels.get(epgRequestCount).getChannelId(), dateStr, index, false);
                    return;
                }
            }
            // The next request carries index 0, so its failures are counted on the first channel's
            // entry.
            epgRequestCount++;
            if (allChannels != null && epgRequestCount < allChannels.size()) {
                String dateStr = dateFormat.format(new Date());
                epgPresenter.requestData(allChannels.get(epgRequestCount).getChannelId(), dateStr, 0, false);
            }
        }
    }

    /**
     * curGroupIndex is set even when the index is out of range and the method returns early.
     */
    public void selectGroup(int index) {

        Logger.debug(simpleName, "tmpCurGroupIndex=" + curGroupIndex + "index=" + index);
        curGroupIndex = index;
        if (null != channelCategoryNames) {

            if (index < 0 || index >= channelCategoryNames.size()) {
                return;
            }

            // Clears the shown list in place, then copies the group's channels into it;
            // notifyChannelList then resets listIndex and loads the guide of the first row.
            ArrayList<ChannelBean> channels = channelsInGroup;
            if (channels != null && channels.size() > 0) {
                channelsInGroup.clear();
                clearChannelAdapter();
            }

            loadedGroup = getGroupChannels(index);
            if (loadedGroup != null && loadedGroup.size() != 0) {
                channelsInGroup.addAll(loadedGroup);
                notifyChannelList();
            }
            // Returning to the group that was restored selects the playing row; any other group
            // starts at the top.
            if (chListView.getVisibility() == View.VISIBLE) {
                if (previousGroup == curGroupIndex && channelsInGroup != null
                        && channelsInGroup.size() > 0) {
                    chListView.setSelection(channelIndex);
                } else {
                    if (channelsInGroup != null && channelsInGroup.size() > 0) {
                        chListView.setSelection(0);
                    }
                }
            }
        }
    }

    /**
     * Returns the stored list itself (not a copy), or null when the index or key has no list.
     */
    private List<ChannelBean> getGroupChannels(int index) {
        List<ChannelBean> list = null;
        if (channelsByCategory != null && channelsByCategory.size() != 0 && channelCategoryNames != null
                && channelCategoryNames.size() > 0 && index < channelCategoryNames.size()
                && channelCategoryNames.get(index) != null &&
                channelsByCategory.get(channelCategoryNames.get(index)) != null) {
            list = channelsByCategory.get(channelCategoryNames.get(index));
        }
        return list;
    }

    /**
     * Returns the number of channels loaded, 0 when the group has no list, which lets
     * initChannelGroup fall back to group 0.
     */
    private int loadGroupChannels(int group) {
        if (channelsInGroup != null) {
            channelsInGroup.clear();
        }
        if (channelsByCategory != null && channelsByCategory.size() > 0) {
            if (channelCategoryNames != null && group < channelCategoryNames.size()
                    && channelCategoryNames.get(group) != null && channelsByCategory.get(channelCategoryNames.get(group)) != null) {
                channelsInGroup.addAll(channelsByCategory.get(channelCategoryNames.get(group)));
                notifyChannelList();
                return channelsInGroup.size();
            }
        }
        return 0;
    }

    /**
     * Takes focus away from the category list and reloads the group named by curGroupIndex.
     */
    private void resetCategoryFocus() {
        categoryListView.setFocusable(false);
        categoryListView.setSelected(false);
        selectGroup(curGroupIndex);
        resetHideTimer();
    }

    @Override
    public void onColumns(List<GetColumnsResultData> columns, int index) {

        if (columns != null && columns.size() > 0) {
            if (index == 0) {
                // 节目根分类数据，节目单、收藏夹、节目列表
                Comparator<GetColumnsResultData> comparator = new Comparator<GetColumnsResultData>() {
                    @Override
                    public int compare(GetColumnsResultData s1, GetColumnsResultData s2) {
                        if (s1.getSequence() > s2.getSequence()) {
                            return 1;
                        } else if (s1.getSequence() == s2.getSequence()) {
                            return 0;
                        } else {
                            return -1;
                        }
                    }
                };
                Collections.sort(columns, comparator);

                {
                    String value = getString(R.string.ch_list_fav);
                    CategoryItem item = new CategoryItem(value, "", "code", "" + 0, "description", getString(R.string.ch_list_fav), getString(R.string.ch_list_fav));
                    categoryItems.add(item);//类型
                    channelCategoryNames.add(getString(R.string.ch_list_fav));//种类名称
                    // channelCategoryNames already holds the all-channels title at 0, so the
                    // favorites title just added is at 1.
                    channelsByCategory.put(channelCategoryNames.get(1), favoriteChannels);

                    // 获取所有频道列表的数据
                    for (int i = 0; i < columns.size(); i++) {
                        if (columns.get(i).getType().equals("channel")) {
                            // The category item is built from the column title, split by the
                            // BracketText helpers, with the category id as its key.
                            CategoryItem onlineItem = new CategoryItem(BracketText.trimBeforeBracket(columns.get(i).getTitle()), "", "code", "" + i, "description", BracketText.extractBracketed(columns.get(i).getTitle()), columns.get(i).getCategory_id());
                            categoryItems.add(onlineItem);
                            channelCategoryNames.add(columns.get(i).getCategory_id());
                            categoryListView.setVisibility(View.VISIBLE);
                        }
                    }
                    // The adapter is built once and only notified on later responses.
                    if (categoryItems.size() > 0) {
                        if (categoryAdapter == null) {
                            categoryAdapter = new CategoryAdapter(this, categoryItems, chineseUi);
                            categoryListView.setAdapter(categoryAdapter);
                        } else {
                            categoryAdapter.notifyDataSetChanged();
                        }

                        dismissErrorDialog();
                        resetHideTimer();
                        // 取全部的频道列表
                        channelPresenter.requestData(false, channelFirstRow, channelLastRow);
                    }
                }
            }
        } else {
            // 节目分组加载失败后，尝试再加载一次
            columnPresenter.loadColumn("channel", false);
        }
    }

    /**
     * Update check failed; the next check runs in 10 minutes.
     */
    @Override
    public void onFailure(String message, int index) {
        mainHandler.sendEmptyMessageDelayed(2, 600000);
    }

    /**
     * INVISIBLE rather than GONE keeps the layout space, so showing the bar again does not shift
     * other views.
     */
    protected void hideTopBar() {
        if (barContainer.getVisibility() == View.VISIBLE) {
            barContainer.setVisibility(View.INVISIBLE);
        }
        if (titleNumText.getVisibility() == View.VISIBLE) {
            titleNumText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Settings must be initialized before reading language and LastGroup; the adapter must exist
     * before resetAll, since loadFavorites pushes into it; the column request starts the whole
     * load chain.
     */
    protected void initData(Bundle savedInstanceState) {
        ConfigSettings.init(this);
        chineseUi = ConfigSettings.isChinese;
        savedGroupIndex = ConfigSettings.readInt("LastGroup");
        Logger.debug(simpleName, "mLastGroup=" + savedGroupIndex);
        initChannelAdapter();//播放列表
        resetAll();
        initAnimations();
        bindListeners();//添加监听器
        showLoading();
        columnPresenter.loadColumn("channel", false);
    }

    protected void bindListeners() {
        setupChannelList();
        setupCategoryKeys();
        setupCategoryClicks();
    }


    /**
     * Runs on the main thread; listIndex goes back to 0 so the guide loaded is the one of the
     * first row.
     */
    private void notifyChannelList() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    channelAdapter.updateChannels(channelsInGroup);

                    listIndex = 0;
                    mainHandler.sendEmptyMessage(4);
                }
            });
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Restarts the 20 s countdown that hides the overlay.
     */
    private void resetHideTimer() {
        if (hideBarHandler != null) {
            hideBarHandler.removeCallbacks(hideBarTask);
            hideBarHandler.postDelayed(hideBarTask, 20000);
        }
    }

    /**
     * Opens the channel list on the playing channel's group. An empty or invalid shown group is
     * first replaced by the saved group or group 0, then curGroupIndex is set to groupIndex.
     */
    private void onOkPressed() {

        ArrayList<ChannelBean> currentGroup = channelsInGroup;
        if (currentGroup == null || currentGroup.size() == 0 ||
                curGroupIndex <= 0 ||
                (channelCategoryNames != null && curGroupIndex >= channelCategoryNames.size())) {
            if (curGroupIndex == savedGroupIndex && savedGroupIndex > 0
                    && channelCategoryNames != null && savedGroupIndex < channelCategoryNames.size()) {
                curGroupIndex = savedGroupIndex;
                selectGroup(savedGroupIndex);
            } else {
                loadedGroup = getGroupChannels(0);
                if (loadedGroup != null && loadedGroup.size() != 0) {
                    curGroupIndex = 0;
                    selectGroup(0);
                }
            }
        }
        if (curGroupIndex != groupIndex) {
            curGroupIndex = groupIndex;
        }
        if (curGroupIndex > 0) {
            if (null == channelCategoryNames || curGroupIndex < channelCategoryNames.size()) {
                showCategoryTitle(curGroupIndex - 1);
            } else {
                chListTitle.setText(getString(R.string.ch_list_title));
            }
        } else {
            chListTitle.setText(getString(R.string.ch_list_title));
        }

        if (null != categoryLayout) {
            categoryLayout.setVisibility(View.VISIBLE);
            // categoryInAnim has zero duration, so the menu appears without motion.
            categoryLayout.startAnimation(categoryInAnim);

            if (null != channelListLayout) {
                chListTab.setFocusable(false);
                // First opening: loads the guide, sets backgrounds, shows the list and gives it
                // focus.
                if (channelListLayout.getVisibility() != View.VISIBLE) {
                    mainHandler.removeMessages(4);
                    mainHandler.sendEmptyMessageDelayed(4, 0);

                    categoryLayout.setBackgroundResource(R.mipmap.ch_catagory_bg);
                    channelListLayout.setBackgroundResource(R.mipmap.ch_program_bg);
                    categoryListView.setFocusable(false);
                    noDataText.setFocusable(false);
                    noEpgLayout.clearAnimation();
                    noEpgLayout.setVisibility(View.GONE);
                    showChannelLayout();
                    chListView.setVisibility(View.VISIBLE);
                    chListView.setFocusable(true);
                    chListView.setFocusableInTouchMode(true);
                    chListView.requestFocus();
                    chListView.requestFocusFromTouch();

                    // Same group as when restored: select the playing row; otherwise search for
                    // the row holding the adapter's selected code.
                    if (previousGroup == curGroupIndex) {
                        chListView.setSelectionFromTop(channelIndex, 2 * 2);
                    } else {
                        int count = channelsInGroup.size();
                        int index = count;
                        for (int i = 0; i < count; i++) {
                            ChannelBean channel = channelsInGroup.get(i);
                            if (channel.getProgramCode().equals(channelAdapter.getSelectedProgramCode())) {
                                index = i;
                                break;
                            }
                        }
                        if (index < channelsInGroup.size()) {
                            Logger.info(simpleName, "found position=" + index);
                            chListView.setSelectionFromTop(index, 2 * 2);
                        }
                    }
                    channelListLayout.setVisibility(View.VISIBLE);
                } else {
                    // The list is already open; only a redraw is needed.
                    chListView.invalidate();
                }
            }
            resetHideTimer();
        }
    }

    /**
     * Removing before posting means only one group reload is pending.
     */
    private void postSelectGroup() {
        if (hideBarHandler != null) {
            hideBarHandler.removeCallbacks(selectGroupTask);
            hideBarHandler.post(selectGroupTask);
        }
    }

    /**
     * Does nothing for an index at or past the list size, or for the channel already playing.
     */
    private void playChannelAt(int index) {
        if (channelsInGroup != null && channelsInGroup.size() > index) {
            Log.i(simpleName, "start_play pos=" + index + " mCurProgramCode=" + programCode);
            if (programCode != null && programCode.equals(channelsInGroup.get(index).getProgramCode())) {
                return;
            }
            ChannelBean pro = channelsInGroup.get(index);
            typedNumber = pro.getExtra();
            playProgram(pro.getProgramCode());
            // Message 9 clears the old program text before the name refresh.
            uiHandler.sendEmptyMessage(9);
            uiHandler.sendEmptyMessage(MSG_SHOW_CHANNEL_INFO);
        }
    }

    /**
     * Shows the typed number and hides it 3000 ms after the last digit.
     */
    private void showNumberInput(Integer num) {
        if (channelsInGroup != null && channelsInGroup.size() > 0) {
            uiHandler.removeMessages(17);
            uiHandler.sendEmptyMessageDelayed(17, 3000);
            programNoText.setText("" + num);
            programNumberLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With the menu open, the overlay is hidden at once; the name is refreshed and the top bar
     * hides after 30 s.
     */
    private void showInfoBar(String title, String subtitle) {

        if (uiHandler != null) {
            if (categoryLayout.getVisibility() == View.VISIBLE) {
                if (hideBarHandler != null) {
                    hideBarHandler.removeCallbacks(hideBarTask);
                    hideBarHandler.post(hideBarTask);
                }
            }

            showChannelName(title);
            if (uiHandler != null) {
                uiHandler.removeMessages(MSG_HIDE_BAR);
                uiHandler.sendEmptyMessageDelayed(MSG_HIDE_BAR, 30000);
            }
        }
    }

    /**
     * Returns the first entry whose start and end strictly enclose the current time, or -1.
     * Example: entries 10:00-11:00 and 11:00-12:00 at exactly 11:00 match neither.
     */
    private int findCurrentEpgIndex() {
        long current = new Date().getTime();
        int index = -1;
        if (epgItems != null && epgItems.size() > 0) {
            for (int i = 0; i < epgItems.size(); i++) {
                if (current > epgItems.get(i).getStartTime() && current < epgItems.get(i).getEndTime()) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Same rule as findCurrentEpgIndex, on a given list.
     */
    private int findCurrentEpgIndexIn(List<LiveEpg> list) {
        long current = new Date().getTime();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (current > list.get(i).getStartTime() && current < list.get(i).getEndTime()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Shows the no-guide panel and its text.
     */
    private void showNoEpg() {
        noEpgLayout.setVisibility(View.VISIBLE);
        noDataText.setVisibility(View.VISIBLE);
    }

    // 刷新当前节目信息
    private void refreshEpgDisplay(String channelTitle) {
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(8);
        }
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.debug(simpleName, "test-keyCode=" + keyCode);

        // Back closes an open overlay first; with the bar hidden, a second press within 2000 ms
        // exits; with the bar visible, it only hides the bar.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (playErrorDialog != null && playErrorDialog.isShowing()) {
                dismissErrorDialog();
            }

            if (categoryLayout.getVisibility() == View.VISIBLE
                    || channelListLayout.getVisibility() == View.VISIBLE
                    || changeRightButton.getVisibility() == View.VISIBLE ||
                    noEpgLayout.getVisibility() == View.VISIBLE) {
                hideControls();
                return true;
            }

            if (barContainer.getVisibility() != View.VISIBLE) {
                // Second back press: stops and closes the player, resets display mode, saves state
                // and finishes.
                if (exitPending) {
                    hideLoading();
                    if (player != null) {
                        player.stop(pendingCode, true);
                        player.close();
                    }
                    DisplayModeUtils.writeScreenMode(1);
                    exitApp();
                    return true;
                }
                exitPending = true;

                Toast.makeText(StartApplication.getInstance(), getString(R.string.press_again_to_exits), Toast.LENGTH_LONG).show();
                mainHandler.sendEmptyMessageDelayed(3, 2000);
                return true;
            } else {
                hideTopBar();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_ENTER
                || KeyEvent.KEYCODE_DPAD_CENTER == keyCode) {
            Logger.debug(simpleName, "按了“OK”键 keyCode=" + keyCode);
            // OK hides the top bar if visible, then opens the list; returning false lets default
            // handling continue.
            if (barContainer.getVisibility() != View.VISIBLE) {
                onOkPressed();
            } else {
                hideTopBar();
                onOkPressed();
            }
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Auto-repeat of menu is ignored so holding it does not toggle favorites again and
            // again.
            if (event.getRepeatCount() > 0) {
                return false;
            }
            if (barContainer.getVisibility() == View.VISIBLE) {
                hideTopBar();
            } else if (channelListLayout.getVisibility() != View.VISIBLE) {
                uiHandler.removeMessages(MSG_HIDE_BAR);
                uiHandler.sendEmptyMessageDelayed(MSG_HIDE_BAR, 10 * 1000);
                showInfoBar("", "");
            } else if (channelListLayout.getVisibility() == View.VISIBLE) {
                // 收藏或取消收藏当前选中的频道
                if (channelsInGroup == null) {
                    return false;
                }
                int index = chListView.getSelectedItemPosition();
                ChannelBean pro = null;
                if (index >= 0 && index < channelsInGroup.size()) {
                    pro = channelsInGroup.get(index);
                }
                // A row with no display title keeps the previous title, so the toggle depends only
                // on the code.
                if (pro != null && !TextUtils.isEmpty(pro.getDisplayTitle())) {
                    lastFavoriteTitle = pro.getDisplayTitle();
                }
                resetHideTimer();
                if (pro != null && !TextUtils.isEmpty(pro.getProgramCode()) && !TextUtils.isEmpty(lastFavoriteTitle)) {
                    if (favoriteStore.existsByProgramCode(pro.getProgramCode())) {
                        favoriteStore.deleteByProgramCode(pro.getProgramCode());
                        pro.setProgramState(0);
                        removeFavorite(favoriteChannels, pro.getProgramCode());
                        // In the favorites group, removing a favorite also removes its row from
                        // the shown list.
                        if (curGroupIndex == 1) {
                            if (index >= 0 && channelsInGroup.size() > index) {
                                channelsInGroup.remove(index);
                            }
                            refreshFavorites();
                        } else {
                            channelAdapter.updateLists(channelsInGroup, favoriteChannels);
                            channelAdapter.sendUpdate(pro.getProgramCode(), 1);
                        }
                    } else if (favoriteStore.insert(pro)) {
                        pro.setProgramState(1);
                        favoriteChannels.add(pro);
                        channelAdapter.updateLists(channelsInGroup, favoriteChannels);
                        channelAdapter.sendUpdate(pro.getProgramCode(), 1);
                    }
                }
                // Keeps group 1 pointing at favoriteChannels.
                if (channelCategoryNames != null && channelCategoryNames.size() > 1 && channelCategoryNames.get(1) != null) {
                    channelsByCategory.put(channelCategoryNames.get(1), favoriteChannels);
                }
                if (channelListLayout != null && channelListLayout.getVisibility() != View.VISIBLE) {
                    chListView.setFocusable(false);
                }
            }
            return true;
        } else if (KeyEvent.KEYCODE_MUTE == keyCode || KeyEvent.KEYCODE_VOLUME_MUTE == keyCode) {
            if (muteImage.getVisibility() == View.GONE) {
                muteImage.setVisibility(View.VISIBLE);
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            } else {
                muteImage.setVisibility(View.GONE);
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }
            return true;
        } else if (KeyEvent.KEYCODE_0 <= keyCode && KeyEvent.KEYCODE_9 >= keyCode) {
            numberInput = numberInput * 10 + (keyCode - KeyEvent.KEYCODE_0);
            numberHandler.removeCallbacks(numberTask);
            numberHandler.postDelayed(numberTask, 1100);
            numberInputActive = true;
            showNumberInput(numberInput);
            // 如果播放列表出来先自动隐藏
            if (channelListLayout.getVisibility() == View.VISIBLE) {
                hideControls();
            }
        } else if (KeyEvent.KEYCODE_DPAD_UP == keyCode) {
            dismissErrorDialog();
            if (channelListLayout.getVisibility() != View.VISIBLE && channelsInGroup != null) {
                resetHideTimer();
                ++channelIndex;
                if (channelIndex > channelsInGroup.size() - 1) {
                    channelIndex = 0;
                } else if (channelIndex < 0) {
                    channelIndex = 0;
                }
                if (channelsInGroup.size() > 1) {
                    suppressNameUpdate = true;
                }
                showInfoBar("", "");
                return false;
            }
            // Up on the tab moves to the last category. Example: keys [all, favorites, A, B]
            // select group 3 at position 2.
            if (chListTab.isFocused()) {
                chListTab.setFocusable(false);
                if (channelCategoryNames != null && channelCategoryNames.size() > 1) {
                    chListTab.setFocusable(false);
                    curGroupIndex = channelCategoryNames.size() - 1;
                    categoryListView.setFocusable(true);
                    categoryListView.requestFocus();
                    categoryListView.requestFocusFromTouch();
                    if (categoryAdapter != null) {
                        if (curGroupIndex - 1 > 0 && curGroupIndex - 1 < categoryAdapter.getCount())
                            categoryListView.setSelection(curGroupIndex - 1);
                    }
                    showCategoryTitle(curGroupIndex - 1);
                    selectGroup(curGroupIndex);
                } else {
                    categoryListView.setFocusable(false);
                    categoryListView.setVisibility(View.GONE);
                    chListTab.setFocusable(true);
                }
            }
        } else if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
            dismissErrorDialog();
            if (channelListLayout.getVisibility() != View.VISIBLE && channelsInGroup != null) {
                resetHideTimer();
                --channelIndex;
                if (channelIndex < 0) {
                    channelIndex = channelsInGroup.size() - 1;
                    if (channelIndex < 0)
                        channelIndex = 0;
                } else if (channelIndex > channelsInGroup.size() - 1) {
                    channelIndex = 0;
                }
                if (channelsInGroup.size() > 1) {
                    suppressNameUpdate = true;
                }
                showInfoBar("", "");
                return false;
            }
            if (chListTab.isFocused()) {
                chListTab.setFocusable(false);
                if (categoryItems != null && categoryItems.size() > 0) {
                    if (channelCategoryNames != null && channelCategoryNames.size() > 1) {
                        categoryListView.setFocusable(true);
                        categoryListView.setFocusableInTouchMode(true);
                        categoryListView.requestFocus();
                        categoryListView.requestFocusFromTouch();
                        categoryListView.setSelected(true);
                        categoryListView.setSelection(0);
                        curGroupIndex = 1;
                        selectGroup(1);

                        if (categoryItems != null && categoryItems.size() > 0
                                && categoryItems.get(0) != null) {
                            showCategoryTitle(0);
                        }
                    }
                }
            }
        } else if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) { //左
            dismissErrorDialog();
            if (categoryLayout.getVisibility() == View.VISIBLE) {
                resetHideTimer();
                //从播放列表返回到窗口1（分组列表）
                if ((chListView.isFocused() || channelsInGroup == null ||
                        channelsInGroup.size() == 0) &&
                        chListView.getVisibility() == View.VISIBLE) {
                    if (channelsInGroup != null && channelsInGroup.size() != 0
                            || !categoryListView.isFocusable() && !chListTab.isFocusable()) {
                        if (curGroupIndex == 0) {
                            categoryListView.setFocusable(false);
                            curGroupIndex = 0;
                            chListTab.setFocusable(true);
                            chListTab.setFocusableInTouchMode(true);
                            chListTab.requestFocus();
                            chListTab.requestFocusFromTouch();
                        } else {
                            if (categoryItems != null && categoryItems.size() > 0 &&
                                    channelCategoryNames != null && channelCategoryNames.size() > 1
                            ) {
                                chListTab.setFocusable(false);
                                categoryListView.setFocusable(true);
                                categoryListView.setFocusableInTouchMode(true);
                                categoryListView.requestFocus();
                                categoryListView.requestFocusFromTouch();
                                if (curGroupIndex > 0 && curGroupIndex - 1 < categoryItems.size()) {
                                    categoryListView.setSelection(curGroupIndex - 1);
                                }
                            } else {
                                categoryListView.setFocusable(false);
                                chListTab.setFocusable(true);
                                chListTab.requestFocus();
                            }
                        }

                        showChannelPanel();
                    } else {
                        // 频道分组菜单恢复展开
                        if (categoryAdapter != null && categoryAdapter.getCount() > 0
                                && !categoryAdapter.isShowDetail()) {
                            categoryAdapter.setShowDetail(true);
                        }
                        return false;
                    }
                } else if (noEpgLayout.getVisibility() == View.VISIBLE) {
                    Logger.debug(simpleName, "left no_epg_layout");
                    categoryLayout.setVisibility(View.VISIBLE);
                    categoryListView.setFocusable(false);
                    chListTab.setFocusable(false);
                    Logger.debug(simpleName, "left no_epg_layout hide");
                    chListView.setFocusable(true);
                    channelAdapter.setFocused(true);
                    channelAdapter.sendUpdate(playingCode, 5);
                    chListView.setFocusableInTouchMode(true);
                    chListView.requestFocus();
                    chListView.requestFocusFromTouch();
                    channelListLayout.setVisibility(View.VISIBLE);
                }
                return super.onKeyDown(keyCode, event);
            }
            if (!ToastDialogManager.isStreamMuted(audioManager)) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                showVolumeToast();
            }
            return true;
        } else if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) { //右
            dismissErrorDialog();
            if (categoryLayout.getVisibility() == View.VISIBLE
                    && channelListLayout.getVisibility() == View.VISIBLE) {
                resetHideTimer();
                // From the channel list, the menu collapses to icons; switchingChannel blocks a
                // repeat until an animation end clears it.
                if (chListView.isFocused() && !switchingChannel) {
                    switchingChannel = true;
                    showCategoryOnly();
                    return super.onKeyDown(keyCode, event);
                }
                if (!categoryListView.isFocused() && !chListTab.isFocused()) {
                    if (!chListView.isFocused() && noDataText.getVisibility() != View.VISIBLE
                            && epgItems.size() != 0) {
                        return super.onKeyDown(keyCode, event);
                    }
                    return false;
                }
                // From the tab or a category, focus moves to the channel list if it has rows.
                if (chListTab.isFocused()) {
                    ArrayList<ChannelBean> list = channelsInGroup;
                    if (list != null && list.size() > 0) {
                        switchingChannel = true;
                        hideControlsBody();
                        focusChannelList();
                        curGroupIndex = 0;
                    }
                } else if (categoryListView.isFocused()) {
                    ArrayList<ChannelBean> list = channelsInGroup;
                    if (list != null && list.size() > 0) {
                        switchingChannel = true;
                        hideControlsBody();
                        focusChannelList();
                    }
                }
                // Reloads the guide of listIndex for the newly focused list.
                mainHandler.removeMessages(4);
                mainHandler.sendEmptyMessage(4);
                changeRightButton.clearAnimation();
                changeRightButton.setVisibility(View.GONE);

                if (noEpgLayout.getVisibility() == View.VISIBLE) {
                    noDataText.setVisibility(View.VISIBLE);
                } else {
                    noDataText.setFocusable(false);
                }
                return true;
            }
            if (!ToastDialogManager.isStreamMuted(audioManager)) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                showVolumeToast();
            }
            return true;
        } else if (KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
            // 媒体音量+
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            showVolumeToast();
            return true;
        } else if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
            // 媒体音量-
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            showVolumeToast();
            return true;
        } else if (KeyEvent.KEYCODE_POWER == keyCode) {
            finish();
        } else if (KeyEvent.KEYCODE_SHIFT_LEFT == keyCode) {
            if (null != channelListLayout && channelListLayout.getVisibility() == View.VISIBLE) {
                resetHideTimer();
                int index = chListView.getSelectedItemPosition() + 7;
                if (channelsInGroup != null && channelsInGroup.size() > 0) {
                    if (index > channelsInGroup.size() - 1) {
                        chListView.setSelection(channelsInGroup.size() - 1);
                    } else {
                        chListView.setSelection(index);
                    }
                }
            }
        } else if (KeyEvent.KEYCODE_SHIFT_RIGHT == keyCode) {
            if (null != channelListLayout && channelListLayout.getVisibility() == View.VISIBLE) {
                resetHideTimer();
                int index = chListView.getSelectedItemPosition() - 7;
                if (index < 0) {
                    chListView.setSelection(0);
                } else {
                    chListView.setSelection(index);
                }
            }
        } else if (KeyEvent.KEYCODE_TAB == keyCode) {
            if (barContainer.getVisibility() == View.VISIBLE) {
                hideTopBar();
            } else if (channelListLayout.getVisibility() != View.VISIBLE) {
                uiHandler.removeMessages(MSG_HIDE_BAR);
                uiHandler.sendEmptyMessageDelayed(MSG_HIDE_BAR, 10 * 1000);

                showInfoBar("", "");
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (categoryLayout.getVisibility() != View.VISIBLE &&
                (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
            ArrayList<ChannelBean> channels = channelsInGroup;
            if (channels != null && channels.size() > 0) {
                listIndex = channelIndex;
                mainHandler.sendEmptyMessage(9);
                mainHandler.removeMessages(4);
                mainHandler.sendEmptyMessage(4);
                playChannelAt(channelIndex);
            }
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerNetworkReceiver();
        if (downloadNotifier != null) {
            downloadNotifier.start();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("HomeActivity.download.compelet");
        intentFilter.addAction("HomeActivity.download.failed");
        registerReceiver(downloadReceiver, intentFilter);
        mainHandler.sendEmptyMessage(2);

        ConfigSettings.init(this);
        chineseUi = ConfigSettings.isChinese;
        Logger.info(simpleName, "onResume languageiszh=" + chineseUi);

        if (player != null)
            player.replay(false);

        //恢复重启的定时器
        Date now = new Date();
        // Seconds since midnight; the delay ends 5 s after the next midnight. Example: 23:00:00 is
        // 82800 s, so the delay is 3605 s.
        long timeStamp = now.getHours() * 60 * 60 + now.getMinutes() * 60 + now.getSeconds();
        mainHandler.removeMessages(5);
        final long dayTimeStamp = timeStamp % (24 * 60 * 60);
        Logger.debug(simpleName, "resume nowTime=" + timeStamp + " time=" + (24 * 60 * 60 - dayTimeStamp));

        // 一天定时倒数5s重启一次更新节目表
        mainHandler.sendEmptyMessageDelayed(5, ((24 * 60 * 60) - dayTimeStamp + 5) * 1000);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d(simpleName, "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
        try {
            if (channelsInGroup == null || channelsInGroup.size() == 0) {
                if (channelsInGroup == null)
                    channelsInGroup = new ArrayList<ChannelBean>();

                ConfigSettings.init(this);
                chineseUi = ConfigSettings.isChinese;
                Log.d(simpleName, "onRestoreInstanceState languageiszh=" + chineseUi);
                savedGroupIndex = ConfigSettings.readInt("LastGroup");

                loadCategories();

                // Unchecked casts of the Serializable lists saved by onSaveInstanceState.
                channelsInGroup = (ArrayList<ChannelBean>) savedInstanceState.getSerializable("list");
                ArrayList<ChannelBean> chList = (ArrayList<ChannelBean>) savedInstanceState.getSerializable("allchlist");

                if (channelsInGroup != null && channelsInGroup.size() > 0) {
                    restoreLastState();
                    channelAdapter.updateLists(channelsInGroup, favoriteChannels);

                    if (null == favoriteStore) {
                        favoriteStore = new FavoriteDao();
                    }
                    List<ChannelBean> favList = favoriteStore.queryAll();

                    if (null != favList && favList.size() > 0) {
                        if (null == favoriteChannels) {
                            favoriteChannels = new ArrayList<ChannelBean>();
                        }
                        favoriteChannels.addAll(favList);

                        // Falls back to the saved group, or 0, when the bundle has a negative
                        // index.
                        curGroupIndex = savedInstanceState.getInt("tmpCurGroupIndex", curGroupIndex);
                        if (curGroupIndex < 0) {
                            curGroupIndex = savedGroupIndex >= 0 && channelCategoryNames != null && channelCategoryNames.size() > savedGroupIndex ? savedGroupIndex : 0;
                        }
                        if (curGroupIndex == channelCategoryNames.size() - 1) {
                            favoriteChannels.addAll(channelsInGroup);
                        } else if (chList != null && chList.size() > 0) {
                            loadFavorites(chList, null);
                        }
                        if (channelAdapter == null) {
                            Log.i(simpleName, "onRestoreInstanceState languageiszh=" + chineseUi);
                            channelAdapter = new ChannelAdapter(favoriteChannels, channelsInGroup, MainActivity.this, chineseUi, chListView);
                        } else
                            channelAdapter.updateLists(channelsInGroup, favoriteChannels);
                        if (channelCategoryNames != null && channelCategoryNames.size() > curGroupIndex && channelCategoryNames.get(curGroupIndex) != null) {
                            // The restored lists are put back under their group keys.
                            channelsByCategory.put(channelCategoryNames.get(curGroupIndex), channelsInGroup);

                            if (curGroupIndex != 0 && channelCategoryNames.size() > 0 && channelCategoryNames.get(1) != null)
                                channelsByCategory.put(channelCategoryNames.get(1), chList);
                        }

                        initChannelGroup();
                    }
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterNetworkReceiver();
        if (downloadNotifier != null) {
            downloadNotifier.stop();
        }
        unregisterReceiver(downloadReceiver);
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        Log.d(simpleName, "onSaveInstanceState");
        super.onSaveInstanceState(outState);

        outState.putInt("tmpCurGroupIndex", curGroupIndex);
        outState.putSerializable("list", channelsInGroup);
        // getGroupChannels can return null, which is stored as is.
        outState.putSerializable("allchlist", (ArrayList<ChannelBean>) getGroupChannels(0));
    }

    private void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (categoryLayout.getVisibility() != View.VISIBLE && channelListLayout.getVisibility() != View.VISIBLE && changeRightButton.getVisibility() != View.VISIBLE && noEpgLayout.getVisibility() != View.VISIBLE) {
                onOkPressed();
                hideTopBar();
                // 频道分组菜单自动折叠
                if (categoryAdapter != null && categoryAdapter.isShowDetail()) {
                    categoryAdapter.setShowDetail(false);
                }
            } else {
                hideControls();
                showInfoBar("", "");
            }
        }


        return super.onTouchEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInst) {
        super.onCreate(savedInst);

        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();
        String languageIs = language + "-" + country;
        Logger.info(simpleName, "onCreate lang=" + languageIs);
        // Simplified or traditional Chinese locales set chineseUi, though initData then replaces
        // it with ConfigSettings.isChinese.
        if (languageIs.equals("zh-CN") ||
                languageIs.equals("zh-HK") ||
                languageIs.equals("zh-TW")) {
            chineseUi = true;
        } else {
            chineseUi = false;
        }

        initViews(savedInst);
        bindListeners();
        initData(savedInst);
        downloadDialog = new DownloadDialog();
        downloadDialog.init();

        // noticeReceiver sends reminder messages 200 to 203 to mainHandler.
        noticeReceiver = new RabbitReceiver();
        StartApplication.getInstance();
        String uid = TripleDesCipher.decrypt(StartApplication.configPreferences.getString("uid", ""), "CHANGEME");
        noticeReceiver.start(this, mainHandler, getPackageName(), uid);
    }

    @Override
    public void onDestroy() {
        Logger.debug(simpleName, "onDestroy");
        if (null != downloadDialog) {
            downloadDialog.release();
            downloadDialog = null;
        }
        unbindPlayerService();
        releaseData();
        if (null != playErrorDialog) {
            playErrorDialog.dismiss();
            playErrorDialog = null;
        }
        dismissErrorDialog();
        clearChannelData();
        if (null != numberHandler) {
            numberHandler.removeCallbacks(null);
            numberHandler = null;
        }
        if (null != hideBarHandler) {
            hideBarHandler.removeCallbacksAndMessages(null);
            hideBarHandler = null;
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }

        if (noticeReceiver != null)
            noticeReceiver.stop();
        ukingjnic.c().b(2);
        super.onDestroy();
        // Ends the whole process right after the activity is destroyed.
        System.exit(0);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.debug(simpleName, "onStart()");
    }
}
