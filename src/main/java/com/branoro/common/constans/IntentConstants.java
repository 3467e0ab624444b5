/*
 * Compile-time string constants that name the intent actions screens are started with.
 */
package com.branoro.common.constans;

/**
 * Intent actions of the screens. Each is INTENT_ACTION_MIDEA plus the activity's name, and the
 * manifest declares it in that activity's intent filter (with the DEFAULT category).
 */
public class IntentConstants {

    /**
     * Ends with a dot, so appending a name gives, for example,
     * "com.branoro.map.action.CaptureActivity". Changing it renames every action below, and each
     * one must then match the manifest again.
     */
    public static final String INTENT_ACTION_MIDEA = "com.branoro.map.action.";

    /**
     * These are constant expressions, so their values are copied into every class that uses them.
     * A change only takes effect in callers that are compiled again.
     */
    public static final String INTENT_ACTION_CaptureActivity = INTENT_ACTION_MIDEA + "CaptureActivity";
    public static final String INTENT_ACTION_CropImageActivity = INTENT_ACTION_MIDEA + "CropImageActivity";
    /**
     * The value ends in VCardInfoActivity, not in the constant's name, and the manifest has to
     * carry the value.
     */
    public static final String INTENT_ACTION_VCardActivityInfo = INTENT_ACTION_MIDEA + "VCardInfoActivity";
    public static final String INTENT_ACTION_VCardActivity = INTENT_ACTION_MIDEA + "VCardActivity";
    public static final String INTENT_ACTION_GroupJoinActivity = INTENT_ACTION_MIDEA + "GroupJoinActivity";
    public static final String INTENT_ACTION_ModuleWebActivity = INTENT_ACTION_MIDEA + "ModuleWebActivity";
    public static final String INTENT_ACTION_LoginActivity = INTENT_ACTION_MIDEA + "LoginActivity";
    public static final String INTENT_ACTION_MainActivity = INTENT_ACTION_MIDEA + "MainActivity";
    public static final String INTENT_ACTION_ForgetPasswordActivity = INTENT_ACTION_MIDEA + "ForgetPasswordActivity";
    public static final String INTENT_ACTION_ResetPasswordActivity = INTENT_ACTION_MIDEA + "ResetPasswordActivity";
    public static final String INTENT_ACTION_MyInfoActivity = INTENT_ACTION_MIDEA + "MyInfoActivity";
    public static final String INTENT_ACTION_SettingActivity = INTENT_ACTION_MIDEA + "SettingActivity";
    public static final String INTENT_ACTION_AppCategoryActivity = INTENT_ACTION_MIDEA + "AppCategoryActivity";
    public static final String INTENT_ACTION_ModuleSearchActivity = INTENT_ACTION_MIDEA + "ModuleSearchActivity";
    public static final String INTENT_ACTION_ModuleChooserActivity = INTENT_ACTION_MIDEA + "ModuleChooserActivity";
    public static final String INTENT_ACTION_ModuleListActivity = INTENT_ACTION_MIDEA + "ModuleListActivity";
    public static final String INTENT_ACTION_ModuleDetailActivity = INTENT_ACTION_MIDEA + "ModuleDetailActivity";
    public static final String INTENT_ACTION_SetLockActivity = INTENT_ACTION_MIDEA + "SetLockActivity";
    public static final String INTENT_ACTION_SettingUnlockActivity = INTENT_ACTION_MIDEA + "SettingUnlockActivity";
    public static final String INTENT_ACTION_FaceVerifyActivity = INTENT_ACTION_MIDEA + "FaceVerifyActivity";
    public static final String INTENT_ACTION_VoiceVerifyActivity = INTENT_ACTION_MIDEA + "VoiceVerifyActivity";
    public static final String INTENT_ACTION_SettingLockActivity = INTENT_ACTION_MIDEA + "SettingLockActivity";
    public static final String INTENT_ACTION_SettingAboutActivity = INTENT_ACTION_MIDEA + "SettingAboutActivity";
    public static final String INTENT_ACTION_SettingMessageActivity = INTENT_ACTION_MIDEA + "SettingMessageActivity";
    public static final String INTENT_ACTION_CloudShareInfoActivity = INTENT_ACTION_MIDEA + "CloudShareInfoActivity";
}
