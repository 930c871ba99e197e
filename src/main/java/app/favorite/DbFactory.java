/*
 * Builds xUtils databases inside a private CacheFile directory under the app files dir, creating
 * the directory and restricting its permissions with chmod the first time it is needed.
 */
package app.favorite;

import app.util.Logger;

import com.cts.live.app.StartApplication;

import org.xutils.DbManager;
import org.xutils.x;

import java.io.File;

/**
 * 数据库创建工具类
 */
public class DbFactory {
    public static boolean chmodRecursive(String path) {
        boolean result = false;
        try {
            String command = "chmod -R 700 " + path;
            Runtime runtime = Runtime.getRuntime();
            Process proc = runtime.exec(command);
            // True only when chmod exits with status 0; any exception also yields false.
            result = proc.waitFor() == 0;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public static String getCacheDir() {
        File file = new File(StartApplication.getInstance().getFilesDir() + "/CacheFile");
        // chmod runs only right after the directory is created, not on every call.
        if (!file.exists() || file.isFile()) {
            file.mkdirs();
            chmodRecursive(file.getAbsolutePath());
        }
        Logger.debug("aaaa", "file.getAbsolutePath()=" + file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    public static DbManager openDatabase(String dbName) {
        DbManager.DaoConfig daoConfig = null;
        try {
            daoConfig = new DbManager.DaoConfig()
                    .setDbName(dbName)
                    .setDbDir(new File(DbFactory.getCacheDir()));
            // The schema version is fixed at 1 for every database opened here.
            daoConfig.setDbVersion(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return x.getDb(daoConfig);
    }
}
