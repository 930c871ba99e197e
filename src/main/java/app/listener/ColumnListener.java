package app.listener;

import com.cts.live.mvp.beanResult.GetColumnsResultData;

import java.util.List;

/**
 * The failure method is named onFailure4, so one class can implement several listener interfaces
 * without the methods clashing.
 */
public interface ColumnListener {

    void onColumns(List<GetColumnsResultData> tabSortInfoItemList, int m);

    void onFailure4(String str, int m);
}
