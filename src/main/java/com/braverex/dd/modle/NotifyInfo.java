/*
 * Carries a string key with an untyped payload; a receiver matches the key with equalsKey, then
 * reads getData.
 */
package com.braverex.dd.modle;

/**
 * 描述  : 通知消息
 */
public class NotifyInfo {

    private String mKey;
    private Object mData;

    public NotifyInfo(String key, Object data) {
        mKey = key;
        mData = data;
    }

    public boolean equalsKey(String key) {
        return mKey.equals(key);
    }

    public Object getData() {
        return mData;
    }
}
