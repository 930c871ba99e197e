/*
 * Requests ApiUrls.epgUrl with channel_id and date as query parameters through BasePresenter and
 * parses a GetEpgsResult with Gson. The result is stamped with the caller's index before it leaves
 * the request thread. The same index goes back with onEpgs or onEpgsFailure. A caller that asks
 * for several dates at once can therefore match replies that come from independent threads and may
 * arrive in any order.
 */
package app.net.presenter;

import app.listener.EpgListener;
import app.net.ApiUrls;

import com.cts.live.mvp.beanResult.GetEpgsResult;

/**
 * Asks the EPG server for one channel's programme guide of one date and hands it to the
 * EpgListener, success or failure, with the index the caller gave. A guide without entries
 * counts as failure.
 */
public class EpgPresenter extends BasePresenter {
    private EpgListener listener;

    public EpgPresenter(EpgListener listener) {
        this.listener = listener;
    }

    /**
     * @param date   "yyyy-MM-dd"
     * @param index  handed back unchanged in the result and to onEpgsFailure
     * @param reload not used
     */
    public void requestData(String channelId, String date, final int index, boolean reload) {
        get(ApiUrls.epgUrl + "?channel_id=" + channelId + "&date=" + date, new Reply<GetEpgsResult>() {
            @Override
            GetEpgsResult parse(String body) {
                GetEpgsResult result = gson.fromJson(body, GetEpgsResult.class);
                // An empty or missing data list returns null, which BasePresenter turns into "no
                // data" for onEpgsFailure.
                if (result.getData() == null || result.getData().isEmpty()) {
                    return null;
                }
                // Set here, on the request thread, so the result already carries its index when
                // onEpgs runs.
                result.setIndex(index);
                return result;
            }

            @Override
            void onResult(GetEpgsResult result) {
                listener.onEpgs(result, index);
            }

            @Override
            void onError(String message) {
                listener.onEpgsFailure(message, index);
            }
        });
    }
}
