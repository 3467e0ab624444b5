/*
 * Static factory for the Intents that open the app's screens and its XMPP service. Each action
 * string is either inherited from IntentConstants or formed by appending a screen name to
 * INTENT_ACTION_MIDEA, and an implicit intent reaches only components whose intent filter declares
 * that exact action. Most optional arguments become extras only when they are non-null or
 * non-empty, so receivers must handle absent keys. Extra keys are plain string literals that the
 * receiving screens must read with the same spelling and case. The XMPP builders pass their intent
 * through AppUtils.createExplicitFromImplicitIntent, while all the others return their intent
 * directly.
 */
package com.branoro.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.zxing.client.result.MideaAddressBookParsedResult;
import com.branoro.common.constans.IntentConstants;
import com.branoro.common.crop.TakePhotoUtil;
import com.branoro.model.CategoryInfo;
import com.branoro.model.MessageInfo;
import com.branoro.tool.AppUtils;

import java.util.ArrayList;

/**相关界面Intent
 *
 */
public class IntentBuilder extends IntentConstants {

	/**
	 * Each action is built by concatenation, for example INTENT_ACTION_MIDEA plus
	 * "ServiceChatActivity", so the target's declared action must equal the whole joined string.
	 */
	protected final static String INTENT_ACTION_ServiceGroup = INTENT_ACTION_MIDEA + "ServiceGroupActivity";
	protected final static String INTENT_ACTION_ServiceAdd = INTENT_ACTION_MIDEA + "ServiceAddActivity";
	protected final static String INTENT_ACTION_ServiceSearch = INTENT_ACTION_MIDEA + "ServiceSearchActivity";
	protected final static String INTENT_ACTION_ServiceChat = INTENT_ACTION_MIDEA + "ServiceChatActivity";
	protected final static String INTENT_ACTION_ServiceDetail = INTENT_ACTION_MIDEA + "ServiceDetailActivity";
	protected final static String INTENT_ACTION_ServiceHistory = INTENT_ACTION_MIDEA + "ServiceHistoryActivity";
	protected final static String INTENT_ACTION_MeetingActivity = INTENT_ACTION_MIDEA + "MeetingActivity";
	protected final static String INTENT_ACTION_MeetingInitActivity = INTENT_ACTION_MIDEA + "MeetingInitActivity";
	protected final static String INTENT_ACTION_OutmanChooserActivity = INTENT_ACTION_MIDEA + "OutmanChooserActivity";
	protected final static String INTENT_ACTION_MeetingSettingActivity = INTENT_ACTION_MIDEA + "MeetingSettingActivity";
	protected final static String INTENT_ACTION_MeetingInfoActivity = INTENT_ACTION_MIDEA + "MeetingInfoActivity";
	protected final static String INTENT_ACTION_MeetingTimeActivity = INTENT_ACTION_MIDEA + "MeetingTimeActivity";

	/**
	 * Login, restart and logout share one action and are told apart only by the "action" extra.
	 * Here user and password are each omitted when null rather than stored as null.
	 */
	public static Intent buildXMPPServiceLogin(Context context, String user, String password)
	{
		Intent intent = new Intent(INTENT_ACTION_MIDEA + "XMPP_SERVICE");
		intent.putExtra("action", "login");
		if(user != null)
			intent.putExtra("user", user);
		if(password != null)
			intent.putExtra("password", password);
		return AppUtils.createExplicitFromImplicitIntent(context, intent);
	}

	public static Intent buildXMPPServiceRestart(Context context)
	{
		Intent intent = new Intent(INTENT_ACTION_MIDEA + "XMPP_SERVICE");
		intent.putExtra("action", "restart");
		return AppUtils.createExplicitFromImplicitIntent(context, intent);
	}

