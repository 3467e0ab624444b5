/*
 * Runs a chat screen for one subscribed service, identified by the `sid` extra. On start, three
 * independent background tasks load different parts of the screen. The first reads the local
 * subscription record, which sets the title, and closes the screen if none exists. The second
 * fetches the service's menu from the server to fill up to three bottom buttons. The third reads
 * the newest page of stored messages. Sending stores the user's text locally, asks the server to
 * match it as a keyword, then stores the reply with any rich-text items and appends it.
 * `curSubscribeInfo`, set by the subscription load, must exist before any send goes out. Bus
 * events reload the subscription or the messages.
 */
package com.branoro.map.activity;

import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branoro.bean.ApplicationBean;
import com.branoro.bean.ServiceBean;
import com.branoro.common.config.URL;
import com.branoro.common.constans.MdEvent;
import com.branoro.common.log.FxLog;
import com.branoro.common.util.ScreenUtil;
import com.branoro.database.MessageDao;
import com.branoro.database.ServiceMessageDao;
import com.branoro.database.ServiceRichTextDao;
import com.branoro.database.ServiceSubscribeDao;
import com.branoro.map.R;
import com.branoro.map.adapter.ServiceMessageListAdapter;
import com.branoro.map.adapter.ServiceSubMenuAdapter;
import com.branoro.map.helper.MapIntentBuilder;
import com.branoro.model.ServiceMenuInfo;
import com.branoro.model.ServiceMessageInfo;
import com.branoro.model.ServiceRichTextInfo;
import com.branoro.model.ServiceSubscribeInfo;
import com.branoro.rest.MdRestErrorHandler;
import com.branoro.rest.ServiceRestClient;
import com.branoro.rest.result.KeywordResult;
import com.branoro.rest.result.MenuResult;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

@EActivity(R.layout.activity_service_chat)
@OptionsMenu(R.menu.service_chat)
public class ServiceChatActivity extends MdBaseActivity {

    /**
     * This field is filled by dependency injection, not by annotation processing. It is used to
     * announce that unread counts changed.
     */
    @Inject
    EventBus eventBus;

    @ViewById(R.id.chat_text)
    ImageView chat_text;
    @ViewById(R.id.chat_keybord_layout)
    View chat_keybord_layout;
    @ViewById(R.id.chat_text_layout)
    View chat_text_layout;
    @ViewById(R.id.chat_content)
    EditText chat_content;
    @ViewById(R.id.chat_send)
    Button chat_send;
    @ViewById(R.id.chat_add)
    ImageView chat_add;

    @ViewById(R.id.chat_menu_layout)
    LinearLayout chat_menu_layout;
    @ViewById(R.id.pullToRefreshListView)
    PullToRefreshListView pullToRefreshListView;
    /**
     * This is the inner list of `pullToRefreshListView`, taken in `afterViews` and used for
     * adapter, selection and scrolling.
     */
    ListView chat_list;

    @ViewById(R.id.menu1)
    View menu1;
    @ViewById(R.id.menu2)
    View menu2;
    @ViewById(R.id.menu3)
    View menu3;

    @Extra("sid")
    String sid;

    @Bean
    ApplicationBean applicationBean;

    @Bean
    ServiceSubscribeDao serviceSubscribeDao;
    @Bean
    ServiceMessageDao serviceMessageDao;
    @Bean
    ServiceRichTextDao serviceRichTextDao;
    @Bean
    ServiceMessageListAdapter messageAdapter;
    @Bean
    ServiceSubMenuAdapter subMenuAdapter;
    @Bean
    ServiceBean serviceBean;
    @Bean
    MessageDao messageDao;

    @RestService
    ServiceRestClient serviceRestClient;
    @Bean
    MdRestErrorHandler mdRestErrorHandler;

    /**
     * This stays null until `handleData` finds the subscription. Until then, `handleSend` returns
     * without storing or sending anything.
     */
    ServiceSubscribeInfo curSubscribeInfo;

