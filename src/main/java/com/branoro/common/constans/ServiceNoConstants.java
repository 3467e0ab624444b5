/*
 * Holds string constants for service numbers and mail requests: full identifiers each followed by
 * a short MC_ name, id prefixes, and mail parameter names and action codes.
 */
package com.branoro.common.constans;

public class ServiceNoConstants {

    public static final String IDENTIFIER_TODO = "com.branoro.mip.todo";

    public static final String MC_IDENTIFIER_TODO = "todo";

    public static final String IDENTIFIER_TASK = "com.branoro.msd.taskManagerNew";

    public static final String MC_IDENTIFIER_TASK = "task";

    public static final String IDENTIFIER_SCHEDULE = "com.branoro.mip.schedule";

    public static final String MC_IDENTIFIER_SCHEDULE = "schedule";

    public static final String IDENTIFIER_MAIL = "com.branoro.mideaemail";

    public static final String MC_IDENTIFIER_MAIL = "email";
    /**
     * 钱包服务号
     */
    public static final String IDENTIFIER_FINANCE = "com.branoro.mideaFinanceClient";

    /**
     * 导购
     */
    public static final String IDENTIFIER_SHOPPING = "com.branoro.msd.shoppingGuideCoNew";

    /**
     * 服务号
     */
    public static final String PREFIX_ADMIN = "admin";

    /**
     * Begins with PREFIX_ADMIN, so a startsWith check against "admin" also matches ids carrying
     * "admin=="; test this longer prefix first when the two must be told apart.
     */
    public static final String PREFIX_ADMIN_ = "admin==";

    public static final String PREFIX_SERVICR_NO = "service_no==";

    public static final String PREFIX_SER_NO = "ser_no_";

    public static final String PREFIX_NOTICE = "notice==";

    /**
     * Action codes are strings, not ints, so compare them with equals; with MAIL_ACTION_WRITE_TO
     * they take the values "0", "1" and "2".
     */
    public static final String MAIL_ACTION_HOME = "0";
    public static final String MAIL_ACTION_DETAIL = "1";

    public static final String MAIL_FROM = "from";
    public static final String MAIL_TO = "to";//写邮件
    public static final String MAIL_DETAIL = "mc_id";
    public static final String MAIL_ACTION = "action";
    public static final String MAIL_ACTION_WRITE_TO = "2";
    public static final String MIAL_COOKIE_KEY = "midea_sso_token";

    /**
     * Adding even 1 to it wraps to Integer.MIN_VALUE.
     */
    public static final int MX_GROUP_INVITE_SIZE = Integer.MAX_VALUE;
}
