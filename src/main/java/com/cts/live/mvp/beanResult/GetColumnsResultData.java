/*
 * Read-only holder for one category row, filled by deserialisation through its field names because
 * it has no setters.
 */
package com.cts.live.mvp.beanResult;

import java.io.Serializable;

/**
 * One category (column) from the EPG server. The field names are the JSON keys.
 */
public class GetColumnsResultData implements Serializable {
    private String category_id;
    /**
     * Title with the other-language name in brackets, for example "新闻[News]".
     */
    private String title;
    /**
     * Kind of content in the category; the channel list uses only "channel".
     */
    private String type;
    /**
     * Position of the category in the list. As an int field it stays 0 when the reply does not set
     * it.
     */
    private int sequence;

    public String getCategory_id() {
        return category_id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public int getSequence() {
        return sequence;
    }
}
