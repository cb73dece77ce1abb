/*
 * Lists the server endpoints the app calls, each as a fixed instance with a numeric id and a path
 * relative to the server address. HttpRequester joins the path onto the configured base address to
 * build the request URL. It then hands the id back to the callback, so one listener can tell which
 * endpoint answered. The private constructor keeps the set closed to these constants.
 */
package com.braverex.dd;

/**
 * 服务器接口：每个接口一个id和相对于服务器地址的路径
 */
public class ApiConfig {

    public static final ApiConfig CHECK_PHONE = new ApiConfig(1, "user/checkPhone");
    public static final ApiConfig RANDOM_NUM = new ApiConfig(2, "user/randomNum");
    public static final ApiConfig SEND_CODE = new ApiConfig(3, "user/sendCode");
    public static final ApiConfig CHECK_CODE = new ApiConfig(4, "user/checkCode");
    public static final ApiConfig REGISTER = new ApiConfig(5, "user/register");
    public static final ApiConfig LOGIN = new ApiConfig(6, "user/login");
    public static final ApiConfig RESET_PASSWORD = new ApiConfig(7, "user/resetPassword");
    public static final ApiConfig CHANGE_PASSWORD = new ApiConfig(8, "user/changePassword");
    public static final ApiConfig firstPageApi = new ApiConfig(9, "loan/firstPage");
    public static final ApiConfig LOAN_PLATFORM_DETAIL = new ApiConfig(10, "loan/platformDetail");
    public static final ApiConfig LOAN_COMMIT = new ApiConfig(11, "loan/commit");
    public static final ApiConfig PLATFORM_INFO = new ApiConfig(12, "loan/platformInfo");
    public static final ApiConfig BROWSE_RECORD = new ApiConfig(13, "loan/browseRecord");
    public static final ApiConfig RECOMMEND = new ApiConfig(14, "loan/recommend");
    public static final ApiConfig ACCOUNT_LIST = new ApiConfig(15, "account/list");
    public static final ApiConfig accountDetailsApi = new ApiConfig(16, "account/details");
    public static final ApiConfig addAccountApi = new ApiConfig(17, "account/add");
    public static final ApiConfig deleteApi = new ApiConfig(18, "account/delete");
    public static final ApiConfig updateRemarkApi = new ApiConfig(19, "account/updateRemark");
    public static final ApiConfig FEEDBACK = new ApiConfig(20, "user/feedback");
    public static final ApiConfig serviceInfo = new ApiConfig(21, "app/serviceInfo");
    public static final ApiConfig VERSION_UPDATE = new ApiConfig(22, "app/version");

    /**
     * Ids run from 1 to 22 with no repeats. Callbacks that serve several requests branch on this
     * value, so a new endpoint needs an id not yet used.
     */
    public final int id;
    /**
     * Has no leading slash and is appended with no separator, so the base address must end with
     * "/": a base ending in "/" plus "user/login" gives ".../user/login".
     */
    public final String path;

    private ApiConfig(int id, String path) {
        this.id = id;
        this.path = path;
    }
}
