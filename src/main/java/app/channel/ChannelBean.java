/*
 * Maps one favorite channel to a row of the ChBean table through xUtils annotations, with
 * program_code as primary key so saving the same code again replaces that row. getDisplayTitle
 * picks the first non-empty name among title, alias and short title.
 */
package app.channel;

import android.text.TextUtils;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 收藏实体类
 */
@Table(name = "ChBean")
public class ChannelBean implements Serializable {
    /**
     * 节目id
     */
    @Column(isId = true, name = "program_code")
    private String programCode;
    /**
     * 频道编号
     */
    @Column(name = "channel_id")
    private String channelId;
    @Column(name = "title")
    private String title;


    @Column(name = "title_en")
    private String titleEn;

    /**
     * 别名
     */
    @Column(name = "alias")
    private String alias;
    /**
     * 简称
     */
    @Column(name = "short_title")
    private String shortTitle;


    /**
     * Kept as a string column; only a setter is exposed.
     */
    @Column(name = "sequence")
    private String sequence;


    /**
     * Starts at 0 for new beans until setProgramState changes it.
     */
    @Column(name = "program_state")
    private int programState = 0;

    @Column(name = "epg_error_count")
    private int epgErrorCount;

    private String extra;


    public String getExtra() {
        return extra;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getEpgErrorCount() {
        return epgErrorCount;
    }

    public String getProgramCode() {
        return programCode;
    }

    public int getProgramState() {
        return programState;
    }

    /**
     * @return 频道名称
     */
    public String getDisplayTitle() {
        // For example, an empty title with alias "News" and short title "N" returns "News"; when
        // all three are empty the result is an empty string, never null.
        if (!TextUtils.isEmpty(this.title))
            return this.title;
        if (!TextUtils.isEmpty(this.alias))
            return this.alias;
        if (!TextUtils.isEmpty(shortTitle))
            return this.shortTitle;
        return "";
    }

    public String getTitleEn() {
        return titleEn;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setEpgErrorCount(int epgErrorCount) {
        this.epgErrorCount = epgErrorCount;
    }

    public void setProgramCode(String programCode) {
        this.programCode = programCode;
    }

    public void setProgramState(int programState) {
        this.programState = programState;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleEn(String titleEn) {
        this.titleEn = titleEn;
    }
}
