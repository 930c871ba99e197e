package app.listener;

import com.cts.live.mvp.beanResult.GetEpgsResult;

/**
 * The failure method is named onEpgsFailure, so one class can implement several listener interfaces
 * without the methods clashing.
 */
public interface EpgListener {
    void onEpgs(GetEpgsResult epgsResult, int index);
    void onEpgsFailure(String message, int index);
}
