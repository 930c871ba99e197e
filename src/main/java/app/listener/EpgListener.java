package app.listener;

import com.cts.live.mvp.beanResult.GetEpgsResult;

/**
 * The failure method is named onFailure2, so one class can implement several listener interfaces
 * without the methods clashing.
 */
public interface EpgListener {
    void onEpgs(GetEpgsResult getEpgsResult, int m);
    void onFailure2(String str, int m);
}
