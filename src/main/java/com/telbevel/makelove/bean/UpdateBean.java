/*
 * Plain bean for update information: a download URL, an update flag, a change log and a version
 * name, all kept as strings and set or read only through accessors.
 */
package com.telbevel.makelove.bean;

/**
 * 更新信息
 */
public class UpdateBean {

    private String downloadUrl;
    /**
     * The flag is a string rather than a boolean, so readers must compare its text to decide
     * whether an update is needed.
     */
    private String needToUpdate;
    private String changeLog;
    private String versionName;

    public UpdateBean() {
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getNeedToUpdate() {
        return needToUpdate;
    }

    public void setNeedToUpdate(String needToUpdate) {
        this.needToUpdate = needToUpdate;
    }

    public String getChangeLog() {
        return changeLog;
    }

    public void setChangeLog(String changeLog) {
        this.changeLog = changeLog;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