	public static Intent buildXMPPServiceLogout(Context context)
	{
		Intent intent = new Intent(INTENT_ACTION_MIDEA + "XMPP_SERVICE");
		intent.putExtra("action", "logout");
		return AppUtils.createExplicitFromImplicitIntent(context, intent);
	}

	/**
	 * This yields the same action with no extras as buildNotConnectMessageActivity.
	 */
	public static Intent buildMessage() {
		Intent intent = new Intent(INTENT_ACTION_MIDEA + "MessageActivity");
		return intent;
	}

	public static Intent buildCapture() {
		Intent intent = new Intent(INTENT_ACTION_CaptureActivity);
		return intent;
	}

	/**
	 * The source path is always TakePhotoUtil.USER_TEMP_FILE. When userLogo is true, a 1:1 aspect
	 * is requested with no output size. Otherwise the aspect is 2:2, which is also square, plus
	 * outputX and outputY of 120, so the result is fixed at 120 by 120.
	 */
	public static Intent buildCropImage(boolean userLogo) {
		Intent intent = new Intent(INTENT_ACTION_CropImageActivity);
		intent.putExtra("image-path", TakePhotoUtil.USER_TEMP_FILE);
		intent.putExtra("scale", true);
		if(userLogo) {
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
		} else {
			intent.putExtra("aspectX", 2);
			intent.putExtra("aspectY", 2);
			intent.putExtra("outputX", 120);
			intent.putExtra("outputY", 120);
		}
		return intent;
	}


	public static Intent buildVCardInfo(MideaAddressBookParsedResult vcard) {
		Intent intent = new Intent(INTENT_ACTION_VCardActivityInfo);
		if(vcard != null)
			intent.putExtra("VCard", vcard);
		return intent;
	}

	/**
	 * TextUtils.isEmpty drops both null and empty jids, while most other builders here drop only
	 * null.
	 */
	public static Intent buildVCard(String jid) {
		Intent intent = new Intent(INTENT_ACTION_VCardActivity);
		if(!TextUtils.isEmpty(jid))
			intent.putExtra("jid", jid);
		return intent;
	}


	public static Intent buildGroupJoin(String jid, String name) {
		Intent intent = new Intent(INTENT_ACTION_GroupJoinActivity);
		if(jid != null)
			intent.putExtra("jid", jid);
		if(name != null)
			intent.putExtra("name", name);
		return intent;
	}

	/**
	 * Either argument is left out of the extras when null, so the receiver sees no "from" or
	 * "identifier" at all.
	 */
	public static Intent buildModuleWeb(String from, String identifier) {

		Intent intent = new Intent(INTENT_ACTION_ModuleWebActivity);
		if(from != null)
			intent.putExtra("from", from);
		if(identifier != null)
			intent.putExtra("identifier", identifier);
		return intent;
	}

