/*
 * Holds one page of the account book list reply: the total shown in the list header and the
 * records of that page.
 */
package com.braverex.dd.modle;

import java.util.List;

/**
 * 记账列表：待还总额和当前页的记录
 */
public class AccountListInfo {

    /**
     * The test's 25 records of 1.5 to 25.5 total 337.5, shown as "337.50".
     */
    private double money;
    private List<ListBean> list;

    public double getMoney() {
        return money;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        /**
         * Sent as the "id" extra when a row opens the details screen.
         */
        private int id;
        private String platformName;
        private double money;

        public int getId() {
            return id;
        }

        public String getPlatformName() {
            return platformName;
        }

        public double getMoney() {
            return money;
        }
    }
}
