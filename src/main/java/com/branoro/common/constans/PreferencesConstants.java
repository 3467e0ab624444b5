/*
 * Holds the string keys that name individual settings and session values, grouped by banner
 * comments into system, user, communication, common, gesture-password and wallet sections. Every
 * member is a public static final String. Its value is the lowercase form of its own name, except
 * user_ess_gw_timeStamp, which keeps a capital S, so lookups must match each text exactly, case
 * included. No two constants share a value, so no two keys can address the same stored entry. Each
 * value is a compile-time constant that Java inlines into the classes using it, so a changed value
 * only reaches callers that are recompiled.
 */
package com.branoro.common.constans;

/**
 * 常量池
 */
public class PreferencesConstants {

    /*********************************************************************************************************************
     * 系统
     ********************************************************************************************************************/

    /**
     * 系统语言
     */
    public static final String SYS_LANGUAGE="sys_language";

    /**
     * 系统版本
     */
    public static final String SYS_VERSION_CODE ="sys_version_code";

    /**
     * 最后上次登录用户的用户ID
     */
    public static final String SYS_LAST_LOGIN_UID = "sys_last_login_uid";

    /**
     * 最后一次登录用户的OPENID
     */
    public static final String SYS_LAST_LOGIN_OPENID = "sys_last_login_openid";
    
    /**
     * 最后一次登录用户的手机号
     */
    public static final String SYS_LAST_LOGIN_MOBILE = "sys_last_login_mobile";

    /**
     * 最后一次第三方登录来源
     */
    public static final String SYS_LAST_THIRDLOGIN_MODE = "sys_last_thirdlogin_mode";
    
    /**
     * 第一次安装
     */
    public static final String SYS_FIRST_INSTALL = "sys_first_install";
    
    /**
     * 最后一次更新NONCE
     */
    public static final String SYS_LAST_UPDATE_NONCE = "sys_last_update_nonce";

    /**返回登录的用户名**/
    public static final String SYS_ESCAPE_USERNAME = "sys_escape_username";
    
    /*********************************************************************************************************************
     * 用户
     ********************************************************************************************************************/

    /**
     * 最后上次登录的TIME
     */
    public static final String USER_LAST_LOGIN = "user_last_login";

    /**
     * 最后上次更新TOKEN的时间
     */
    public static final String USER_LAST_UPDATE_TOKEN = "user_last_update_token";

    /**
     * 用户密码
     */
    public static final String USER_PASSWORD = "user_password";

    /**
     * 用户SSOTOKEN
     */
    public static final String USER_SSOTOKEN="user_ssotoken";

    /**
     * 用户SESSIONKEY
     */
    public static final String USER_SESSIONKEY="user_sessionkey";
    
    /**
     * 用户登录信息
     */
    public static final String USER_LOGIN_HISTORY = "user_login_history";

    /**
     * 用户无扰模式
     */
    public static final String USER_NO_DISTURB_LIST = "user_no_disturb_list";

    /**
     * 接收通知语音提醒
     */
    public static final String USER_REMINDER_VOICE_TIP = "user_reminder_voice_tip";

    /**
     * 接收通知震动提醒
     */
    public static final String USER_REMINDER_VIBRATE_TIP = "user_reminder_vibrate_tip";

    /**
     * 接收通知明日不再提醒
     */
    public static final String USER_REMINDER_HARASS_TIME = "user_reminder_harass_time";

    /**
     * 接收信息
     */
    public static final String USER_REMINDER_ACCEPT_MSG = "user_reminder_accept_msg";
    
    /**
     * 用户权限tag
     */
    public static final String USER_ROLESTAG = "user_rolestag";

    /**
     * 当前登录的会话ID
     */
    public static final String USER_COOKIE = "user_cookie";
    
    /**
     * 系统time
     */
    public static final String USER_ESS_GW_TIMESTAMP = "user_ess_gw_timeStamp";
    
    /**
     * 系统域名
     */
    public static final String SYS_DOMAIN="sys_domain";

    /**
     * 系统服务域名
     */
    public static final String SYS_HOST="sys_host";

    /**
     * 系统服务端口
     */
    public static final String SYS_PORT = "sys_port";

    /**
     * 上次更新组织架构的VERSION
     */
    public static final String SYS_SUPPLIER_ORG_VERSION = "sys_supplier_org_version";

    /**
     * 首次获取组织架构
     */
    public static final String SYS_FRIST_ORGANIZATION = "sys_frist_organization";

    /**
     * 首次获取资源库
     */
    public static final String SYS_FRIST_TIME = "sys_frist_time";

