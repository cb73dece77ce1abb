/*
 * Holds the home page reply. It carries summary figures, two bank entries each with an image and a
 * target address, and a link for more banks. It also holds three lists: the platforms in list,
 * entries of phone, name and amount in slideList, and image and address pairs in bannerList. The
 * class only carries data; every field comes from the reply and is exposed read-only.
 */
package com.braverex.dd.modle;

import java.util.List;

/**
 * 首页数据
 */
public class FirstPageInfo {

    /**
     * An int flag as the server sends it, not a boolean.
     */
    private int hasSubmitInfo;
    private int loanMoney;
    private int loanCount;
    /**
     * bank1 and bank2 each pair an image address with the address that goes with it.
     */
    private String bank1ImgUrl;
    private String bank1GotoUrl;
    private String bank2ImgUrl;
    private String bank2GotoUrl;
    private String moreBankUrl;
    private List<ListBean> list;
    private List<SlideListBean> slideList;
    private List<BannerListBean> bannerList;

    public int getHasSubmitInfo() {
        return hasSubmitInfo;
    }

    public int getLoanMoney() {
        return loanMoney;
    }

    public int getLoanCount() {
        return loanCount;
    }

    public String getBank1ImgUrl() {
        return bank1ImgUrl;
    }

    public String getBank1GotoUrl() {
        return bank1GotoUrl;
    }

    public String getBank2ImgUrl() {
        return bank2ImgUrl;
    }

    public String getBank2GotoUrl() {
        return bank2GotoUrl;
    }

    public String getMoreBankUrl() {
        return moreBankUrl;
    }

    public List<ListBean> getList() {
        return list;
    }

    public List<SlideListBean> getSlideList() {
        return slideList;
    }

    public List<BannerListBean> getBannerList() {
        return bannerList;
    }

    public static class ListBean {
        private int id;
        private String name;
        private String logo;
        /**
         * The name is kept as the server spells it, so the key must match exactly.
         */
        private int passRaitio;
        /**
         * minMoney and maxMoney are whole amounts, while range carries its own text.
         */
        private int minMoney;
        private int maxMoney;
        private String range;
        /**
         * The only fractional figure in a list entry.
         */
        private double monthRatio;
        private String platformDesc;
        /**
         * A single string; splitting it into separate labels is left to the caller.
         */
        private String labels;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getLogo() {
            return logo;
        }

        public int getPassRaitio() {
            return passRaitio;
        }

        public int getMinMoney() {
            return minMoney;
        }

        public int getMaxMoney() {
            return maxMoney;
        }

        public String getRange() {
            return range;
        }

        public double getMonthRatio() {
            return monthRatio;
        }

        public String getPlatformDesc() {
            return platformDesc;
        }

        public String getLabels() {
            return labels;
        }
    }

    public static class SlideListBean {
        private String phone;
        private String name;
        /**
         * A whole amount, unlike the fractional money in account records.
         */
        private int money;

        public String getPhone() {
            return phone;
        }

        public String getName() {
            return name;
        }

        public int getMoney() {
            return money;
        }
    }

    public static class BannerListBean {
        private String imgUrl;
        /**
         * Paired with imgUrl from the same banner entry.
         */
        private String url;

        public String getImgUrl() {
            return imgUrl;
        }

        public String getUrl() {
            return url;
        }
    }
}
