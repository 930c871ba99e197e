/*
 * Serializable wrapper for a list of GetColumnsResultData entries; toString prints that list, or
 * null when it was never set, inside GetColumnsResult{...}.
 */
package com.cts.live.mvp.beanResult;

import java.io.Serializable;
import java.util.List;

/**
 * 频道列表
 */
public class GetColumnsResult implements Serializable {

    private List<GetColumnsResultData> data;

    public List<GetColumnsResultData> getData() {
        return data;
    }

    public void setData(List<GetColumnsResultData> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "GetColumnsResult{" +
                " data=" + data +
                '}';
    }
}
