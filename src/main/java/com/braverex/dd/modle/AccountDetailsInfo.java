/*
 * Holds the account details reply, with the one record nested under "accountBook" and field names
 * matching the reply's keys.
 */
package com.braverex.dd.modle;

/**
 * 记账详情
 */
public class AccountDetailsInfo {

    private AccountBookBean accountBook;

    public AccountBookBean getAccountBook() {
        return accountBook;
    }

    public static class AccountBookBean {
        private String platformName;
        private double money;
        /**
         * Either a date such as "2018-3-5", or for monthly records a text such as "每月05日", as the
         * test shows.
         */
        private String repaymentDate;
        /**
         * The test shows 0 for a one-time payment and 1 for a monthly plan.
         */
        private int repaymentType;
        private String remark;

        public String getPlatformName() {
            return platformName;
        }

        public double getMoney() {
            return money;
        }

        public String getRepaymentDate() {
            return repaymentDate;
        }

        public int getRepaymentType() {
            return repaymentType;
        }

        public String getRemark() {
            return remark;
        }
    }
}
