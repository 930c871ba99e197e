/*
 * Read-only holder for one channel row. It has only getters, so its values arrive solely through
 * deserialisation by field name.
 */
package com.cts.live.mvp.bean;

import java.io.Serializable;

/**
 * One channel row from the EPG server's channel list. The field names are the JSON keys.
 */
public class LiveChannel implements Serializable {
    private String channel_id;
    private String title;
    private int sequence;
    private String category_id;
    /**
     * Kept as a String, so the value is whatever text the reply carried, leading zeros included.
     */
    private String channel_number;
    private String media_code;
    private String media_type;
    private String short_title;

    public String getChannel_id() {
        return channel_id;
    }

    /**
     * Title with the other-language name in brackets, for example "中央一套[CCTV-1]".
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sort key of the channel list, ascending.
     */
    public int getSequence() {
        return sequence;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getChannel_number() {
        return channel_number;
    }

    public String getMedia_code() {
        return media_code;
    }

    public String getMedia_type() {
        return media_type;
    }

    public String getShort_title() {
        return short_title;
    }
}
