/*
 * Stores favorite channels as ChannelBean rows in fav.db, opened once per instance in the
 * constructor, and offers add, delete, list and lookup keyed on program code. Every method catches
 * database exceptions and reports them through its return value instead of throwing.
 */
package app.favorite;

import android.text.TextUtils;
import android.util.Log;

import app.channel.ChannelBean;

import org.xutils.DbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏夹的增删改查数据操作类
 */
public class FavoriteDao {
    private DbManager database;
    private String tag = "LiveFavDao";

    public FavoriteDao() {
        super();
        database = DbFactory.openDatabase("fav.db");
    }

    /**
     * 根据ID删除一个收藏项
     */
    public boolean deleteByProgramCode(String programCode) {
        boolean deleted = false;
        if (!TextUtils.isEmpty(programCode)) {
            try {
                // True means the call did not throw, not that a matching row existed; empty codes
                // return false without touching the database.
                database.deleteById(ChannelBean.class, programCode);
                deleted = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d(this.tag, "deleteItemById result" + deleted);
        return deleted;
    }

    /**
     * 插入一个收藏项
     */
    public boolean insert(ChannelBean item) {
        boolean inserted = false;
        if (item != null) {
            try {
                // saveOrUpdate keys on program_code, so inserting an existing code overwrites that
                // row instead of duplicating it.
                database.saveOrUpdate(item);
                inserted = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d(tag, "insert result" + inserted);
        return inserted;
    }

    /**
     * 查询所有的频道收藏项
     */
    public ArrayList<ChannelBean> queryAll() {
        // Stays null if the query throws, so callers must handle null.
        ArrayList<ChannelBean> result = null;
        try {
            @SuppressWarnings("unchecked")
			ArrayList<ChannelBean> retList = (ArrayList<ChannelBean>) database.selector(ChannelBean.class).findAll();
            result = retList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * 根据节目ID（PROGRAM_CODE)查询某个节目收藏项是否存在
     */
    public boolean existsByProgramCode(String programCode) {
        List<ChannelBean> found = null;
        if (!TextUtils.isEmpty(programCode)) {
            try {
                // An in-clause with a single value acts as an equality test on program_code.
                found = database.selector(ChannelBean.class)
                        .where("program_code", "in", new String[]{programCode})
                        .findAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return found != null && found.size() > 0;
    }
}
