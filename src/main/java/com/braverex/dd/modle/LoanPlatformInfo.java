/*
 * Holds the loan platform detail reply, with the platform nested under "loanPlatform": its name,
 * largest amount, rate and range texts, application points, requirements and its own address.
 */
package com.braverex.dd.modle;

/**
 * 贷款平台详情
 */
public class LoanPlatformInfo {

    private LoanPlatformBean loanPlatform;

    public LoanPlatformBean getLoanPlatform() {
        return loanPlatform;
    }

    public static class LoanPlatformBean {
        private String name;
        private int maxMoney;
        private String range;
        /**
         * A double, unlike the whole-number maxMoney.
         */
        private double monthRatio;
        /**
         * dayRange and monthRange are text, so their format is whatever the server sends.
         */
        private String dayRange;
        private String monthRange;
        private String applyPoint;
        private String requireDesc;
        private String platformUrl;

        public String getName() {
            return name;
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

        public String getDayRange() {
            return dayRange;
        }

        public String getMonthRange() {
            return monthRange;
        }

        public String getApplyPoint() {
            return applyPoint;
        }

        public String getRequireDesc() {
            return requireDesc;
        }

        public String getPlatformUrl() {
            return platformUrl;
        }
    }
}
