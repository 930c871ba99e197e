package app.listener;

import com.cts.live.mvp.beanResult.GetColumnsResultData;

import java.util.List;

/**
 * The failure method is named onColumnsFailure, so one class can implement several listener interfaces
 * without the methods clashing.
 */
public interface ColumnListener {

    void onColumns(List<GetColumnsResultData> columns, int index);

    void onColumnsFailure(String message, int index);
}
