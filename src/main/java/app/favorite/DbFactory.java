package app.favorite;

import app.util.Logger;

import com.cts.live.app.StartApplication;

import e.b.a_2;
import e.b.e_2;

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
            result = proc.waitFor() == 0;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public static String getCacheDir() {
        File file = new File(StartApplication.getInstance().getFilesDir() + "/CacheFile");
        if (!file.exists() || file.isFile()) {
            file.mkdirs();
            chmodRecursive(file.getAbsolutePath());
        }
        Logger.debug("aaaa", "file.getAbsolutePath()=" + file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    public static a_2 openDatabase(String dbName) {
        a_2.a_3 dbBuilder = null;
        try {
            dbBuilder = new a_2.a_3()
                    .i(dbName)
                    .h(new File(DbFactory.getCacheDir()));
            dbBuilder.j(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return e_2.b(dbBuilder);
    }
}
