package app.listener;

import com.cts.live.mvp.bean.LiveChannel;

import java.util.List;

/**
 * The failure method is named onFailure3, so one class can implement several listener interfaces
 * without the methods clashing.
 */
public interface LiveChannelListener {
    void onChannels(List<LiveChannel> liveChannelInfoItemList, int m);
    void onFailure3(String str, int m);
}
