/*
 * Before each test, one user is signed in directly, the service subscriptions are loaded, and the
 * test waits until the local table holds two rows. The tests then drive the service screens
 * through clicks, reflection and synthesized touches. They cover the group list with its letter
 * headers and long-press dialog, searching for an account, and subscribing and unsubscribing while
 * the open group list follows. They also cover the chat's menus and keyword replies, kept apart
 * per user, and the paged history. Checks that depend on the server or a database load wait in
 * idleUntil; the fixed idles are used where the check is that nothing more arrives.
 */
package com.branoro.map.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.MapApplication;
import com.branoro.MapApplication_;
import com.branoro.bean.RyConfigBean_;
import com.branoro.bean.ServiceBean_;
import com.branoro.common.constans.MdEvent;
import com.branoro.database.ServiceSubscribeDao;
import com.branoro.database.ServiceSubscribeDao_;
import com.branoro.helper.IntentBuilder;
import com.branoro.map.R;
import com.branoro.model.ServiceMessageInfo;
import com.branoro.model.ServiceSubscribeInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Service-account screens for bob (subscribed to "hr" and "it") against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceScreensTest {

    private StartScreens screens;
    private MapApplication app;
    private ServiceSubscribeDao subscriptions;

    @Before
    public void signIn() throws Exception {
        screens = new StartScreens(0);
        app = MapApplication_.getInstance();
        screens.signInDirectly("bob", "bob123");
        subscriptions = ServiceSubscribeDao_.getInstance_(app);
        ServiceBean_.getInstance_(app).loadService();
        // Two rows match the two accounts this user is subscribed to; the group list counts of 2,
        // then 3, then 2 build on this start.
        assertTrue("subscriptions loaded", screens.idleUntil(() -> subscriptions.queryForAll().size() == 2));
    }

    @After
    public void stop() {
        screens.stop();
    }

    private <T extends Activity> T openNext() throws Exception {
        // The generic return lets each caller assign the started screen to its own activity type
        // without a cast; a wrong type fails with ClassCastException at that assignment.
        return screens.open(screens.nextStarted());
    }

    private static ListView list(Activity screen) {
        // The pull-to-refresh widget wraps a ListView, and rows and header and footer counts are
        // read from that inner list.
        return ((PullToRefreshListView) screen.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
    }

    private static int rows(ListView list) {
        // A ListView counts its headers and footers as items, so they are subtracted: a count of 4
        // with one header and no footer gives 3 rows.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The pull-to-refresh listener fires, as when the user pulls. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void pull(PullToRefreshBase view) throws Exception {
        // The refresh listener has no public getter, so it is read from the private field and
        // called directly. This runs the refresh the screen registered without the pull gesture;
        // if the field is missing, getDeclaredField throws NoSuchFieldException.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener) f.get(view)).onRefresh(view);
    }

    /** Taps the search row. */
    private static void tapHeader(ListView list) {
        // Only header positions are walked; each header view is clicked only when it has a click
        // listener, so headers without one are passed over.
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            // With no recycled view passed, the adapter builds a header view, and that returned
            // view is the one clicked.
            View header = list.getAdapter().getView(i, null, list);
            if (header.hasOnClickListeners()) {
                header.performClick();
            }
        }
    }

    /** Holds the finger on the row past the long-press time, then lifts it. */
    private static void longPress(ListView list, int position) {
        // getChildAt counts from the first visible row, so the adapter position is shifted by
        // getFirstVisiblePosition; a position that is off screen gives a null row.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // The touch lands in the middle of the row, in the list's own coordinates.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // DOWN and UP share the down time t, so the list takes them as one gesture; the main
        // looper runs past the long-press timeout by 500 ms before the finger lifts.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 500));
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // The extra 500 ms lets whatever the long press posted, such as its dialog, run before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void accountsAreFoundSubscribedListedUnderTheirLetterAndUnsubscribed() throws Exception {
        ServiceGroupActivity group = screens.open(new Intent("com.branoro.map.action.ServiceGroupActivity"));
        // Two entries, one per subscription; the first sits under the letter "H".
        assertTrue(screens.idleUntil(() -> group.adapter.getCount() == 2));
        assertEquals("H", ((TextView) group.adapter.getHeaderView(0, null, group.listView)).getText().toString());
        assertEquals("IT Help Desk", group.adapter.getItem(1).getServiceName());

        // A long press asks to unsubscribe and opens no chat.
        longPress(group.listView.getWrappedList(), group.listView.getWrappedList().getHeaderViewsCount());
        assertTrue(group.mDialog.isShowing());
        // No activity was started on the app's shadow, so the long press opened no chat screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        group.mDialog.dismiss();

        group.findViewById(R.id.action_add_services).performClick();
        ServiceAddActivity add = openNext();
        // Three account rows are offered, not counting the search header.
        assertTrue(screens.idleUntil(() -> rows(list(add)) == 3));

        tapHeader(list(add));
        ServiceSearchActivity search = openNext();
        ((EditText) search.findViewById(R.id.search_et)).setText("travel");
        search.findViewById(R.id.action_search).performClick();
        ListView found = (ListView) search.findViewById(R.id.listView);
        assertTrue(screens.idleUntil(() -> found.getCount() == 1));
        assertEquals("Travel Desk", ((ServiceSubscribeInfo) found.getItemAtPosition(0)).getServiceName());
        // The adapter builds a fresh row view; the image loader sets its drawable later, so the
        // check polls until the rounded picture is there.
        ImageView icon = (ImageView) found.getAdapter().getView(0, null, found).findViewById(R.id.icon_iv);
        assertTrue("icon shown", screens.idleUntil(() -> icon.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable));

        // An item click at position 0 with a null view and id 0 is enough to open the detail
        // screen.
        found.performItemClick(null, 0, 0);
        ServiceDetailActivity detail = openNext();
        TextView subscribe = (TextView) detail.findViewById(R.id.subscribe_btn);
        assertTrue(screens.idleUntil(() -> "Travel Desk".equals(detail.name_tv.getText().toString())));
        assertEquals(app.getString(R.string.service_subscribe), subscribe.getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.chat_btn).getVisibility());

        subscribe.performClick();
        // The group screen is still open beneath the detail screen, so one subscribe click must
        // update both screens.
        assertTrue(screens.idleUntil(() -> detail.findViewById(R.id.chat_btn).getVisibility() == View.VISIBLE
                && group.adapter.getCount() == 3));
        assertEquals(app.getString(R.string.service_unsubscribe), subscribe.getText().toString());
        // The new account comes third, under the letter "T", after the two it joins.
        assertEquals("Travel Desk", group.adapter.getItem(2).getServiceName());
        assertEquals("T", ((TextView) group.adapter.getHeaderView(2, null, group.listView)).getText().toString());

        subscribe.performClick();
        // A second click on the same button unsubscribes: the group list goes back to two rows and
        // the local row for "travel" is gone.
        assertTrue(screens.idleUntil(() -> group.adapter.getCount() == 2 && subscriptions.queryForSid("travel") == null));
        // The button label is awaited on its own, since it may change after the list does.
        assertTrue(screens.idleUntil(() -> app.getString(R.string.service_subscribe).equals(subscribe.getText().toString())));

        // Not signed in to chat (no jid): the pulled list is empty and its loading goes.
        RyConfigBean_.getInstance_(app).getConfiguration().setUserJid("");
        pull((PullToRefreshBase) add.findViewById(R.id.pullToRefreshListView));
        assertTrue(screens.idleUntil(() -> rows(list(add)) == 0));
        // The fixed 300 ms idle gives a late dialog time to show; a null mDialog means the loading
        // dialog was cleared, not just hidden.
        screens.idle(300);
        assertNull(add.mDialog);
    }

    @Test
    public void chatShowsMenusAndAnswersMenusAndKeywords() throws Exception {
        // The chat opens straight from IntentBuilder's intent for "hr"; its menus load from the
        // server, so the first label is awaited.
        ServiceChatActivity chat = screens.open(IntentBuilder.buildServiceChat("hr"));
        assertTrue(screens.idleUntil(() -> "Payslip".equals(text(chat.menu1, R.id.name_tv))));
        assertEquals(View.VISIBLE, chat.chat_keybord_layout.getVisibility());
        assertEquals("News", text(chat.menu2, R.id.name_tv));
        // Only the third menu shows an arrow, which marks it as having a sub-menu; the first is a
        // plain click menu.
        assertEquals(View.VISIBLE, chat.menu3.findViewById(R.id.arrow_iv).getVisibility());
        assertEquals(View.GONE, chat.menu1.findViewById(R.id.arrow_iv).getVisibility());

        // A click menu: the account's text.
        chat.menu1.performClick();
        assertTrue(screens.idleUntil(() -> chat.messageAdapter.getCount() == 1));
        ServiceMessageInfo payslip = chat.messageAdapter.getItem(0);
        assertEquals("Payslips are sent on the 10th of each month.", payslip.getContent());

        // A sub-menu entry: multi-news.
        chat.menu3.performClick();
        // The sub-menu list lives in the popup window's content view and holds two entries.
        ListView sub = (ListView) chat.popupWindow.getContentView().findViewById(R.id.listView);
        assertEquals(2, sub.getCount());
        sub.performItemClick(sub.getAdapter().getView(0, null, sub), 0, 0);
        assertTrue(screens.idleUntil(() -> chat.messageAdapter.getCount() == 2));
        ListView messages = list(chat);
        ViewGroup mult = (ViewGroup) chat.messageAdapter.getView(1, null, messages);
        assertEquals(2, mult.getChildCount());
        assertEquals("Sports day on Friday", text(mult.getChildAt(1), R.id.title_tv));

        // Typed keywords: the user's own text, then one news card; an unknown word gets the default.
        chat.findViewById(R.id.chat_text).performClick();
        assertEquals(View.VISIBLE, chat.chat_text_layout.getVisibility());
        chat.chat_content.setText("news");
        chat.chat_send.performClick();
        // A sent keyword adds two messages, the user's own (isSend) and the reply, so the count
        // goes from 2 to 4, then to 6 for the next word.
        assertTrue(screens.idleUntil(() -> chat.messageAdapter.getCount() == 4));
        assertTrue(chat.messageAdapter.getItem(2).isSend());
        assertEquals("news", text(chat.messageAdapter.getView(2, null, messages), R.id.content_tv));
        assertEquals("New canteen opens", text(chat.messageAdapter.getView(3, null, messages), R.id.title_tv));
        chat.chat_content.setText("hello");
        chat.chat_send.performClick();
        assertTrue(screens.idleUntil(() -> chat.messageAdapter.getCount() == 6));
        // The unknown word gets the account's default reply as the sixth message, at index 5.
        assertEquals("亲，不明白你的意思哦！", chat.messageAdapter.getItem(5).getContent());

        // The chat is bob's: alice on the same device has her own, and bob gets his back.
        screens.signInDirectly("alice", "alice123");
        ServiceChatActivity alices = screens.open(IntentBuilder.buildServiceChat("hr"));
        alices.chat_content.setText("payslip");
        alices.chat_send.performClick();
        assertTrue(screens.idleUntil(() -> alices.messageAdapter.getCount() == 2));
        ServiceChatActivity again = screens.open(IntentBuilder.buildServiceChat("hr"));
        assertTrue(screens.idleUntil(() -> again.messageAdapter.getCount() == 2));
        screens.signInDirectly("bob", "bob123");
        ServiceChatActivity bobs = screens.open(IntentBuilder.buildServiceChat("hr"));
        // Signing the first user back in brings back their six messages, so chats are kept per
        // user.
        assertTrue(screens.idleUntil(() -> bobs.messageAdapter.getCount() == 6));

        // Two message events close together: each reload replaces the rows, none is shown twice.
        bobs.onEventMainThread(new MdEvent.SerivceMessageChangeEvent());
        bobs.onEventMainThread(new MdEvent.SerivceMessageChangeEvent());
        screens.idle(500);
        assertEquals(6, bobs.messageAdapter.getCount());
    }

    @Test
    public void historyPagesThroughThePastMessages() throws Exception {
        ServiceHistoryActivity history = screens.open(IntentBuilder.buildServiceHistory("hr"));
        ListView list = list(history);
        assertTrue(screens.idleUntil(() -> history.adapter.getCount() == 4));
        // The action bar title is the account's name.
        assertEquals("HR Assistant", history.getCustomActionBar().getTitleView().getText().toString());
        // Position 0 holds a multi-news view with two children, as in the chat.
        assertEquals(2, ((ViewGroup) history.adapter.getView(0, null, list)).getChildCount());
        assertEquals("New canteen opens", text(history.adapter.getView(1, null, list), R.id.title_tv));
        assertEquals("Welcome to HR Assistant.", text(history.adapter.getView(3, null, list), R.id.content_tv));

        // The next page is empty: nothing is added twice.
        pull((PullToRefreshBase) history.findViewById(R.id.pullToRefreshListView));
        // The fixed 1 s idle lets the empty next page arrive; an append that repeated rows would
        // make the count exceed 4.
        screens.idle(1000);
        assertEquals(4, history.adapter.getCount());
    }
}
