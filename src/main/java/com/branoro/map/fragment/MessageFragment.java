/*
 * Shows the message list: on view setup it adds a search header, wires taps, scrolling and
 * pull-to-refresh, then loads data. Loading runs off the main thread in handleData, which reads
 * the latest messages from MessageDao, sorts them newest first, and in a finally block hands the
 * result to refreshView, even when the query failed and the result is still null. refreshView runs
 * on the UI thread, replaces the adapter data, ends the pull-to-refresh animation and shows or
 * hides the empty view. The first setup, a pull gesture and a push-message change event all reload
 * through handleData, so every reload takes the same path.
 */
package com.branoro.map.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branoro.bean.ApplicationBean;
import com.branoro.common.constans.MdEvent;
import com.branoro.common.log.FxLog;
import com.branoro.database.MessageDao;
import com.branoro.map.R;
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
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_message)
public class MessageFragment extends MdBaseFragment {

    @Bean
    ApplicationBean applicationBean;

    @Bean
    MessageAdapter adapter;
    @Bean
    MessageDao messageDao;

    @ViewById(R.id.common_title_tv)
    TextView common_title_tv;
    @ViewById(R.id.pullToRefreshListView)
    PullToRefreshListView pullToRefreshListView;
    @ViewById(R.id.empty_layout)
    View empty_layout;

    @SystemService
    LayoutInflater inflater;

    @AfterViews
    void afterView() {
        common_title_tv.setText(getString(R.string.message));

        // Inflated with no parent, so the header gets no layout params from a root; the whole
        // header acts as one button that opens message search.
        View headView = inflater.inflate(R.layout.view_common_search, null);
        headView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(MapIntentBuilder.buildMessageSearch());
            }
        });
        // The header is added before the adapter is set, since older Android releases reject a
        // header added after setAdapter.
        pullToRefreshListView.getRefreshableView().addHeaderView(headView);
        pullToRefreshListView.setAdapter(adapter);
        pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading is paused while the list moves and resumed once it is idle, so row
                // images are not fetched for rows that fly past.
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
                // parent's adapter wraps the header, so positions count the header too; the header
                // row has no data item and yields null, which the check below skips, leaving
                // header taps to the header's own listener.
                MessageInfo messageInfo = (MessageInfo) parent.getAdapter().getItem(position);
                if (messageInfo != null) {
                    // Service entries open a chat by identifier; any other type opens the message
                    // list for that entry.
                    if (messageInfo.getType().equals(MessageDao.MessageType.SER_NO.toString())) {
                        startActivity(MapIntentBuilder.buildServiceChat(messageInfo.getIdentifier()));
                    } else {
                        startActivity(MapIntentBuilder.buildMessageList(messageInfo));
                    }
                }
            }
        });

        // Only a pull from the top refreshes; there is no load-more from the bottom.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // Keeps a plain over-scroll at the top edge from starting a refresh.
        pullToRefreshListView.setPullToRefreshOverScrollEnabled(false);

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                handleData();
            }
        });

        // First load, run once the views are bound.
        handleData();
    }

    // Serial, so that overlapping loads end in the order they started and the newest is shown last.
    @Background(serial = "MessageFragment")
    void handleData() {
        List<MessageInfo> lists = null;
        try {
            lists = messageDao.queryForLasetUpdate();
            if (!lists.isEmpty()) {
                Collections.sort(lists, new Comparator<MessageInfo>() {

                    @Override
                    public int compare(MessageInfo lhs, MessageInfo rhs) {
                        // Newest first: rhs is compared with lhs, so times 2000 and 1000 sort as
                        // 2000, 1000; a null entry counts as time 0 and sorts last.
                        Long lhsTime = new Long(0);
                        Long rhsTime = new Long(0);
                        if (lhs != null) {
                            lhsTime = lhs.getUpdateTime().getTime();
                        }
                        if (rhs != null) {
                            rhsTime = rhs.getUpdateTime().getTime();
                        }
                        return rhsTime.compareTo(lhsTime);
                    }
                });
            }
        } catch (Exception e) {
            FxLog.e(e.getMessage());
        } finally {
            // Running this in finally ends the refresh animation and updates the empty view even
            // after a failed query.
            refreshView(lists);
        }
    }

    /**
     * REUSE runs directly when already on the UI thread and posts to it otherwise, as when called
     * from handleData.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void refreshView(Collection<MessageInfo> lists) {
        adapter.setData(lists);
        adapter.notifyDataSetChanged();
        pullToRefreshListView.onRefreshComplete();

        // The empty view is chosen from the adapter's count after setData, not from the list
        // passed in.
        if (adapter.getCount() <= 0) {
            empty_layout.setVisibility(View.VISIBLE);
        } else {
            empty_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Invoked on the main thread for a push-message change; it reloads through the same background
     * path as a pull.
     */
    public void onEventMainThread(MdEvent.PushMessageChangeEvent msgChangeEvent) {
        handleData();
    }

}