	/**
	 * Same as the two-argument form, with "from" fixed to "main".
	 */
	public static Intent buildModuleWeb(String identifier) {

		Intent intent = new Intent(INTENT_ACTION_ModuleWebActivity);
		intent.putExtra("from", "main");
		if(identifier != null)
			intent.putExtra("identifier", identifier);
		return intent;
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is added so the intent can also be started from a non-activity
	 * context. "from" is fixed to "web", and isShare is always stored, defaulting to false in the
	 * two-argument overload.
	 */
	public static Intent buildModuleWebUrl(String title, String url, boolean isShare) {

		Intent intent = new Intent(INTENT_ACTION_ModuleWebActivity);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("from", "web");
		if(title != null)
			intent.putExtra("title", title);
		if(url != null)
			intent.putExtra("url", url);
		intent.putExtra("isShare", isShare);
		return intent;
	}

	public static Intent buildModuleWebUrl(String title, String url) {
		return buildModuleWebUrl(title, url, false);
	}

	public static Intent buildLogin(String user, String password) {
		return buildLogin(user, password, true);
	}

	/**
	 * With clear set, setFlags replaces any existing flags with CLEAR_TOP, NEW_TASK and
	 * CLEAR_TASK, which empties the current task so the login screen becomes its root; CLEAR_TASK
	 * has effect only together with NEW_TASK. The two-argument overload passes true.
	 */
	public static Intent buildLogin(String user, String password, boolean clear) {
		Intent intent = new Intent(INTENT_ACTION_LoginActivity);
		if(user != null)
			intent.putExtra("user", user);
		if(password != null)
			intent.putExtra("password", password);
		if(clear)
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		return intent;
	}

	public static Intent buildMain(String from) {

		Intent intent = new Intent(INTENT_ACTION_MainActivity);
		if(from != null)
			intent.putExtra("from", from);
		return intent;
	}

	public static Intent buildForgetPassword() {

		Intent intent = new Intent(INTENT_ACTION_ForgetPasswordActivity);
		return intent;
	}

	public static Intent buildResetPassword() {

		Intent intent = new Intent(INTENT_ACTION_ResetPasswordActivity);
		return intent;
	}

	public static Intent buildMyInfo() {

		Intent intent = new Intent(INTENT_ACTION_MyInfoActivity);
		return intent;
	}

	public static Intent buildSetting() {

		Intent intent = new Intent(INTENT_ACTION_SettingActivity);
		return intent;
	}

	public static Intent buildAppCategory() {

		Intent intent = new Intent(INTENT_ACTION_AppCategoryActivity);
		return intent;
	}

	public static Intent buildModuleSearch() {

		Intent intent = new Intent(INTENT_ACTION_ModuleSearchActivity);
		return intent;
	}

	/**
	 * The key is spelled "isChoonse" and is always set. The wids list is attached only when it has
	 * at least one entry, so an empty list looks the same as null to the receiver.
	 */
	public static Intent buildModuleChooser(boolean isSingleChoose, ArrayList<String> wids) {

		Intent intent = new Intent(INTENT_ACTION_ModuleChooserActivity);
		intent.putExtra("isChoonse", isSingleChoose);
		if (wids != null && !wids.isEmpty()) {
			intent.putStringArrayListExtra("wids", wids);
		}
		return intent;
	}

	public static Intent buildModuleList(CategoryInfo info) {

		Intent intent = new Intent(INTENT_ACTION_ModuleListActivity);
		if(info != null)
			intent.putExtra("category", info);
		return intent;
	}

	public static Intent buildModuleDetail(String identifier) {

		Intent intent = new Intent(INTENT_ACTION_ModuleDetailActivity);
		if(identifier != null)
			intent.putExtra("identifier", identifier);
		return intent;
	}

	public static Intent buildSetLock() {
		Intent intent = new Intent(INTENT_ACTION_SetLockActivity);
		return intent;
	}

	public static Intent buildUnlock() {
		Intent intent = new Intent(INTENT_ACTION_SettingUnlockActivity);
		return intent;
	}

	public static Intent buildFaceVerify() {
		Intent intent = new Intent(INTENT_ACTION_FaceVerifyActivity);
		return intent;
	}

	public static Intent buildVoiceVerify() {
		Intent intent = new Intent(INTENT_ACTION_VoiceVerifyActivity);
		return intent;
	}

	/**
	 * setFlags replaces all flags with CLEAR_TOP alone, so when this screen already exists in the
	 * task, the activities above it are finished instead of a new copy being stacked.
	 */
	public static Intent buildSettingLock() {
		Intent intent = new Intent(INTENT_ACTION_SettingLockActivity);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	public static Intent buildSettingAbout() {
		Intent intent = new Intent(INTENT_ACTION_SettingAboutActivity);
		return intent;
	}

	public static Intent buildSettingMessage() {

		Intent intent = new Intent(INTENT_ACTION_SettingMessageActivity);
		return intent;
	}

	public static Intent buildServiceSearch() {
		Intent intent = new Intent(INTENT_ACTION_ServiceSearch);
		return intent;
	}

	public static Intent buildServiceAdd() {
		Intent intent = new Intent(INTENT_ACTION_ServiceAdd);
		return intent;
	}

	/**
	 * The service chat, detail and history builders all pass the service id under the key "sid",
	 * omitted when null.
	 */
	public static Intent buildServiceChat(String sid) {
		Intent intent = new Intent(INTENT_ACTION_ServiceChat);
		if (sid != null)
			intent.putExtra("sid", sid);
		return intent;
	}


	public static Intent buildServiceDetail(String sid) {
		Intent intent = new Intent(INTENT_ACTION_ServiceDetail);
		if (sid != null)
			intent.putExtra("sid", sid);
		return intent;
	}
	
	public static Intent buildServiceHistory(String sid) {
		Intent intent = new Intent(INTENT_ACTION_ServiceHistory);
		if (sid != null)
			intent.putExtra("sid", sid);
		return intent;
	}

	/**
	 * A generic ACTION_SEND with a text/plain type lets any app that accepts shared text handle
	 * it. Subject and text are stored even when null.
	 */
	public static Intent buildShare(String title, String content) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		return intent;
	}

	/**
	 * ACTION_VIEW with the parsed URI is resolved by whichever app handles its scheme, for example
	 * a browser for an http address.
	 */
	public static Intent buildBrowser(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

		return intent;
	}

	/**
	 * 启动会议列表页面
	 */
	public static Intent buildMeeting() {
		Intent intent = new Intent(INTENT_ACTION_MeetingActivity);
		return intent;
	}

	/**
	 * 启动发起会议页面
	 */
	public static Intent buildInitMeeting() {
		Intent intent = new Intent(INTENT_ACTION_MeetingInitActivity);
		return intent;
	}

	/**
	 * 启动选择会议成员页面
	 */
	public static Intent buildOutmanChooser(ArrayList<String> outmans) {
		// The list is stored under the case-sensitive key "OutMans" and only when it has at least
		// one entry.
		Intent intent = new Intent(INTENT_ACTION_OutmanChooserActivity);
		if (outmans != null && !outmans.isEmpty())
			intent.putExtra("OutMans", outmans);
		return intent;
	}

	public static Intent buildNotConnectMessageActivity() {
		Intent intent = new Intent(INTENT_ACTION_MIDEA + "MessageActivity");
		return intent;
	}

	public static Intent buildNotConnectMessageListActivity(MessageInfo item) {
		Intent intent = new Intent(INTENT_ACTION_MIDEA + "MessageListActivity");
		// message_info is stored even when item is null, so the key is always present.
		intent.putExtra("message_info", item);
		return intent;
	}

	/**
	 * 会议详细
	 */
	public static Intent buildMeetingInfo(String fdId, String statusName) {
		// The meeting id goes under "fdid" and the status under "StatusName"; each is omitted when
		// null.
		Intent intent = new Intent(INTENT_ACTION_MeetingInfoActivity);
		if (fdId != null)
			intent.putExtra("fdid", fdId);
		if(statusName != null)
			intent.putExtra("StatusName", statusName);
		return intent;
	}

	/**
	 * 会议设置页面
	 */
	public static Intent buildMeetingSetting () {
		Intent intent = new Intent(INTENT_ACTION_MeetingSettingActivity);
		return intent;
	}

	public static Intent buildMeetingTime() {
		Intent intent = new Intent(INTENT_ACTION_MeetingTimeActivity);
		return intent;
	}

	/**
	 * Both extras are stored unconditionally, so a null argument arrives as a present key with a
	 * null value.
	 */
	public static Intent buildCloudShareInfo(String shareUrl, String jid) {
		Intent intent = new Intent(INTENT_ACTION_CloudShareInfoActivity);
		intent.putExtra("CloudShareUrl", shareUrl);
		intent.putExtra("CloudShareJid", jid);
		return intent;
	}

}
