/*
 * Holds one guide entry in two forms: the server's text fields and the epoch-millisecond pair the
 * app computes from them. startTime and endTime stay 0 until their setters are called.
 */
package com.cts.live.mvp.bean;

import java.io.Serializable;

/**
 * One programme of a channel's guide. date ("yyyy-MM-dd"), start_time and end_time ("HH:mm:ss")
 * come from the EPG server in the zone given by timezone (seconds east of UTC). startTime and
 * endTime are not in the JSON: the app fills them in as epoch milliseconds.
 */
public class LiveEpg implements Serializable {
    private String channel_id;
    private String epg_title;
    private String date;
    private String start_time;
    private String end_time;
    /**
     * Seconds east of UTC, as text. For example "28800" is UTC+8, so a start_time of "20:00:00" is
     * 12:00:00 UTC on the same date.
     */
    private String timezone;
    private long startTime;
    private long endTime;

    public String getChannel_id() {
        return channel_id;
    }

    public String getEpg_title() {
        return epg_title;
    }

    public String getDate() {
        return date;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getTimezone() {
        return timezone;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
