package app.listener;

import com.cts.live.mvp.bean.LiveChannel;

import java.util.List;

/**
 * The failure method is named onChannelsFailure, so one class can implement several listener interfaces
 * without the methods clashing.
 */
public interface LiveChannelListener {
    void onChannels(List<LiveChannel> channels, int index);
    void onChannelsFailure(String message, int index);
}
