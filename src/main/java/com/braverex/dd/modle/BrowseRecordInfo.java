/*
 * Holds the browse history reply: the platforms viewed, each with id, name, logo address, intro,
 * update time and a registration flag.
 */
package com.braverex.dd.modle;

import java.util.List;

/**
 * 浏览记录
 */
public class BrowseRecordInfo {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private int platformId;
        private String platformName;
        private String platformLogoUrl;
        private String intro;
        /**
         * A display string from the server; this class does not parse it.
         */
        private String updateTimeForApp;
        /**
         * An int as the reply sends it, not a boolean; the name is used as it stands.
         */
        private int hasRegiste;

        public int getPlatformId() {
            return platformId;
        }

        public String getPlatformName() {
            return platformName;
        }

        public String getPlatformLogoUrl() {
            return platformLogoUrl;
        }

        public String getIntro() {
            return intro;
        }

        public String getUpdateTimeForApp() {
            return updateTimeForApp;
        }

        public int getHasRegiste() {
            return hasRegiste;
        }
    }
}
