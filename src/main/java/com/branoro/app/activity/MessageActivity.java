/*
 * Lists the latest message threads from the local DAO, newest first. The list reloads on
 * pull-to-refresh and on push-message change events. Loading and sorting run in the background,
 * and the adapter update runs on the UI thread. Tapping a service-type message opens service chat;
 * any other type opens its message list. Image loading is paused while the list scrolls.
 */
package com.branoro.app.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branoro.bean.ApplicationBean;
import com.branoro.common.constans.MdEvent;
import com.branoro.common.log.FxLog;
import com.branoro.database.MessageDao;
import com.branoro.map.R;
import com.branoro.map.activity.MdBaseActivity;
import com.branoro.map.adapter.MessageAdapter;
import com.branoro.map.helper.MapIntentBuilder;
import com.branoro.model.MessageInfo;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EActivity(R.layout.view_common_pulltorefresh_listview)
public class MessageActivity extends MdBaseActivity {

    @StringRes(R.string.message)
    String message;
    @ViewById(R.id.pullToRefreshListView)
    PullToRefreshListView pullToRefreshListView;
    @ViewById
    View empty_layout;

    @Bean
    MessageAdapter adapter;

    @Bean
    ApplicationBean applicationBean;
    @Bean
    MessageDao messageDao;

    @AfterViews
    void afterView() {

        getCustomActionBar().setTitle(message);

        pullToRefreshListView.setAdapter(adapter);

        pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Images load only when scrolling stops. Any other scroll state pauses the loader.
                if (scrollState == SCROLL_STATE_IDLE) {
                    applicationBean.getImageLoader().resume();
                } else {

                    applicationBean.getImageLoader().pause();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                MessageInfo messageInfo = (MessageInfo) parent.getAdapter().getItem(position);
                if (messageInfo != null) {
                    // The type is compared with the text of MessageType.SER_NO. Every other type
                    // goes to the message list.
                    if (messageInfo.getType().equals(MessageDao.MessageType.SER_NO.toString())) {
                        startActivity(MapIntentBuilder.buildServiceChat(messageInfo.getIdentifier()));
                    } else {
                        startActivity(MapIntentBuilder.buildMessageList(messageInfo));
                    }

                }


            }
        });
        // Refresh is offered only by pulling down from the top.
        pullToRefreshListView
                .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setPullToRefreshOverScrollEnabled(false);
        pullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        handleData();

                    }

                });


        handleData();
    }

    /**
     * Runs in the background. The finally block always hands the outcome to refreshView, even
     * after an exception, so the refresh spinner always stops.
     */
    @Background
    void handleData() {
        List<MessageInfo> lists = null;
        try {


            lists = messageDao.queryForLasetUpdate();

            // When the query returns null, isEmpty throws. The catch logs the error, and
            // refreshView then gets null.
            if (!lists.isEmpty()) {
                Collections.sort(lists, new Comparator<MessageInfo>() {

                    @Override
                    public int compare(MessageInfo lhs, MessageInfo rhs) {
                        Long lhsTime = new Long(0);
                        Long rhsTime = new Long(0);
                        if (lhs != null)
                            lhsTime = lhs.getUpdateTime().getTime();
                        if (rhs != null)
                            rhsTime = rhs.getUpdateTime().getTime();

                        return rhsTime.compareTo(lhsTime);
                    }
                });
            }


        } catch (Exception e) {
            FxLog.e(e.getMessage());
        } finally {
            refreshView(lists);
        }
    }

    /**
     * REUSE runs the method directly when the caller is already on the UI thread, so the pull and
     * event paths do not post an extra task.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void refreshView(Collection<MessageInfo> lists) {
        adapter.setData(lists);

        adapter.notifyDataSetChanged();

        pullToRefreshListView.onRefreshComplete();

        // The empty view's visibility follows the adapter's state after the data is set.
        if (adapter.isEmpty()) {
            empty_layout.setVisibility(View.VISIBLE);
        } else {
            empty_layout.setVisibility(View.GONE);
        }
    }




    /**
     * Each push-message change event reloads the whole list.
     */
    public void onEventMainThread(MdEvent.PushMessageChangeEvent event) {
        handleData();
    }


}
