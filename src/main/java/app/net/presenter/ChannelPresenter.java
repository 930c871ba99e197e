/*
 * Builds the channel URL from ApiUrls.channelUrl with first and last as query parameters; for
 * example, rows 0 to 19 give "?first=0&last=19". BasePresenter fetches that URL on a background
 * thread. The data array of the JSON reply is then unwrapped, and the list or the error is
 * reported on the main thread, always with index 0.
 */
package app.net.presenter;

import app.listener.LiveChannelListener;
import app.net.ApiUrls;

import com.cts.live.mvp.bean.LiveChannel;

import java.util.List;

/**
 * Asks the EPG server for a range of rows of its channel list and hands them to the
 * LiveChannelListener; an empty page counts as failure.
 */
public class ChannelPresenter extends BasePresenter {
    private LiveChannelListener listener;

    /**
     * Shape of the server's answer: {"data": [channel, ...]}.
     */
    private static class ChannelPage {
        /**
         * Filled by Gson through reflection; it stays null when the reply has no "data" key.
         */
        private List<LiveChannel> data;
    }

    public ChannelPresenter(LiveChannelListener listener) {
        this.listener = listener;
    }

    /**
     * @param reload not used
     * @param first  first row wanted, counted from 0
     * @param last   last row wanted, inclusive
     */
    public void requestData(boolean reload, int first, int last) {
        get(ApiUrls.channelUrl + "?first=" + first + "&last=" + last, new Reply<List<LiveChannel>>() {
            @Override
            List<LiveChannel> parse(String body) {
                // If the whole body parses to null, as an empty body does, reading .data throws a
                // NullPointerException, which BasePresenter also turns into onChannelsFailure.
                List<LiveChannel> list = gson.fromJson(body, ChannelPage.class).data;
                // Returning null for an empty list makes BasePresenter report "no data", so
                // onChannels only ever gets at least one channel.
                return list == null || list.isEmpty() ? null : list;
            }

            @Override
            void onResult(List<LiveChannel> result) {
                listener.onChannels(result, 0);
            }

            @Override
            void onError(String message) {
                listener.onChannelsFailure(message, 0);
            }
        });
    }
}