    /**
     * 资源库
     */
    public static final String SYS_RESOURCE = "sys_resource";

    /**
     * 系统安装码
     */
    public static final String SYS_APP_INSTALL_CODE = "sys_app_install_code";

    /**
     * Secken SDK token
     */
    public static final String SECKEN_SDK_TOKEN = "secken_sdk_token";

    /**
     * 语音听写参数
     */
    //语言
    public final static String IAT_LANGUAGE_PREFERENCE = "iat_language_preference";
    //标点符号
    public final static String IAT_PUNC_PREFERENCE = "iat_punc_preference";
    //静默检测前端点
    public final static String IAT_VADBOS_PREFERENCE = "iat_vadbos_preference";
    //静默检测后端点
    public final static String IAT_VADEOS_PREFERENCE = "iat_vadeos_preference";
    //show iat result
    public final static String PREF_KEY_IAT_SHOW = "pref_key_iat_show";

    /********************************************************************************************************************
     * 通讯
     *******************************************************************************************************************
     */

    /**
     * 通讯获取MIGRATE SESSION需要的HASH
     */
    public static final String USER_MIGRATE_SESSION = "user_migrate_session";

    /**
     * Has no doc comment but follows the same rule as the others, with its value being the
     * constant name in lowercase. If entries were already saved under this text, changing it
     * leaves them unreachable under the new key.
     */
    public static final String USER_SESSION_ROAMING_ON = "user_session_roaming_on";

    /**
     * 自动登录RE-PW
     */
    public static final String USER_AUTO_REPACK = "user_auto_repack";
    
    /**
     * 加载消息功能首页个数
     */
    public static final String USER_MESSAGE_PAGE_SIZE = "user_message_page_size";

    /**
     * 待办消息的服务号
     */
    public static final String USER_MODULE_SERVICE_NO = "user_module_service_no";

    /**
     * 待办的提示框
     */
    public static final String USER_MESSAGE_TODO_SHOW_DIALOG = "user_message_todo_show_dialog";

    /**
     * 最近充值的手机号
     */
    public static final String USER_RECHARGE_MOBILE_HISTORY = "user_recharge_mobile_history";
    
    /********************************************************************************************************************
     * 公共
     *******************************************************************************************************************/

    /**
     * 是否接收服务号消息
     */
    public static final String USER_SERVICE_RECEIVE = "user_service_receive";

    /********************************************************************************************************************
     * 手势密码
     *******************************************************************************************************************/

    public static  final  String USER_LOCK_PATTERN = "user_lock_pattern";
    /**
     * Kept apart from USER_LOCK_PATTERN, so the enabled flag is stored separately from the
     * pattern, and either can be written without rewriting the other.
     */
    public static  final  String USER_LOCK_PATTERN_ENABLE = "user_lock_pattern_enable";
    /**
     * A further independent key in this block: the skip state has its own text rather than living
     * inside the pattern value.
     */
    public static  final  String USER_LOCK_PATTERN_SKIP = "user_lock_pattern_skip";
    /**
     * The type is stored apart from the pattern and its flags. No value type is declared for any
     * key here, so every reader and writer of a key must agree on what is stored under it.
     */
    public static  final  String USER_LOCK_PATTERN_TYPE = "user_lock_pattern_type";
    /**
     * USER_HAS_CHOOSEN_LOCK and USER_LOCK_PATTERN_IS_SET have distinct texts, so each is read and
     * written on its own; this class derives neither from the other.
     */
    public static  final  String USER_HAS_CHOOSEN_LOCK = "user_has_choosen_lock";
    public static  final  String USER_LOCK_PATTERN_IS_SET = "user_lock_pattern_is_set";
    /**
     * Sits under the gesture-password banner though its name refers to voice training; lookups
     * depend only on the key text, not on the section it is listed in.
     */
    public static  final  String USER_HAS_VOICE_TRAIN = "user_has_voice_train";
    public static  final  String USER_HAS_FACE_TRAIN = "user_has_face_train";
    /**
     * Keeps the same lowercase-name rule, so its text can be found from the constant name when
     * matching against stored entries.
     */
    public static  final  String USER_VERIFY_PWD_PATTERN = "user_verify_pwd_pattern";
    
    /***********************************************************************************************************************
     * 钱包
     ***********************************************************************************************************************/
    /**
     * 钱包充值方式
     */
    public static final String USER_WALLET_RECHARGE_MODE = "user_wallet_recharge_mode";
    /**
     * 钱包支付方式
     */
    public static final String USER_WALLET_PAY_MODE_ENABLE = "user_wallet_pay_mode_enable";
}
