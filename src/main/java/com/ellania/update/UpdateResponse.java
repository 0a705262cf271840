/*
 * Holds the check-update reply as a Serializable bean made only of strings and an int, so it can
 * be placed in an Intent or Bundle as is.
 */
package com.ellania.update;

import java.io.Serializable;

/**
 * 检查更新接口返回的数据
 */
public class UpdateResponse implements Serializable {

    private String updatetype;
    /**
     * The only numeric field; user_version, by contrast, is kept as text.
     */
    private int version;
    /**
     * Kept as a string rather than a boolean; this class does not interpret it.
     */
    private String need_update;
    private String filename;
    private String downurl;
    private String md5;
    private String updatelog;
    private String user_version;

    public String getUpdatetype() {
        return updatetype;
    }

    public void setUpdatetype(String updatetype) {
        this.updatetype = updatetype;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getNeed_update() {
        return need_update;
    }

    public void setNeed_update(String need_update) {
        this.need_update = need_update;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getDownurl() {
        return downurl;
    }

    public void setDownurl(String downurl) {
        this.downurl = downurl;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getUpdatelog() {
        return updatelog;
    }

    public void setUpdatelog(String updatelog) {
        this.updatelog = updatelog;
    }

    public String getUser_version() {
        return user_version;
    }

    public void setUser_version(String user_version) {
        this.user_version = user_version;
    }
}
