/*
 * Serializable holder that pairs a channel_id, a date string and an index with a list of LiveEpg
 * entries, through plain getters and setters.
 */
package com.cts.live.mvp.beanResult;

import com.cts.live.mvp.bean.LiveEpg;

import java.io.Serializable;
import java.util.List;

public class GetEpgsResult implements Serializable {
    private String channel_id;
    private List<LiveEpg> data;
    private String date;
    /**
     * Defaults to 0 when never set, while the other fields stay null.
     */
    private int index;

    public String getChannel_id() {
        return channel_id;
    }

    public List<LiveEpg> getData() {
        return data;
    }

    public String getDate() {
        return date;
    }

    public int getIndex() {
        return index;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public void setData(List<LiveEpg> data) {
        this.data = data;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
