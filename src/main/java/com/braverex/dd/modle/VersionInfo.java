/*
 * Holds the version reply; being Serializable, it can be put into an Intent extra or a Bundle.
 */
package com.braverex.dd.modle;

import java.io.Serializable;

/**
 * 版本信息
 */
public class VersionInfo implements Serializable {

    private int currentVersion;
    /**
     * An int flag as sent by the server, not a boolean.
     */
    private int isForceUpdate;
    private String description;
    private String downLoadUrl;

    public int getCurrentVersion() {
        return currentVersion;
    }

    public int getIsForceUpdate() {
        return isForceUpdate;
    }

    public String getDescription() {
        return description;
    }

    public String getDownLoadUrl() {
        return downLoadUrl;
    }
}
