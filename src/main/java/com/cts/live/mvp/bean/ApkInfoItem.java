/*
 * Carries one update offer from the server reply through to the downloaded file. versioncode has
 * no setter, so only deserialisation fills it. The setters serve the app's own fields and can also
 * overwrite apk_path.
 */
package com.cts.live.mvp.bean;

import java.io.Serializable;

/**
 * Update information. versioncode and apk_path come from the EPG server; packageName and file
 * (the local path the apk is downloaded to) are filled in by the app.
 */
public class ApkInfoItem implements Serializable {
    private String versioncode;
    private String apk_path;
    private String packageName;
    private String file;

    public String getVersioncode() {
        return versioncode;
    }

    public String getApk_path() {
        return apk_path;
    }

    public void setApk_path(String apk_path) {
        this.apk_path = apk_path;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