    /**
     * The field is kept so that the next tap on a submenu button can close an open popup instead
     * of opening a second one.
     */
    PopupWindow popupWindow;

    /**
     * This is the number of messages read per page, both for the first load and for each older
     * page.
     */
    int pageCount = 10;

    @AfterViews
    void afterViews() {

        serviceRestClient.setRootUrl(URL.MXP);
        serviceRestClient.setRestErrorHandler(mdRestErrorHandler);

        chat_list = pullToRefreshListView.getRefreshableView();
        // An empty `BitmapDrawable` draws nothing, so pressed chat rows show no highlight.
        chat_list.setSelector(new BitmapDrawable());
        chat_list.setAdapter(messageAdapter);

        chat_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // 加更多
        pullToRefreshListView.setPullToRefreshOverScrollEnabled(false);
        // On this screen a pull loads an older page and keeps the rows shown, unlike a reload.
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                handleMessage(true);
            }
        });

        chat_content.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button appears only while the input holds at least one character.
                if (s.length() > 0) {
                    chat_send.setVisibility(View.VISIBLE);
                } else {
                    chat_send.setVisibility(View.GONE);
                }
            }
        });

        // All menu buttons start hidden. `refreshMenuView` shows one per menu item, so a service
        // with two items leaves `menu3` hidden.
        menu1.setVisibility(View.GONE);
        menu2.setVisibility(View.GONE);
        menu3.setVisibility(View.GONE);

        // The three loads run on background threads and may finish in any order; each updates only
        // its own part of the screen.
        handleData();
        handleMenuData();
        handleMessage(false);

    }

    @Background
    void handleData() {
        try {
            curSubscribeInfo = serviceSubscribeDao.queryForSid(sid);
            if(curSubscribeInfo == null) {
                // The screen closes when the service is not in the local subscriptions. `finally`
                // still calls `refreshView`, which ignores a null record.
                finish();
            }
        } catch (Exception e) {
            FxLog.e(e.getMessage());
        } finally {
            refreshView(curSubscribeInfo);
        }
    }

    @Background
    void handleMenuData() {

        List<ServiceMenuInfo> lists = null;

        try {

            String sessionKey = configuration.getString("user_sessionkey");
            // The menu is fetched per service `sid` with the stored session key.
            MenuResult result = serviceRestClient.getMenuById(sessionKey, sid);

            if (mdRestErrorHandler.checkResult(result)) {
                lists = result.getContent();
            }

        } catch (Exception e) {
            FxLog.e(e.getMessage());
        } finally {
            // A failed or rejected request leaves `lists` null, so `refreshMenuView` falls back to
            // the text input.
            refreshMenuView(lists);
        }

    }

    @Background
    void handleMessage(boolean isLoadMore) {

        List<ServiceMessageInfo> lists = null;

        try {

            // Offset is the number of rows already shown. With 20 loaded and pageCount 10, it
            // reads rows 20 to 29. A reload starts from the newest page.
            lists = serviceMessageDao.queryPageForSid(sid, isLoadMore ? messageAdapter.getCount() : 0, pageCount);

            // Opening the chat marks this service's messages as read. The event is posted only
            // when at least one row changed, so listeners update unread counts only when needed.
            if(messageDao.updateUnreadForSer(sid) > 0) {
                eventBus.post(new MdEvent.PushMessageChangeEvent());
            }

        } catch (Exception e) {
            FxLog.e(e.getMessage());
        } finally {
            refreshMessage(lists, isLoadMore);
        }

    }

    @Background
    void handleSend(String keyword, boolean isMenu) {

        // An empty keyword, or a subscription not yet loaded, sends nothing and stores nothing.
        if(curSubscribeInfo == null || TextUtils.isEmpty(keyword)) {
            return;
        }

        // A menu tap sends its keyword without storing an outgoing message, so only the reply
        // appears in the chat.
        if(!isMenu) {
            ServiceMessageInfo myInfo = new ServiceMessageInfo();
            myInfo.setSubscribe(curSubscribeInfo);
            myInfo.setUser(application.getCurrentUser());
            myInfo.setContent(keyword);
            myInfo.setSend(true);
            myInfo.setType(0);

            try {
                // `create()` writes through the DAO set just before it. If storing fails, the
                // keyword is still sent to the server.
                myInfo.setDao(serviceMessageDao.getDao());
                myInfo.create();
                refreshMessageList(myInfo);
            } catch (Exception e) {
                FxLog.e(e.getMessage());
            }
        }

        String sessionKey = configuration.getString("user_sessionkey");
        KeywordResult result = serviceRestClient.matchKeyword(sessionKey, curSubscribeInfo.getServiceId(), keyword);

        if (mdRestErrorHandler.checkResult(result)) {
            try {

                GsonBuilder builder = new GsonBuilder();
                // Date fields inside the reply JSON are parsed with this pattern when turned into
                // rich-text objects.
                builder.setDateFormat("yyyy-MM-dd HH:mm:ss");
                Gson gson = builder.create();

                // The reply type decides the shape of the result. "text" is an object with a
                // "text" field and stores type 0. "news" is one rich-text object and stores type
                // 1. "mult" is an array of them and stores type 2.
                String type = result.getContent().getType();
                ServiceMessageInfo replyInfo = new ServiceMessageInfo();
                replyInfo.setSubscribe(curSubscribeInfo);
                replyInfo.setUser(application.getCurrentUser());
                replyInfo.setSend(false);

                ArrayList<ServiceRichTextInfo> richTextList = new ArrayList<ServiceRichTextInfo>();

                // A result with no content payload stores and shows no reply.
                if(result.getContent().getResult() != null) {


                    JsonElement resultJson = result.getContent().getResult();

                    if(type.equals("text")) {

                        replyInfo.setType(0);
                        JsonObject resultJsonObject = (JsonObject) resultJson;
                        JsonElement textJson = resultJsonObject.get("text");
                        // A JSON null in the "text" field is replaced by a fixed fallback message,
                        // so the reply row is never blank.
                        if(textJson.isJsonNull()) {
                            replyInfo.setContent("亲，不明白你的意思哦！");
                        } else {
                            replyInfo.setContent(textJson.getAsString());
                        }

                    } else if(type.equals("news")) {

                        replyInfo.setType(1);
                        replyInfo.setContent("");
                        ServiceRichTextInfo richTextInfo = gson.fromJson(resultJson, ServiceRichTextInfo.class);
                        richTextList.add(richTextInfo);

                    } else if(type.equals("mult")) {

                        replyInfo.setType(2);
                        replyInfo.setContent("");
                        richTextList = gson.fromJson(resultJson, new TypeToken<List<ServiceRichTextInfo>>() {
                        }.getType());

                    }

                    // The reply is stored before its rich texts so each of them can reference the
                    // saved message.
                    replyInfo.setDao(serviceMessageDao.getDao());
                    replyInfo.create();

                    for (int i = 0; i < richTextList.size(); i++) {
                        ServiceRichTextInfo item = richTextList.get(i);
                        item.setMessage(replyInfo);
                        // Rich texts are numbered from 1 in server order; a "mult" reply of three
                        // items gets indexes 1, 2 and 3.
                        item.setIndex(i+1);
                        item.setDao(serviceRichTextDao.getDao());
                        item.create();
                    }

                    // Read back with its rich texts, which the row shows.
                    replyInfo.refresh();
                    refreshMessageList(replyInfo);

                }

            } catch (Exception e) {
                FxLog.e(e.getMessage());
            }

        }


    }

    /**
     * With `REUSE`, the method runs at once when called on the UI thread and is posted there
     * otherwise. `handleSend` calls it from a background thread, so it is posted.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void refreshMessageList(ServiceMessageInfo message) {
        messageAdapter.addData(message);
        messageAdapter.notifyDataSetChanged();
        // The chat jumps to the last row, where the new message was appended.
        chat_list.setSelection(messageAdapter.getCount() - 1);
    }

    @UiThread
    void refreshView(ServiceSubscribeInfo info) {
        if(info != null) {
            getCustomActionBar().setTitle(info.getServiceName());
        }
    }

    @UiThread
    void refreshMessage(Collection<ServiceMessageInfo> messages, boolean isLoadMore) {

        if(!isLoadMore) {
            // A reload replaces the rows shown, here on the UI thread, so loads that overlap do
            // not add their pages twice.
            messageAdapter.clearData();
        }

        if (messages != null) {
            // Each row of the page is inserted at position 0, so order is reversed. A page read as
            // a, b, c is shown as c, b, a above any rows already there.
            for (ServiceMessageInfo messageInfo : messages) {
                messageAdapter.addData(0, messageInfo);
            }
        }

        messageAdapter.notifyDataSetChanged();

        pullToRefreshListView.onRefreshComplete();

        if(!isLoadMore) {
            // A reload jumps to the newest row at the bottom. A load-more instead selects the
            // index equal to the page size: after 10 older rows are inserted, index 10 is the row
            // that was on top before, so the view does not jump.
            chat_list.setSelection(messageAdapter.getCount() - 1);
        } else {
            if (messages != null) {
                chat_list.setSelection(messages.size());
            }
        }

    }

    @UiThread
    void refreshMenuView(List<ServiceMenuInfo> lists) {
        // A non-empty menu shows the menu bar and hides the text input; with no menu, only the
        // text input is shown.
        if(lists != null && !lists.isEmpty()) {
            chat_keybord_layout.setVisibility(View.VISIBLE);
            chat_text_layout.setVisibility(View.GONE);

            for(int i = 0; i < lists.size(); i++) {
                View convertView = null;
                // Only the first three items get a button. From the fourth item on, `convertView`
                // is null and `showMenu` does nothing.
                switch (i) {
                    case 0:
                        convertView = menu1;
                        break;
                    case 1:
                        convertView = menu2;
                        break;
                    case 2:
                        convertView = menu3;
                        break;
                    default:
                        break;
                }

                showMenu(lists.get(i), convertView);
            }

        } else {
            chat_keybord_layout.setVisibility(View.GONE);
            chat_text_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tags the button with its item so `clickMenu` can read it back. The arrow shows only when the
     * item has a submenu list, even an empty one.
     */
    void showMenu(ServiceMenuInfo info, View convertView) {
        if(convertView != null) {
            ImageView arrow_iv = (ImageView) convertView.findViewById(R.id.arrow_iv);
            TextView name_tv = (TextView) convertView.findViewById(R.id.name_tv);
            if(info != null) {
                convertView.setTag(info);

                convertView.setVisibility(View.VISIBLE);
                name_tv.setText(info.getTile());
                arrow_iv.setVisibility(info.getSubmenu() == null ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Tapping `chat_text` hides the menu bar and shows the text input; `clickText` below does the
     * reverse.
     */
    @Click(R.id.chat_text)
    void clickKeybord() {
        chat_keybord_layout.setVisibility(View.GONE);
        chat_text_layout.setVisibility(View.VISIBLE);
    }

    @Click(R.id.chat_keybord)
    void clickText() {
        chat_keybord_layout.setVisibility(View.VISIBLE);
        chat_text_layout.setVisibility(View.GONE);
    }

    @Click(R.id.chat_add)
    void clickAdd() {

    }

    @Click(R.id.chat_send)
    void clickSend() {
        // `toString()` takes the text before the field is cleared on the next line, so the
        // background send keeps the typed keyword.
        handleSend(chat_content.getText().toString(), false);
        chat_content.setText("");
    }

    @Click({R.id.menu1, R.id.menu2, R.id.menu3})
    void clickMenu(View view) {
        // Only buttons tagged by `showMenu` react; a button without an item is ignored.
        if(view.getTag() != null && view.getTag() instanceof ServiceMenuInfo) {
            final ServiceMenuInfo info = (ServiceMenuInfo) view.getTag();
            if(info != null) {
                // "click" sends the item's keyword. "view" opens its URL in a web screen titled
                // with the service name. "none" opens a popup list of its submenu, but only when
                // the submenu is non-empty.
                if(info.getType().equals("click")) {
                    handleSend(info.getKeyword(), true);
                } else if(info.getType().equals("view")) {
                    startActivity(MapIntentBuilder.buildModuleWebUrl(curSubscribeInfo.getServiceName(), info.getUrl(), true));
                } else if(info.getType().equals("none")) {

                    if(info.getSubmenu() != null && !info.getSubmenu().isEmpty()) {

                        subMenuAdapter.setData(info.getSubmenu());

                        View popView = getLayoutInflater().inflate(R.layout.view_common_poplistview, null, false);
                        ListView listView = (ListView) popView.findViewById(R.id.listView);
                        // The popup list is given the width of the tapped button, so it lines up
                        // above that button.
                        listView.setLayoutParams(new FrameLayout.LayoutParams(view.getWidth(), FrameLayout.LayoutParams.WRAP_CONTENT));
                        listView.setAdapter(subMenuAdapter);

                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                popupWindow.dismiss();
                                ServiceMenuInfo info = (ServiceMenuInfo) parent.getAdapter().getItem(position);
                                if(info != null) {
                                    handleMenuClick(info, view);
                                }
                            }
                        });

                        // Any touch on the popup's root view closes it. Returning false lets the
                        // touch still reach the views beneath.
                        popView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (popupWindow != null && popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                }
                                return false;
                            }
                        });

                        initPopuptWindow(popView, view);

                    }

                }
            }
        }

    }

    /**
     * Works as a toggle: when a popup is showing it is only closed, and a fresh popup opens on the
     * next tap. The position is measured from the bottom-right corner. For example, with a display
     * 1080 wide, `chat_menu_layout` left at 0 and the button's right edge at 720, x is 1080 - 0 -
     * 720 - 32 = 328. With a button height of 144, y is 112.
     */
    protected void initPopuptWindow(View popView, View atView) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.update();
            int padding = 32;
            popupWindow.showAtLocation(atView, Gravity.BOTTOM | Gravity.RIGHT,  ScreenUtil.getDisplayWidth(context) - chat_menu_layout.getLeft() - atView.getRight() - padding, atView.getHeight() - padding);
        }
    }

    /**
     * Handles a submenu item like a top-level button, except that "none" does nothing, so no
     * deeper popup opens.
     */
    void handleMenuClick(ServiceMenuInfo info, View view) {
        if(info.getType().equals("click")) {
            handleSend(info.getKeyword(), true);
        } else if(info.getType().equals("view")) {
            startActivity(MapIntentBuilder.buildModuleWebUrl(curSubscribeInfo.getServiceName(), info.getUrl(), true));
        } else if(info.getType().equals("none")) {

        }
    }

    @OptionsItem(R.id.action_menu_more_item)
    void clickMore() {
        // The overflow menu item opens the detail screen for this service's `sid`.
        startActivity(MapIntentBuilder.buildServiceDetail(sid));
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(MdEvent.SerivceSubscribeChangeEvent event) {
        // A subscription change re-reads the record, which updates the title or closes the screen
        // if the service is gone.
        handleData();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(MdEvent.SerivceMessageChangeEvent event) {
        // A message change reloads the newest page and replaces the rows shown. It also marks this
        // service's messages as read again.
        handleMessage(false);
    }

}
