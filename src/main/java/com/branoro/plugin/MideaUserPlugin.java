/*
 * Cordova plugin that gives the web layer the signed-in user's profile and session values, a
 * contact picked from the address book, and login functions. execute looks up the context, beans
 * and configuration again on every call and stores the callback in mCallbackContext. Both
 * getUserInfo and onActivityResult answer through that stored callback. The plugin registers with
 * EventBus in initialize, so a successful login started by mideaFinanceLogin comes back as a
 * LoginEvent, which calls getUserInfo and sends the profile to the latest callback.
 */
package com.branoro.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.branoro.CoreInjectApplication;
import com.branoro.bean.LoginBean;
import com.branoro.bean.LoginBean_;
import com.branoro.bean.PluginBean;
import com.branoro.bean.PluginBean_;
import com.branoro.bean.RyConfigBean_;
import com.branoro.common.config.URL;
import com.branoro.common.constans.MdEvent;
import com.branoro.common.log.FxLog;
import com.branoro.core.R;
import com.branoro.helper.IntentBuilder;
import com.branoro.model.UserInfo;
import com.lannonix.unicorn.storage.interfaces.RyConfiguration;

import de.greenrobot.event.EventBus;

import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MideaUserPlugin extends CordovaPlugin {
    /**
     * Only the latest execute's callback is kept; contact-picker results and login events reply to
     * whichever call came last.
     */
    private CallbackContext mCallbackContext;
    private Context mContext;
    private Activity mActivity;

    private static final int FLAG_CONTACT = 1;
    PluginBean pluginBean;
    LoginBean loginBean;
    RyConfiguration configuration;
    protected CoreInjectApplication application;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Registering lets the onEventMainThread handlers below receive login and logout events.
        // onDestroy unregisters, so a destroyed plugin stops receiving them.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // These fields are set only here, so they stay null until the first execute, and
        // getUserInfo relies on them.
        mContext = cordova.getActivity().getBaseContext();
        mActivity = cordova.getActivity();
        mCallbackContext = callbackContext;
        configuration = RyConfigBean_.getInstance_(mContext).getConfiguration();
        pluginBean = PluginBean_.getInstance_(mContext);
        application = (CoreInjectApplication) mContext.getApplicationContext();
        loginBean = LoginBean_.getInstance_(mContext);
        boolean flag = true;

        if (action.equals("getUser")) {
            getUserInfo();
        } else if (action.equals("getUserMap")) {
            // A null user map is answered with an empty string rather than an error.
            Map<String, String> userMap = pluginBean.getUserMap();
            if (userMap != null) {
                callbackContext.success(new JSONObject(userMap));
            } else {
                callbackContext.success("");
            }
        } else if (action.equals("getContact")) {
            // The picked contact is delivered later through onActivityResult with the FLAG_CONTACT
            // request code.
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            cordova.startActivityForResult(this, intent, FLAG_CONTACT);
        } else if (action.equals("mideaFinanceLogin")) {
            // Expects args[0] to be an object with userName and password; a missing key throws
            // JSONException out of execute. No reply is sent here; the outcome reaches the page
            // through the LoginEvent handler.
            JSONObject params = args.getJSONObject(0);
            String userName = params.getString("userName");
            String password = params.getString("password");
            loginBean.doLogin(userName, password);
        } else if (action.equals("isLogin")) {
            JSONObject data = new JSONObject();
            data.put("isLogin", application.isLogin());
            callbackContext.success(data);
        } else if (action.equals("toLogin")) {
            // Opens the login screen with null arguments and sends no callback result.
            Intent intent = IntentBuilder.buildLogin(null, null);
            cordova.getActivity().startActivity(intent);
        } else {
            flag = false;
        }

        return flag;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled picks and other request codes are ignored, so the pending callback gets no
        // reply.
        if (resultCode == Activity.RESULT_OK && requestCode == FLAG_CONTACT) {
            Cursor cursor = null;

            try {
                Uri contactData = intent.getData();
                // managedQuery ties the cursor to the activity's lifecycle, so it is not closed
                // here.
                cursor = mActivity.managedQuery(contactData, null, null, null,
                        null);

                // An empty cursor sends nothing back.
                if (cursor.moveToFirst()) {
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    // Returns an empty string when the contact has no number or the phone query
                    // fails.
                    String phoneNumber = getContactPhone(mActivity, cursor);

                    if (mCallbackContext != null) {
                        JSONObject json = new JSONObject();
                        json.put("name", name);
                        json.put("phone", phoneNumber);
                        mCallbackContext.success(json);
                    }
                }
            } catch (Exception e) {
                FxLog.e(e.getMessage());
                if (mCallbackContext != null) {
                    mCallbackContext.error(e.getMessage());
                }
            }
        }
    }

    private void getUserInfo() {
        try {
            if (application.isLogin()) {
                UserInfo userInfo = application.getCurrentUser();
                JSONObject data = new JSONObject();
                data.put("uid", userInfo.getUid());
                data.put("mail", userInfo.getMail());
                // The head icon identifier is turned into a full download URL.
                data.put("userIcon", URL.getDownloadUrl(userInfo.getHeadicon()));
                data.put("ou", userInfo.getOu());
                data.put("employeenumber", userInfo.getEmployeenumber());
                data.put("positionName", userInfo.getPositionName());
                data.put("cn", userInfo.getCn());
                data.put("uniqueIdentifier", userInfo.getUniqueIdentifier());
                data.put("departmentName", userInfo.getDepartmentName());
                data.put("telephonenumber", userInfo.getTelephonenumber());
                data.put("gender", userInfo.getGender());
                data.put("mobile", userInfo.getMobile());
                // Session values are added only when a user JID is configured; otherwise the
                // profile is sent without cookie, sessionkey and ssoToken.
                if (!TextUtils.isEmpty(configuration.getUserJid())) {
                    data.put("cookie", configuration.getString("user_cookie"));
                    data.put("sessionkey", configuration.getString("user_sessionkey"));
                    data.put("ssoToken", configuration.getString("user_ssotoken"));
                }
                if (mCallbackContext != null) {
                    mCallbackContext.success(data);
                }
            } else {
                // A user who is not logged in is reported with the localized user-info failure
                // text.
                if (mCallbackContext != null) {
                    mCallbackContext.error(cordova.getActivity().getString(R.string.tips_plugin_userinfo_fail));
                }
            }
        } catch (Exception e) {
            FxLog.e(e.getMessage());
            if (mCallbackContext != null) {
                mCallbackContext.error(e.getMessage());
            }
        }
    }

    /**
     * 获取联系人的第一个电话号码
     */
    private String getContactPhone(Context context, Cursor cursor) {
        Cursor phone = null;
        StringBuilder sb = new StringBuilder();

        try {
            // HAS_PHONE_NUMBER is read from the picked contact row; a value of 0 skips the second
            // query and leaves the result empty.
            int phoneColumn = cursor.getColumnIndex(ContactsContract.PhoneLookup.HAS_PHONE_NUMBER);
            int phoneNum = cursor.getInt(phoneColumn);

            if (phoneNum > 0) {
                // 获得联系人的ID号
                int idColumn = cursor.getColumnIndex(ContactsContract.PhoneLookup._ID);
                // The contact's _ID selects rows in the phone data table; only the first row is
                // used, even when the contact has several numbers.
                String contactId = cursor.getString(idColumn);

                // 根据联系人ID查询电话号码
                phone = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId},
                        null);
                if (phone.moveToFirst() && !phone.isAfterLast()) {
                    int index = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    String phoneNumber = phone.getString(index);
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        // The number is stored with a leading '|' separator; for 555-0100 the
                        // builder holds "|555-0100".
                        sb.insert(0, "|" + phoneNumber);
                    }
                }
            }
        } catch (Exception e) {
            FxLog.e(e.getMessage());
        } finally {
            // This phone cursor is closed on every path, unlike the managed contact cursor.
            if (phone != null && !phone.isClosed()) {
                phone.close();
                phone = null;
            }
        }

        String str = sb.toString();
        if (!TextUtils.isEmpty(str)) {
            // Drops the leading separator, turning "|555-0100" into "555-0100"; an empty builder
            // returns "" unchanged.
            str = str.substring(1);
        }
        return str;
    }

    /**
     * 登陆成功
     */
    public void onEventMainThread(MdEvent.LoginEvent event) {
        // Only a Success login state sends a reply: the profile goes to the stored callback, which
        // answers a pending mideaFinanceLogin call or whichever action ran last.
        switch (event.getState()) {
            case Success:
                getUserInfo();
                break;
            default:
                break;
        }
    }

    /**
     * Every logout state falls to default, so these events are received but change nothing.
     */
    public void onEventMainThread(MdEvent.LogoutEvent event) {
        switch (event.getState()) {
            default:
                break;
        }
    }
}
