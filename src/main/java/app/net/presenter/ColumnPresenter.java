/*
 * Fetches ApiUrls.categoryUrl with the type appended unencoded as a query parameter, so the type
 * must already be URL-safe. BasePresenter runs the request, and Gson builds a GetColumnsResult
 * whose getData is taken. A non-empty list then goes to onColumns and any error text to
 * onColumnsFailure, both with index 0 on the main thread.
 */
package app.net.presenter;

import app.listener.ColumnListener;
import app.net.ApiUrls;

import com.cts.live.mvp.beanResult.GetColumnsResult;
import com.cts.live.mvp.beanResult.GetColumnsResultData;

import java.util.List;

/**
 * Asks the EPG server for its categories and hands them to the ColumnListener; an empty list
 * counts as failure.
 */
public class ColumnPresenter extends BasePresenter {
    private ColumnListener listener;

    public ColumnPresenter(ColumnListener listener) {
        this.listener = listener;
    }

    /**
     * @param type   kind of categories wanted, for example "channel"
     * @param reload not used
     */
    public void loadColumn(String type, boolean reload) {
        get(ApiUrls.categoryUrl + "?type=" + type, new Reply<List<GetColumnsResultData>>() {
            @Override
            List<GetColumnsResultData> parse(String body) {
                List<GetColumnsResultData> list = gson.fromJson(body, GetColumnsResult.class).getData();
                // A missing or empty data list becomes null, which BasePresenter reports as "no
                // data". A body that parses to null throws in getData and is reported the same
                // way.
                return list == null || list.isEmpty() ? null : list;
            }

            @Override
            void onResult(List<GetColumnsResultData> result) {
                listener.onColumns(result, 0);
            }

            @Override
            void onError(String message) {
                listener.onColumnsFailure(message, 0);
            }
        });
    }
}
